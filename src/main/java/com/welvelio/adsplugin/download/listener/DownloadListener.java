package com.welvelio.adsplugin.download.listener;

import com.welvelio.adsplugin.download.task.DownloadTask;

/**
 * Progress of one download. DownloadRunnable calls these on the main thread.
 */
public interface DownloadListener {
    void onStart(DownloadTask task);

    void onProgress(DownloadTask task);

    void onPause(DownloadTask task);

    void onComplete(DownloadTask task);

    void onError(DownloadTask task);
}
