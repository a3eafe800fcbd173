/*
 * A ThreadPoolExecutor whose enqueue hands each runnable straight to execute. The pool sizes,
 * keep-alive and queue come entirely from the constructor arguments.
 */
package com.welvelio.adsplugin.download.worker;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The thread pool that runs the downloads.
 */
public class DownloadExecutor extends ThreadPoolExecutor {

    public DownloadExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                            TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    public void enqueue(Runnable runnable) {
        execute(runnable);
    }
}
