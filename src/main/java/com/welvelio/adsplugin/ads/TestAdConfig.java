/*
 * Keeps test overrides of ad unit ids in the test_ad_config preferences and copies them into or
 * out of the ourdefault_game_config preferences. overrideAdUnit records an old-to-new id mapping
 * and keeps the value it replaces in orig_ad_config. setTestMode only changes the stored
 * inTestMode flag. restoreAdConfig then writes the config for the current mode and asks
 * AdAppHelper to reload it. All writes use apply, so the changes reach disk in the background.
 */
package com.welvelio.adsplugin.ads;

import android.content.Context;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;

public class TestAdConfig {

    public static boolean isTestAdUnit(Context context, String adUnit){
        // Only the presence of the key is checked, never its value.
        return context.getSharedPreferences("test_ad_config", Context.MODE_PRIVATE).getAll().containsKey(adUnit);
    }

    public static boolean isTestMode(Context context) {
        return context.getSharedPreferences("test_ad_config", Context.MODE_PRIVATE).getBoolean("inTestMode", false);
    }
    /**
     * 覆盖广告ID
     * @param oldId 替换的广告id
     * @param newId 新的广告id
     */
    public static void overrideAdUnit(Context context, String oldId, String newId) {
        saveTestAdUnit(context, oldId, newId);
        // An empty current value leaves nothing to restore, and a value equal to newId is already
        // the override. Neither of these is saved as the original.
        String oldAdUnit = context.getSharedPreferences("ourdefault_game_config", Context.MODE_PRIVATE).getString(oldId, "");
        if (TextUtils.isEmpty(oldAdUnit))
            return;
        if(oldAdUnit.equals(newId)){
            return;
        }
        saveOriginalAdUnit(context, oldId, oldAdUnit);
    }
    /**
     * 切换不同的模式，测试与生产
     */
    public static void setTestMode(Context context, boolean testMode) {
        // When the flag already matches, nothing is written. The game config itself is not
        // rewritten here.
        if(isTestMode(context) == testMode){
            return;
        }

        context.getSharedPreferences("test_ad_config", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("inTestMode", testMode)
                .apply();
    }
    public static void restoreAdConfig(Context context) {
        if (isTestMode(context)) {
            Map testOverrides = context.getSharedPreferences("test_ad_config", Context.MODE_PRIVATE).getAll();
            Iterator keyIterator = testOverrides.keySet().iterator();
            while (keyIterator.hasNext()) {
                String key = (String) keyIterator.next();
                Object value = testOverrides.get(key);
                // The instanceof check skips entries that are not strings, such as the boolean
                // inTestMode flag.
                if (value instanceof String) {
                    saveDefaultGameConfig(context, key, (String)value);
                }
            }
            AdAppHelper.getInstance(context).reloadConfig();
        } else {
            Map testOverrides = context.getSharedPreferences("test_ad_config", Context.MODE_PRIVATE).getAll();
            Iterator keyIterator = testOverrides.keySet().iterator();
            while (keyIterator.hasNext()) {
                String key = (String) keyIterator.next();
                // Every test key is blanked first, and then the originals are written over them.
                // Keys with a saved original get it back, and the rest stay empty.
                saveDefaultGameConfig(context, key, "");
            }

            Map originals = context.getSharedPreferences("orig_ad_config", Context.MODE_PRIVATE).getAll();
            Iterator keyIteratorOrig = originals.keySet().iterator();
            while (keyIteratorOrig.hasNext()) {
                String key = (String) keyIteratorOrig.next();
                Object value = originals.get(key);
                if (value instanceof String) {
                    saveDefaultGameConfig(context, key, (String)value);
                }
            }
            AdAppHelper.getInstance(context).reloadConfig();
        }
    }
    private static void saveTestAdUnit(Context context, String oldUnit, String newUnit) {
        context.getSharedPreferences("test_ad_config", Context.MODE_PRIVATE).edit().putString(oldUnit, newUnit).apply();
    }
    private static void saveDefaultGameConfig(Context context, String key, String value) {
        context.getSharedPreferences("ourdefault_game_config", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
    public static void saveOriginalAdUnit(Context context, String oldUnit, String originalUnit) {
        context.getSharedPreferences("orig_ad_config", Context.MODE_PRIVATE).edit().putString(oldUnit, originalUnit).apply();
    }
}
