/*
 * Keeps one process-wide download coordinator that turns a URL and a target file into a queued
 * download runnable. Each URL is keyed by the uppercase MD5 hex of its text. That key finds saved
 * progress in TaskStore and also keeps the same URL from being queued twice in the in-memory map.
 * Runnables remove their own key through removeTask on the main thread when they finish, pause or
 * fail, so a later addTask for that URL builds a fresh runnable that resumes from the stored
 * progress.
 */
package com.welvelio.adsplugin.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welvelio.adsplugin.download.listener.DownloadListener;
import com.welvelio.adsplugin.download.store.TaskStore;
import com.welvelio.adsplugin.download.task.DownloadTask;
import com.welvelio.adsplugin.download.worker.DownloadExecutor;
import com.welvelio.adsplugin.download.worker.DownloadRunnable;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * 管理所有下载任务的入口
 */
public class DownloadManager {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Core size is half the CPU count but never below 3, and the maximum is twice that; for
     * example, 8 CPUs give 4 and 8, and 2 CPUs give 3 and 6.
     */
    private static final int CORE_POOL_SIZE = Math.max(3, CPU_COUNT / 2);
    private static final int MAX_POOL_SIZE = CORE_POOL_SIZE * 2;

    private static volatile DownloadManager instance;
    private Handler mainHandler;

    private Context context;
    private TaskStore taskStore;
    private DownloadExecutor executor;
    /**
     * Keyed by md5Hex(url), it holds only downloads that are queued or running, and only
     * synchronized methods touch it.
     */
    private HashMap<String, DownloadRunnable> tasks;

    private DownloadManager(Context context) {
        mainHandler = new Handler(Looper.getMainLooper());
        executor = new DownloadExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 0L,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingDeque<Runnable>());
        this.tasks = new HashMap<>();
        this.context = context;
        this.taskStore = new TaskStore(context);
    }

    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    // The context of the first call is kept for the life of the process; contexts
                    // passed in later calls are ignored.
                    instance = new DownloadManager(context);
                }
            }
        }

        return instance;
    }

    public Handler getHandler() {
        return mainHandler;
    }

    public synchronized DownloadManager addTask(String url, File file, DownloadListener listener) {
        DownloadTask task = buildTask(url, file.getAbsolutePath());
        // A second add for a URL still in the map is ignored, even if it brings a different file
        // or listener.
        if (tasks.containsKey(task.getId())) {
            return this;
        }
        DownloadRunnable runnable = new DownloadRunnable(context, task, taskStore, listener);
        tasks.put(task.getId(), runnable);
        executor.enqueue(runnable);

        return this;
    }

    public synchronized void removeTask(String url) {
        tasks.remove(md5Hex(url));
    }

    /**
     * Pauses the running download of this URL after its current read; its listener gets onPause
     * and a later addTask resumes from the saved progress.
     */
    public synchronized void pauseTask(String url) {
        DownloadRunnable runnable = tasks.get(md5Hex(url));
        if (runnable != null) {
            runnable.pause();
        }
    }

    /**
     * Saved fields such as downloaded and total bytes are reused, but the URL and path always come
     * from this call. A new path therefore keeps the old offset unless DownloadRunnable finds that
     * file missing and resets it.
     */
    private DownloadTask buildTask(String url, String filePath) {
        //先查找之前是否存在下載任务
        String id = md5Hex(url);
        DownloadTask savedTask = this.taskStore.load(id);
        DownloadTask task = savedTask == null ? new DownloadTask() : savedTask;
        task.setId(id);
        task.setUrl(url);
        task.setFilePath(filePath);
        return task;
    }

    private String md5Hex(String string) {
        byte[] hash;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(string.getBytes());
            hash = digest.digest();
        } catch (NoSuchAlgorithmException | ArithmeticException e) {
            return null;
        }
        // BigInteger(1, hash) reads the digest as a positive number, and %032X pads it back to 32
        // uppercase hex digits so leading zero bytes are not lost.
        return String.format(Locale.US, "%032X", new BigInteger(1, hash));
    }
}
