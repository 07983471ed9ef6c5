/*
 * Downloads one request into a file on the save path, either as one whole body or as several byte
 * ranges fetched in parallel into a temporary file. start issues a first GET to learn the length,
 * then either saves the body directly or hands each range to downloadRange. Worker threads never
 * call listeners themselves: they post numbered messages to this Handler, and dispatch turns them
 * into callbacks. The fields downloading, paused and cancelled are shared between the caller and
 * the workers and steer each read loop. Per-run counters make the last range to finish, pause or
 * cancel the only one that reports it.
 */
package video.download.manager.downloadmanager;

import android.os.Handler;
import android.os.Message;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Response;
import video.download.manager.downloadmanager.base.DebugLog;
import video.download.manager.downloadmanager.utils.FileUtils;
import video.download.manager.downloadmanager.utils.ObjectUtils;

/**
 * Uses the Handler no-argument constructor, so the task must be built on a thread with a Looper,
 * and every callback and listener then runs on that thread even though the network code runs on
 * OkHttp threads.
 */
public class DownloadTask extends Handler {
    /**
     * The constructor replaces this value with the request's own count, which also sizes both
     * per-range arrays.
     */
    public int threadCount = 4;
    private volatile boolean downloading = false;
    volatile boolean cancelled;
    private volatile boolean paused;
    private DownloadRequest info;
    /**
     * 记录当前进度
     */
    private long[] threadProgress;
    /**
     * Filled by downloadRange with each range's progress file, so completion or cancellation can
     * delete all of them together.
     */
    private File[] threadFiles;
    private OnProgressListener progressListener;
    String url;
    private DownloadCallback callback;
    /**
     * Content length from the first response; it is the divisor for every progress fraction.
     */
    private long totalLength;
    /**
     * Set only once a positive length is known; every range writes into it at its own offset.
     */
    private File tempFile;
    private HttpManager httpManager;

    /**
     * Reset at every start; compared against threadCount to find the last range of a run.
     */
    private AtomicInteger cancelCount = new AtomicInteger(0);
    private AtomicInteger pauseCount = new AtomicInteger(0);
    private AtomicInteger completeCount = new AtomicInteger(0);
    /**
     * Set when the length is unknown; message 2 then completes at once without renaming or
     * counting ranges.
     */
    private boolean noRange = false;
    private boolean waiting = false;
    OnFinishListener finishListener = null;

    /**
     * Takes the range count from the request and shares the single HttpManager instance.
     */
    DownloadTask(DownloadRequest info, DownloadCallback callback) {
        this.info = info;
        this.callback = callback;
        this.threadCount = info.getThreadCount();
        threadProgress = new long[threadCount];
        threadFiles = new File[threadCount];
        httpManager = HttpManager.getInstance();
    }

    @Override
    public void handleMessage(Message msg) {
        // Progress is the sum of bytes done per range, for example 300 + 250 + 0 + 100 = 650 of
        // 1000 gives 0.65.
        if (progressListener != null && msg.what == 1) {
            int s = threadProgress.length;
            long progress = 0;
            for (int i = 0; i < s; i++) {
                progress += threadProgress[i];
            }
            progressListener.onProgress(progress * 1.0f / totalLength, progress, totalLength);
        }
        if (callback != null) {
            dispatch(callback, msg);
        } else if (msg.what == 2) {
            if (!noRange) {
                if (checkThreadTurn(completeCount))
                    return;
                tempFile.renameTo(new File(info.getSavePath(), info.getFileName()));
                reset();
                deleteFiles(threadFiles);
            }
            if (finishListener != null) {
                finishListener.onFinish();
            }
        }
    }

    public void dispatch(DownloadCallback callback, Message msg) {
        switch (msg.what) {
            case 1:
                int s = threadProgress.length;
                long progress = 0;
                for (int i = 0; i < s; i++) {
                    progress += threadProgress[i];
                }
                // Chunk size is totalLength / threadCount; with 1000 bytes and 3 ranges this
                // reports 333, though the last range actually covers 334.
                callback.onChunkProgress(threadProgress, totalLength / threadCount);
                callback.onProgress(progress * 1.0f / totalLength, progress, totalLength);
                break;
            case 2:
                if (!noRange) {
                    // A range that ends after a cancel counts as one that reported the cancel.
                    if (cancelled) {
                        dispatch(callback, obtainMessage(4));
                        return;
                    }
                    if (checkThreadTurn(completeCount))
                        return;
                    // The temp file takes the final name only after the last range has reported
                    // completion.
                    tempFile.renameTo(new File(info.getSavePath(), info.getFileName()));
                    reset();
                    deleteFiles(threadFiles);
                }
                callback.onComplete();
                if (finishListener != null) {
                    finishListener.onFinish();
                }
                break;
            case 3:
                reset();
                // Only the last range to stop reports the pause, since each running range posts
                // message 3.
                if (checkThreadTurn(pauseCount))
                    return;
                callback.onPause();
                break;
            // Message 4 comes from cancellation in each range still running; once every range of
            // this run has either ended or reported it, the run's files and progress are cleared
            // and the listener told.
            case 4:
                // With 4 ranges, one finished and three cancelling, the third cancel gives 3 + 1 =
                // 4 and clears the run.
                if (cancelCount.incrementAndGet() + completeCount.get() < threadCount)
                    return;
                reset();
                deleteFiles(threadFiles);
                threadProgress = new long[threadCount];
                callback.onCancel();
                break;
            case 5:
                // The message object is the error text; reset lets start run again.
                callback.onError(msg.obj + "");
                reset();
                break;
            case 6:
                callback.onStart();
                break;
            case 7:
                callback.onResume();
                break;
        }
    }

    /**
     * Synchronized, and it returns early while downloading is set, so a second call cannot queue
     * another run; the url becomes the tag that pause later cancels by.
     */
    public synchronized void start(final String url) {
        this.url = url;
        waiting = false;
        try {
            DebugLog.logInfo("start: " + downloading + "\t" + info.getUrl());
            if (downloading)
                return;
            downloading = true;
            paused = false;
            // Each run counts its ranges afresh.
            cancelCount.set(0);
            pauseCount.set(0);
            completeCount.set(0);
            httpManager.enqueue(
                    url, info.getUrl(),
                    new okhttp3.Callback() {
                        @Override
                        public void onResponse(Call call, Response response)
                                throws IOException {
                            DebugLog.logInfo("start: " + response.code() + "\t isDownloading:" + downloading + "\t" + info.getUrl());
                            // A pause between enqueueing and the response leaves downloading
                            // false, so the body is discarded.
                            if (!downloading) {
                                closeQuietly(response.body());
                                return;
                            }
                            if (response.code() != HttpURLConnection.HTTP_OK) {
                                sendError(response.body().string());
                                closeQuietly(response.body());
                                return;
                            }
                            // OkHttp reports -1 when the length is unknown, which sends the
                            // download down the single-body branch.
                            totalLength = response.body()
                                    .contentLength();
                            if (totalLength > 0) {
                                closeQuietly(response.body());
                                //创建临时文件
                                tempFile = new File(info.getSavePath(), info.getFileName() + ".tmp");
                                if (!tempFile.getParentFile().exists()) {
                                    tempFile.getParentFile().mkdirs();
                                }
                                RandomAccessFile file = new RandomAccessFile(tempFile, "rw");
                                // Preallocating the full size lets every range seek to its own
                                // offset and write independently.
                                file.setLength(totalLength);
                                file.close();
                                // With 10 bytes and 4 ranges, chunkSize is 2, so the ranges are
                                // 0-1, 2-3, 4-5 and 6-9; the last takes the remainder.
                                long chunkSize = totalLength / threadCount;
                                for (int i = 0; i < threadCount; i++) {
                                    long startIndex = chunkSize * i;
                                    long endIndex;
                                    //如果是最后一个线程,将剩下的文件全部交给这个线程完成
                                    if (i == (threadCount - 1)) {
                                        endIndex = totalLength - 1;
                                    } else {
                                        endIndex = chunkSize * (i + 1) - 1;
                                    }
                                    downloadRange(url, startIndex, endIndex, i);
                                }
                            } else {
                                // Without a known length the body is read in one go and written
                                // directly, skipping the temp file, range files and turn counting.
                                noRange = true;
                                String path = new File(info.getSavePath(),
                                        info.getFileName()).getPath();
                                FileUtils.saveToFile(
                                        response.body().bytes(),
                                        path);
                                closeQuietly(response.body());
                                // Posted once, so completion here needs no counting.
                                sendEmptyMessage(2);
                            }
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            sendError(e.getMessage() + "");
                            DebugLog.logInfo("start:Exception " + e.getMessage() + "\n" + info.getUrl());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            sendError(e.getMessage() + "");
        }
    }

    public void sendError(String errorStr) {
        Message errorMsg = new Message();
        errorMsg.what = 5;
        errorMsg.obj = errorStr;
        sendMessage(errorMsg);
    }

    /**
     * Resumes range index from the offset saved in its progress file, or starts at start, and
     * streams the rest of the range into the temp file.
     */
    private void downloadRange(String url, final long start, final long end, final int index) throws IOException {
        File file = getThreadFile(index, info.getSavePath(), info.getFileName());
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        threadFiles[index] = file;
        final File threadFile = file;
        // Opening in rwd mode creates the file when it is absent and writes every change straight
        // to storage, so the saved offset survives a crash.
        final RandomAccessFile progressFile = new RandomAccessFile(file, "rwd");
        long progress = start;
        if (file.exists()) {
            //重新打开 文件时可以接着上次的位置写入文件
            String temp = progressFile.readLine();
            //如果没有进度数据,就从头开始下载
            if (ObjectUtils.isEmpty(temp)) {
                temp = start + "";
            }
            try {
                // The saved value is an absolute file offset; if it cannot be parsed, progress
                // stays at start and the range is fetched from its beginning.
                progress = Integer.parseInt(temp);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        //如果线程已经下载完成,就不需要再进行下来了
        // The saved offset is the next byte to write, so the range is complete only past its
        // inclusive last byte.
        if (progress > end) {
            closeQuietly(progressFile);
            // Records the whole range as done so the summed progress still reaches the total.
            threadProgress[index] = progress - start;
            sendEmptyMessage(2);
            return;
        }
        // Everything received is written from this offset, and the saved offset is this value plus
        // the bytes written.
        final long baseOffset = progress;

        httpManager.enqueueRange(
                url, info.getUrl(), progress, end,
                new okhttp3.Callback() {
                    @Override
                    public void onResponse(Call call, Response response)
                            throws IOException {
                        if (!downloading) {
                            closeQuietly(progressFile, response.body());
                            return;
                        }
                        // Anything other than 206 Partial Content means the server ignored the
                        // range header, so the task stops and reports it as an error.
                        if (response.code() != HttpURLConnection.HTTP_PARTIAL) {
                            reset();
                            paused = true;
                            closeQuietly(progressFile, response.body());
                            sendError(response.code() + "");
                            return;
                        }
                        InputStream inputStream = response.body()
                                .byteStream();
                        RandomAccessFile file = new RandomAccessFile(tempFile,
                                "rw");
                        // Each range opens its own handle on the shared temp file, so concurrent
                        // writes to separate regions do not share a file pointer.
                        file.seek(baseOffset);
                        byte[] bytes = new byte[4096];
                        int length, total = 0;
                        try {
                            while ((length = inputStream.read(bytes)) > 0) {
                                // Cancel and pause are checked once per buffer of at most 4096
                                // bytes, so a range stops within one read of the flag being set.
                                if (cancelled) {
                                    closeQuietly(file, progressFile, inputStream,
                                            response.body());
                                    deleteFiles(threadFile);
                                    sendEmptyMessage(4);
                                    return;
                                }
                                if (paused) {
                                    closeQuietly(file, progressFile, inputStream,
                                            response.body());
                                    sendEmptyMessage(3);
                                    return;
                                }
                                file.write(bytes, 0, length);
                                total += length;
                                //当前线程当前的进度
                                long threadProgress = baseOffset + total;
                                // The offset is overwritten at position 0 without truncating;
                                // because it only grows, its decimal form never gets shorter and
                                // no stale digits remain.
                                progressFile.seek(0);
                                progressFile.write((threadProgress + "")
                                        .getBytes("UTF-8"));
                                DownloadTask.this.threadProgress[index] = threadProgress
                                        - start;
                                // One progress message per buffer; handleMessage sums all the
                                // ranges each time.
                                sendEmptyMessage(1);
                            }
                            closeQuietly(file, progressFile, inputStream,
                                    response.body());
                            // Sent when the stream ends; only the threadCount-th completion of the
                            // run finishes the file.
                            sendEmptyMessage(2);
                        } catch (Exception e) {
                            closeQuietly(file, progressFile, inputStream, response.body());
                            // pause cancels the calls, which breaks the read with an exception, so
                            // a set paused flag turns that into a pause report instead of an
                            // error.
                            if (paused) {
                                sendEmptyMessage(3);
                            } else {
                                sendError(e.getMessage() + "");
                            }
                            DebugLog.logInfo("start:Exception " + e.getMessage() + "\n" + info.getUrl());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        closeQuietly(progressFile);
                        // A call cancelled by pause before its response arrives ends up here and
                        // is reported as a pause.
                        if (call.isCanceled()) {
                            sendEmptyMessage(3);
                        } else {
                            sendError(e.getMessage() + "");
                        }
                        DebugLog.logInfo("start:Exception " + e.getMessage() + "\n" + info.getUrl());
                    }
                });
    }

    /**
     * 获取当前线程下载文件
     *
     * @return 线程对应下载文件, 该文件记录线程下载进度
     */
    public static File getThreadFile(int i, String dir, String filename) {
        // Progress files live in a hidden .cache folder under the save directory, one per range,
        // for example thread2_movie.mp4.cache.
        return new File(dir + "/.cache", "thread" + i + "_" + filename
                + ".cache");
    }

    /**
     * Null entries are skipped, and close failures are only logged, never thrown.
     */
    private void closeQuietly(Closeable... closeables) {
        try {
            for (Closeable closeable : closeables) {
                if (closeable != null) {
                    closeable.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            for (int i = 0; i < closeables.length; i++) {
                closeables[i] = null;
            }
        }
    }

    private void deleteFiles(File... files) {
        for (File file : files) {
            if (file != null) {
                file.delete();
            }
        }
    }

    /**
     * 暂停下载
     */
    public void pause() {
        // Clearing downloading first makes pending responses discard their bodies; cancelling by
        // tag then stops the queued and running calls of this task.
        paused = true;
        downloading = false;
        try {
            HttpManager.getInstance().cancelByTag(url);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 取消下载
     */
    public void cancel() {
        // If ranges are running they notice the flag and report through message 4; if not, files
        // are removed and onCancel fires at once.
        cancelled = true;
        // A cancelled task is no longer waiting for a slot.
        waiting = false;
        deleteFiles(tempFile);
        if (!downloading && callback != null) {
            deleteFiles(threadFiles);
            reset();
            callback.onCancel();
        }
    }

    /**
     * Clears all three flags so the next start is accepted.
     */
    private void reset() {
        paused = false;
        cancelled = false;
        downloading = false;
    }

    /**
     * 使用cas和判断模运算来判断是否所有线程都执行完毕了
     */
    private boolean checkThreadTurn(AtomicInteger atomicInteger) {
        // With threadCount 4, calls 1 to 3 return true and the caller returns; call 4 gives 4 % 4
        // = 0 and the caller goes on. Calls 5 to 8 repeat the cycle.
        return (atomicInteger.incrementAndGet() % threadCount) != 0;
    }

    public void markWaiting(String url) {
        this.url = url;
        sendEmptyMessage(7);
        // Marks the task waiting, unless it is already running, and posts a resume notification;
        // start or cancel clears this flag again.
        this.waiting = !downloading;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setOnProgressListener(OnProgressListener listener) {
        this.progressListener = listener;
    }

    public interface OnProgressListener {
        void onProgress(float progress, long current, long total);
    }

    public void setDownloadCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    public DownloadRequest getInfo() {
        return info;
    }

    public boolean isWaiting() {
        return waiting;
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.finishListener = listener;
    }

    public String getUrl() {
        return url;
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
