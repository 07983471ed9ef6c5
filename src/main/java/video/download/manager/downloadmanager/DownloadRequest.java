/*
 * Holds one download's source URL, target folder, file name and thread count.
 * DownloadManager.addTask builds it after filling blank values with defaults, and the values are
 * set only in the constructor and read through getters.
 */
package video.download.manager.downloadmanager;

/**
 *  download request  body
 */

public class DownloadRequest {

    public DownloadRequest(String url, String savePath, String fileName, Integer threadCount) {
        this.url = url;
        this.savePath = savePath;
        this.fileName = fileName;
        this.threadCount = threadCount;
    }

    private String savePath;

    private String fileName;

    private String url;

    private Integer threadCount;

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }

    /**
     * Boxed from the int passed to addTask, so it is never null on that path.
     */
    public Integer getThreadCount() {
        return threadCount;
    }

}
