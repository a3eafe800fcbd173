/*
 * Wraps the default shared preferences of AdAppHelper's context with typed getters and setters
 * whose writes go through apply, and builds counters on them: a lifetime full-ad count and a
 * per-day enter count with the last enter time.
 */
package com.welvelio.adsplugin.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welvelio.adsplugin.ads.AdAppHelper;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class PrefsUtils {

    public static int getIntPref(String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(AdAppHelper.getContext()).getInt(key, defaultValue);
    }

    public static void setIntPref(String key, int value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AdAppHelper.getContext()).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static String getStringPref(String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(AdAppHelper.getContext()).getString(key, defaultValue);
    }

    public static void setStringPref(String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AdAppHelper.getContext()).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static long getLongPref(String key, long defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(AdAppHelper.getContext()).getLong(key, defaultValue);
    }

    public static void setLongPref(String key, long value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AdAppHelper.getContext()).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static int getTotalFullAdCount() {
        return getIntPref("total_full_ad_count", 0);
    }

    /**
     * Reads, adds one and writes back in separate steps, returning the new value; from zero the
     * first call stores and returns 1.
     */
    public static int incrementTotalFullAdCount() {
        int count = getTotalFullAdCount() + 1;
        setIntPref("total_full_ad_count", count);
        return count;
    }

    public static long getLastEnterTime() {
        return getLongPref("last_enter_time", 0);
    }

    /**
     * Resets the per-day count when the stored date differs from today's: a first entry of the day
     * stores 1 and clears current_hot_start, each later one adds 1, and the time of every call is
     * saved.
     */
    public static void updateEnterStats() {
        String lastDate = getStringPref("last_enter_date", "");
        // Uses the zone ID, so the day boundary follows daylight-saving changes.
        TimeZone timeZone = TimeZone.getTimeZone("America/Los_Angeles");
        Locale locale = Locale.US;
        Calendar calendar = Calendar.getInstance(timeZone, locale);
        String currDate = String.format(locale, "%04d%02d%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

        // An empty stored date never matches the eight-digit date, so the first ever call takes
        // the reset branch.
        if (!lastDate.equals(currDate)) {
            setStringPref("last_enter_date", currDate);
            setIntPref("current_enter_count", 1);
            setIntPref("current_hot_start", 0);
        } else {
            setIntPref("current_enter_count", getIntPref("current_enter_count", 0) + 1);
        }
        setLongPref("last_enter_time", System.currentTimeMillis());
        // The count read here already reflects the writes above, since apply updates the in-memory
        // preferences at once.
        AdAppHelper.getInstance(null).debugLog("lastDate=" + lastDate + ", currDate=" + currDate + ", enterCount=" + getCurrentEnterCount());
    }

    public static int getCurrentEnterCount() {
        return getIntPref("current_enter_count", 0);
    }
}
