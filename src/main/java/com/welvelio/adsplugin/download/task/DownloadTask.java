/*
 * Mutable holder for one download's identity, target, byte counts and status, shared by the
 * manager, the worker thread and the listener.
 */
package com.welvelio.adsplugin.download.task;

import java.io.File;

public class DownloadTask {

    private String taskId;
    private String url;
    private String filePath;
    /**
     * TaskStore does not save this field; DownloadRunnable sets it from filePath in its
     * constructor.
     */
    private File file;
    /**
     * Full file length: the offset at connect time plus the content length of the response.
     */
    private long totalBytes;
    /**
     * Bytes already written to the file; on resume this is also the Range start and the seek
     * offset.
     */
    private long downloadedBytes;
    //状态码：10000 待开始，10001 下载中，10002 暂停，10003 完成，10004 失败
    private int status = 10002;

    public DownloadTask() {
    }

    public String getId() {
        return taskId;
    }

    public void setId(String id) {
        this.taskId = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

}
