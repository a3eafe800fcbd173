/*
 * Runs one download on an executor thread and writes the HTTP body into the target file at the
 * saved offset, so an interrupted transfer can resume. The constructor uses the saved byte counts
 * and the file on disk to decide whether the task is already complete, pending, or must restart
 * from zero. download() reports each step to the DownloadListener through the main-thread Handler.
 * It saves progress to TaskStore at most once a second and again at pause, completion and on
 * exceptions, and it posts removeTask before each final callback so the URL can be added again.
 */
package com.welvelio.adsplugin.download.worker;

import android.content.Context;
import android.os.SystemClock;

import com.welvelio.adsplugin.download.DownloadManager;
import com.welvelio.adsplugin.download.listener.DownloadListener;
import com.welvelio.adsplugin.download.store.TaskStore;
import com.welvelio.adsplugin.download.task.DownloadTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadRunnable implements Runnable {

    // Set by pause() on another thread and read by the download loop.
    private volatile boolean pauseRequested;
    private Context context;
    private DownloadTask task;
    private DownloadListener listener;
    //下载进度存储
    private TaskStore store;

    public DownloadRunnable(Context context, DownloadTask task, TaskStore store, DownloadListener listener) {
        this.context = context;
        this.task = task;
        this.store = store;
        this.listener = listener;
        if (task != null) {
            long downloadedBytes = task.getDownloadedBytes();
            long totalBytes = task.getTotalBytes();
            File file = new File(task.getFilePath());
            task.setFile(file);
            // The task counts as complete only if the saved counts match and the file on disk has
            // that length; for example, 5000 of 5000 with a 5000-byte file gives 10003, while a
            // 4000-byte file gives 10000.
            if (downloadedBytes == totalBytes && file.exists() && file.length() == totalBytes) {
                //根据之前的状态和文件的存在情况判断下是否真的已经下载完成了
                task.setStatus(10003);
            } else {
                //待开始
                task.setStatus(10000);
            }
            //因为文件被用户删除了，下载从头开始
            if (!file.exists()) {
                // With the file gone the saved offset means nothing, so the Range request restarts
                // at byte 0.
                task.setDownloadedBytes(0L);
                downloadedBytes = 0;
            }
            //下载进度为0但文件还存在
            if (downloadedBytes == 0L && file.exists()) {
                //删除之前下载的临时文件
                file.delete();
            }
        }
    }

    @Override
    public void run() {
        download();
    }

    /** Stops the download after its current read; progress is saved and onPause follows. */
    public void pause() {
        pauseRequested = true;
    }

    private void download() {
        HttpURLConnection conn = null;
        RandomAccessFile randomAccessFile = null;
        InputStream is = null;
        try {
            // onStart is posted first on every run, including a run that finds the file already
            // complete.
            DownloadManager.getInstance(context).getHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart(task);
                }
            });
            // An already complete file is not fetched again; removeTask is posted before
            // onComplete so the listener can add the URL again from its callback.
            if (task.getStatus() == 10003) {
                if (task.getFile().exists() && task.getFile().length() == task.getTotalBytes()) {
                    DownloadManager.getInstance(DownloadRunnable.this.context).getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            DownloadManager.getInstance(DownloadRunnable.this.context).removeTask(task.getUrl());
                            listener.onComplete(task);
                        }
                    });
                }
                return;
            }
            //修改下载状态
            task.setStatus(10001);
            int readSize = 0;
            byte[] buffer = new byte[8192];
            conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            conn.setConnectTimeout(10000);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setReadTimeout(10000);
            //告诉服务器，需要下载的片段
            //这里开启断点续传功能
            conn.setRequestProperty("Range", "bytes=" + task.getDownloadedBytes() + "-");
            conn.connect();
            // getContentLength gives -1 when the length is unknown; such a response is treated as
            // an error, and the saved record and the partial file are discarded instead of kept
            // for resume.
            long contentLength = conn.getContentLength();
            if (contentLength <= 0) {
                if (task.getFile().exists()) {
                    task.getFile().delete();
                }
                store.remove(task.getId());
                task.setStatus(10004);
                DownloadManager.getInstance(context).getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        DownloadManager.getInstance(DownloadRunnable.this.context).removeTask(task.getUrl());
                        listener.onError(task);
                    }
                });
                return;
            }
            // A server that ignores the range answers 200 with the whole file, so writing starts over.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // This reset must come before the total is computed below, or the total would be
                // the old offset plus the full length; for example, offset 3000 with a 206 of 2000
                // bytes gives a total of 5000, while a 200 of 5000 bytes gives 0 + 5000.
                task.setDownloadedBytes(0L);
            }
            //返回的长度只是剩余部分，总大小要加上已下载的部分
            task.setTotalBytes(task.getDownloadedBytes() + contentLength);
            if (!task.getFile().getParentFile().exists()) {
                //如果目录不存在，则新建这个目录
                task.getFile().getParentFile().mkdirs();
            }
            //创建文件
            if (!task.getFile().exists()) {
                task.getFile().createNewFile();
            }
            //打开文件和输入流
            randomAccessFile = new RandomAccessFile(task.getFile(), "rwd");
            is = conn.getInputStream();
            // Skips past the bytes already written; at offset 0 writing starts from the beginning
            // of the file.
            randomAccessFile.seek(task.getDownloadedBytes());
            long lastSaveTime = SystemClock.uptimeMillis();
            while ((readSize = is.read(buffer)) != -1) {
                // The flag is checked before the write, so the buffer just read is dropped and not
                // counted; the saved offset then matches the file, and a resume asks for those
                // bytes again.
                if (pauseRequested) {
                    //这种情况属于手动暂停，处理一下
                    task.setStatus(10002);
                    pauseRequested = false;
                    store.save(task);
                    conn.disconnect();
                    randomAccessFile.close();
                    is.close();
                    DownloadManager.getInstance(DownloadRunnable.this.context).getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // removeTask runs before onPause so that an addTask from the callback
                            // creates a new runnable, which resumes from the saved record.
                            DownloadManager.getInstance(DownloadRunnable.this.context).removeTask(task.getUrl());
                            listener.onPause(task);
                        }
                    });
                    return;
                }
                randomAccessFile.write(buffer, 0, readSize);
                task.setDownloadedBytes(task.getDownloadedBytes() + readSize);
                task.setStatus(10001);
                long curTime = SystemClock.uptimeMillis();

                // Saves and onProgress happen at most once per second; if the process dies, bytes
                // written since the last save are fetched again, because the next run seeks back
                // to the saved offset.
                if (curTime - lastSaveTime >= 1000) {
                    lastSaveTime = SystemClock.uptimeMillis();
                    //保存数据最低间隔为1秒
                    store.save(task);
                    DownloadManager.getInstance(context).getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(task);
                        }
                    });
                }
            }
            // A connection closed before the announced length arrived leaves the file short.
            if (task.getDownloadedBytes() < task.getTotalBytes()) {
                // Thrown into the catch below, which saves the offset reached with status 10004 so
                // a later add resumes from there.
                throw new IOException("Connection closed after " + task.getDownloadedBytes() + " of " + task.getTotalBytes() + " bytes");
            }
            //文件下載完畢
            task.setStatus(10003);
            store.save(task);
            DownloadManager.getInstance(context).getHandler().post(new Runnable() {
                @Override
                public void run() {
                    DownloadManager.getInstance(DownloadRunnable.this.context).removeTask(task.getUrl());
                    listener.onComplete(task);
                }
            });
        } catch (Exception e) {
            // Unlike the no-length case, the record is kept with its offset, so adding the URL
            // again retries from that point.
            task.setStatus(10004);
            store.save(task);
            DownloadManager.getInstance(context).getHandler().post(new Runnable() {
                @Override
                public void run() {
                    DownloadManager.getInstance(DownloadRunnable.this.context).removeTask(task.getUrl());
                    listener.onError(task);
                }
            });
        } finally {
            // Closes the file, the stream and the connection on every exit path; an IOException
            // from closing is ignored.
            try {
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
                if (is != null) {
                    is.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
            }
        }
    }
}
