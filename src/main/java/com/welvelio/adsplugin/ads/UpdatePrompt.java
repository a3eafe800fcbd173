/*
 * Decides whether an update reminder may be shown as a notification or as a dialog, using counters
 * stored in the update_config preferences. The daily counts are cleared only by resetIfNewUpdate,
 * so it must run before the checks for the limits to apply per day. shouldShowNotification and
 * shouldShowDialog apply the same chain of limits from AdConfig.UpdateConfig.
 * recordNotificationShown and recordDialogShown advance the counters those checks read. All writes
 * use commit, so they are on disk before the method returns.
 */
package com.welvelio.adsplugin.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvelio.adsplugin.utils.CountUtils;

import java.util.Calendar;
import java.util.Locale;

public class UpdatePrompt {
    // 更新ID或日期变化时，重置提示记录
    public static void resetIfNewUpdate(Context context,AdConfig.UpdateConfig updateConfig){
        SharedPreferences sharedPreferences = context.getSharedPreferences("update_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Calendar curr = Calendar.getInstance(); //当前系统时间
        // Calendar months are zero-based, hence the +1. The result is year, month and day with no
        // separators, zero-padded so that March becomes 03.
        String dateString = String.format(Locale.US, "%04d%02d%02d", curr.get(Calendar.YEAR), curr.get(Calendar.MONTH) + 1, curr.get(Calendar.DAY_OF_MONTH));
        // Missing values read as 0 and an empty string, so a first run with a non-zero updateId
        // takes the first branch.
        int lastUpdateId = sharedPreferences.getInt("update_id", 0);
        String lastDate = sharedPreferences.getString("last_date", "");
        // A new update id restarts everything, including update_start_time, which the duration
        // check measures from. A new day with the same id only clears the per-day times and
        // counts.
        if (updateConfig.updateId != lastUpdateId) {
            editor.putInt("update_id", updateConfig.updateId);
            editor.putLong("update_start_time", System.currentTimeMillis());
            editor.putString("last_date", dateString);
            editor.putLong("last_notification_time", 0);
            editor.putLong("last_dialog_time", 0);
            editor.putInt("last_notification_daily_count", 0);
            editor.putInt("last_dialog_daily_count", 0);
            editor.commit();
        } else if (!lastDate.equals(dateString)) { //日期变化，清空当日记录
            editor.putString("last_date", dateString);
            editor.putLong("last_notification_time", 0);
            editor.putLong("last_dialog_time", 0);
            editor.putInt("last_notification_daily_count", 0);
            editor.putInt("last_dialog_daily_count", 0);
            editor.commit();
        }
    }
    // 是否提示通知
    public static boolean shouldShowNotification(Context context, AdConfig.UpdateConfig uc){
        SharedPreferences sharedPreferences = context.getSharedPreferences("update_config", Context.MODE_PRIVATE);
        int lastNotificationDailyCount = sharedPreferences.getInt("last_notification_daily_count", 0);
        long lastNotificationTime = sharedPreferences.getLong("last_notification_time", 0);
        long lastUpdateStartTime = sharedPreferences.getLong("update_start_time", 0);
        Calendar curr = Calendar.getInstance(); //当前系统时间
        // The checks run in order and the first failing one returns false: switch, start hour,
        // daily count, interval, duration, then total ad show count.
        if (uc.enable != 1){
            return false;
        }
        // 判断当前小时
        int hour = curr.get(Calendar.HOUR_OF_DAY);
        // Only a lower bound on the hour is checked. With startHour 9, notifications can appear
        // from 09:00 until the end of the day.
        if(hour < uc.startHour){
            return false;
        }
        // 判断一天的显示次数
        if(lastNotificationDailyCount >= uc.notificationDailyLimit){
            return false;
        }
        // 判断距上次通知的时间间隔
        long now = System.currentTimeMillis();
        // The interval is given in seconds and converted to milliseconds, so 3600 blocks
        // notifications for an hour after the last one. A stored time of 0 after a reset lets the
        // first one through.
        if(now - lastNotificationTime < uc.notificationIntervalSeconds * 1000){
            return false;
        }
        // 判断距更新开始的天数
        if(now - lastUpdateStartTime > uc.durationDays * 24 * 60 * 60 * 1000){
            return false;
        }
        // 判断计数未超过上限
        int adShowCount = CountUtils.getAdShowCount(context);
        if(adShowCount >= uc.notificationMaxShowCount){
            return false;
        }
        return true;
    }
    // 是否提示对话框
    public static boolean shouldShowDialog(Context context,AdConfig.UpdateConfig uc){
        // Same chain as shouldShowNotification, but with the dialog's daily limit, interval and
        // show cap. The hour, duration and start time are shared with the notification.
        SharedPreferences sharedPreferences = context.getSharedPreferences("update_config", Context.MODE_PRIVATE);
        int lastDialogDailyCount = sharedPreferences.getInt("last_dialog_daily_count", 0);
        long lastDialogTime = sharedPreferences.getLong("last_dialog_time", 0);
        long lastUpdateStartTime = sharedPreferences.getLong("update_start_time", 0);
        Calendar curr = Calendar.getInstance(); //当前系统时间
        if (uc.enable != 1){
            return false;
        }
        int hour = curr.get(Calendar.HOUR_OF_DAY);
        if(hour < uc.startHour){
            return false;
        }
        if(lastDialogDailyCount >= uc.dialogDailyLimit){
            return false;
        }
        long now = System.currentTimeMillis();
        if(now - lastDialogTime < uc.dialogIntervalSeconds * 1000){
            return false;
        }
        if(now - lastUpdateStartTime > uc.durationDays * 24 * 60 * 60 * 1000){
            return false;
        }
        // 判断计数未超过上限
        int adShowCount = CountUtils.getAdShowCount(context);
        if(adShowCount >= uc.dialogMaxShowCount){
            return false;
        }
        return true;
    }
    // 记录通知时间
    public static void recordNotificationShown(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("update_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        int lastNotificationDailyCount = sharedPreferences.getInt("last_notification_daily_count", 0);
        // This read-then-write increment is cleared only by resetIfNewUpdate, on a new day or a
        // new update id.
        editor.putInt("last_notification_daily_count", lastNotificationDailyCount + 1);
        editor.putLong("last_notification_time", System.currentTimeMillis());
        editor.commit();
    }

    // 记录弹窗时间
    public static void recordDialogShown(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("update_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        int lastDialogDailyCount = sharedPreferences.getInt("last_dialog_daily_count", 0);
        // Same counting as for notifications, kept under separate dialog keys so the two limits
        // are independent.
        editor.putInt("last_dialog_daily_count", lastDialogDailyCount + 1);
        editor.putLong("last_dialog_time", System.currentTimeMillis());
        editor.commit();
    }
}
