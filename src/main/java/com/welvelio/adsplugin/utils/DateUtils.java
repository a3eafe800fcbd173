/*
 * Formats today's date in a fixed time zone as an eight-digit yyyyMMdd string, and converts dp to
 * pixels with the display metrics of AdAppHelper's context.
 */
package com.welvelio.adsplugin.utils;

import android.util.TypedValue;

import com.welvelio.adsplugin.ads.AdAppHelper;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
    public static String getPacificDate() {
        try {
            // A fixed offset with no daylight-saving shift, unlike the America/Los_Angeles zone
            // used in PrefsUtils.
            TimeZone timeZone = TimeZone.getTimeZone("GMT-8:00");
            Locale locale = Locale.US;
            Calendar calendar = Calendar.getInstance(timeZone, locale);
            // Calendar.MONTH counts from zero, hence the +1; any exception yields an empty string.
            return String.format(locale, "%04d%02d%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getUtcDate() {
        try {
            TimeZone timeZone = TimeZone.getTimeZone("UTC");
            Locale locale = Locale.US;
            Calendar calendar = Calendar.getInstance(timeZone, locale);
            return String.format(locale, "%04d%02d%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        } catch (Exception e) {
            return "";
        }
    }

    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel: at density 1.5, 3 dp is 4.5 and becomes 5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, AdAppHelper.getContext().getResources().getDisplayMetrics()));
    }
}
