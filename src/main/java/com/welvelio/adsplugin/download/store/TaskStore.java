/*
 * Persists download progress in a private SharedPreferences file, one JSON string per task id, so
 * a task can resume after the process restarts. DownloadManager loads a record when it builds a
 * task. DownloadRunnable saves the record on progress, pause, completion and exceptions, and
 * removes it when the server reports no length.
 */
package com.welvelio.adsplugin.download.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.welvelio.adsplugin.download.task.DownloadTask;

import org.json.JSONObject;

/**
 * 存储下载状态
 */
public class TaskStore {

    /**
     * Name of the preferences file that every save, load and remove call shares.
     */
    private String PREFS_NAME = "adsplugin_downloader";
    private Context context;

    public TaskStore(Context context) {
        this.context = context;
    }

    public synchronized void save(DownloadTask task) {
        if(task == null)return;
        final SharedPreferences shared = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = shared.edit();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", task.getId());
            jsonObject.put("download_url", task.getUrl());
            jsonObject.put("file_path", task.getFilePath());
            jsonObject.put("size", task.getTotalBytes());
            jsonObject.put("download_location", task.getDownloadedBytes());
            jsonObject.put("download_status", task.getStatus());
            editor.putString(task.getId(), jsonObject.toString());
            // commit writes synchronously, so the record is stored before the worker goes on; any
            // JSON or write exception is swallowed and the old record stays.
            editor.commit();
        } catch (Exception e) {}
    }

    public synchronized void remove(String key) {
        final SharedPreferences shared = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = shared.edit();
        editor.remove(key);
        editor.commit();
    }

    public DownloadTask load(String key) {
        try {
            final SharedPreferences shared = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // A missing key yields an empty string, so an unknown id returns null and the caller
            // starts a new task; a record that lacks any field also ends in null through the
            // catch.
            String jsonString = shared.getString(key, "");
            if (!TextUtils.isEmpty(jsonString)) {
                JSONObject jsonObject = new JSONObject(jsonString);
                DownloadTask task = new DownloadTask();
                task.setId(jsonObject.getString("id"));
                task.setUrl(jsonObject.getString("download_url"));
                task.setFilePath(jsonObject.getString("file_path"));
                task.setTotalBytes(jsonObject.getLong("size"));
                task.setDownloadedBytes(jsonObject.getLong("download_location"));
                task.setStatus(jsonObject.getInt("download_status"));
                return task;
            }
        } catch (Exception e) {}

        return null;

    }
}
