/*
 * Declares the events a download task reports to its listener: start, byte and range progress,
 * completion, error, cancel, pause and resume.
 */
package video.download.manager.downloadmanager;

public interface DownloadCallback {

    void onStart();

    void onProgress(float progress, long current, long totalLength);

    void onChunkProgress(long[] ranges, long totalSize);

    void onComplete();

    void onError(String error);

    void onCancel();

    void onPause();

    void onResume();
}
