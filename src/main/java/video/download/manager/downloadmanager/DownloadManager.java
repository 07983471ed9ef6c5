/*
 * Keeps one shared, insertion-ordered map of download tasks by key and decides which tasks may
 * run. addTask creates or reuses a task, and schedule starts tasks up to a limit read from the
 * settings and marks the rest waiting. nextWaitingTask lets a caller promote the earliest waiting
 * task after another one ends. Static helpers supply defaults for the save folder, file name and
 * thread count, and write defaults back to the settings when they are missing.
 */
package video.download.manager.downloadmanager;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import video.download.manager.downloadmanager.utils.ObjectUtils;
import video.download.manager.downloadmanager.base.DataRow;
import video.download.manager.downloadmanager.base.DebugLog;
import video.download.manager.downloadmanager.base.ResourceIds;
import video.download.manager.downloadmanager.ui.SettingAct;

public class DownloadManager {

    /**
     * 下载任务列表
     */
    public Map<String, DownloadTask> tasks = new LinkedHashMap<String, DownloadTask>();
    private static DownloadManager instance;

    /**
     * Creates the instance lazily on the first call; the second null check inside the lock stops
     * two racing first callers from each building one.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 添加一个下载任务
     *
     * @param url             下载地址
     * @param savePath        保存文件位置
     * @param fileName        保存文件名称
     * @param threadNum       开启下载线程数
     * @param downloadCallback 下载回调接口
     */
    public DownloadTask addTask(String key, String url, String savePath, String fileName, int threadNum, DownloadCallback downloadCallback) {
        DownloadTask task = null;
        // An existing key reuses its task and only swaps its callback, so url, savePath, fileName
        // and threadNum are ignored in that case.
        if (!tasks.containsKey(key)) {
            // Blank values fall back to the configured save folder and to a name taken from the
            // URL, e.g. ".../b.mp4?x=1" gives "b.mp4".
            savePath = TextUtils.isEmpty(savePath) ? getSavePath() : savePath;
            fileName = TextUtils.isEmpty(fileName) ? getFileName(url) : fileName;
            task = new DownloadTask(new DownloadRequest(url, savePath, fileName, threadNum), downloadCallback);
            tasks.put(key, task);
        } else {
            task = tasks.get(key);
            task.setDownloadCallback(downloadCallback);
        }
        return task;
    }

    /**
     * Each found key overwrites the result, so this reports only the last key present in tasks;
     * with no known key it returns false.
     */
    public boolean isDownloading(String... keys) {
        boolean isDownloading = false;
        for (String key : keys) {
            if (tasks.containsKey(key)) {
                isDownloading = tasks.get(key).isDownloading();
            }
        }
        return isDownloading;
    }

    String taskCountSetting;

    public void schedule(String... keys) {
        // Reads the concurrent-task limit from the settings. An empty value becomes 4 and is
        // saved, and a non-numeric value makes Integer.parseInt throw NumberFormatException.
        taskCountSetting = SettingAct.getStringSetting(ResourceIds.getIdName(R.id.task_num));
        int taskCount;
        if (ObjectUtils.isEmpty(taskCountSetting)) {
            taskCount = 4;
            taskCountSetting = "4";
            DataRow dataRow = SettingAct.getSettings();
            dataRow.put(ResourceIds.getIdName(R.id.task_num), taskCountSetting);
            SettingAct.saveSettings(dataRow);
        } else {
            taskCount = Integer.parseInt(taskCountSetting);
        }
        int downloadingCount = 0;
        // Running tasks are counted first, so the limit applies across all tasks and not just the
        // keys passed in. A cancelled task has freed its slot while its ranges still wind down.
        for (String key : tasks.keySet()) {
            if (tasks.containsKey(key) && tasks.get(key).isDownloading() && !tasks.get(key).cancelled) {
                downloadingCount++;
            }
        }
        // Example: with a limit of 4, three tasks running and keys A and B, A starts and raises
        // the count to 4, so B is marked waiting.
        for (String key : keys) {
            if (tasks.containsKey(key)) {
                // Keys that are running or over the limit are not started. They are marked waiting.
                if (tasks.get(key).isDownloading() || downloadingCount >= taskCount) {
                    tasks.get(key).markWaiting(key);
                } else {
                    tasks.get(key).start(key);
                    downloadingCount++;
                }
            }
        }
    }

    /**
     * Walks tasks in the LinkedHashMap's insertion order, so the earliest-added waiting task wins;
     * returns null when none waits.
     */
    public DownloadTask nextWaitingTask() {
        for (String key : tasks.keySet()) {
            if (tasks.containsKey(key) && tasks.get(key).isWaiting()) {
                return tasks.get(key);
            }
        }
        return null;
    }

    public DownloadTask removeTask(String key) {
        return tasks.remove(key);
    }

    public void pauseTasks(String... keys) {
        for (String key : keys) {
            if (tasks.containsKey(key)) {
                tasks.get(key).pause();
            }
        }
    }

    public void cancelTasks(String... keys) {
        for (String key : keys) {
            if (tasks.containsKey(key)) {
                tasks.get(key).cancel();
            }
        }
    }

    public void clearListener(String key) {
        // An absent key is skipped; otherwise the task's progress listener is dropped.
        if (this.tasks.get(key) != null) {
            this.tasks.get(key).setOnProgressListener(null);
        }
    }

    public static String getFileName(String url) {
        int separatorIndex = url.indexOf("?");
        if (separatorIndex > 0) {
            url = url.substring(0, separatorIndex);
        }
        if (url.lastIndexOf("/") == url.length() - 1) {
            url = url.substring(0, url.lastIndexOf("/"));
        }
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Shared by all callers and overwritten on every getSavePath call.
     */
    public static String savePath;

    public static String getSavePath() {
        // Uses the configured folder, or when that is empty a folder under external storage ending
        // in a separator.
        savePath = SettingAct.getStringSetting(ResourceIds.getIdName(R.id.save_path));
        if (TextUtils.isEmpty(savePath)) {
            savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "0A_DOWNLOAD" + File.separator;
        }
        return savePath;
    }

    public static Integer getThreadCount() {
        DataRow dataRow = SettingAct.getSettings();
        Integer threadCount = dataRow.getInteger(ResourceIds.getIdName(R.id.thread_num));
        // A stored 0 counts as unset: it is replaced by 4 and written back to the settings.
        if (threadCount == 0) {
            threadCount = 4;
            dataRow.put(ResourceIds.getIdName(R.id.thread_num), threadCount);
            SettingAct.saveSettings(dataRow);
        }
        DebugLog.logInfo("============getThreadCount===========" + threadCount);
        return threadCount;
    }

    public static String getFileExtension(String url) {
        // Searches the whole string, so a query after the extension stays in the result; no dot,
        // or a dot only at index 0, gives the fallback label.
        int separatorIndex = url.lastIndexOf(".");
        if (separatorIndex > 0) {
            return url.substring(separatorIndex + 1, url.length());
        }
        return "未知";
    }

    /**
     * Returns the live map rather than a copy, so removals made by callers change what schedule
     * and nextWaitingTask see.
     */
    public Map<String, DownloadTask> getTasks() {
        return tasks;
    }
}
