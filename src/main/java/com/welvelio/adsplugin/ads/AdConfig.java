package com.welvelio.adsplugin.ads;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.Strictness;
import com.welvelio.adsplugin.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The plug-in's config. It starts from res/raw/adsplugin_default_config.json, a flat JSON object,
 * and every key stored in prefs "ourdefault_game_config" (the server's values, written by
 * ConfigUpdater and TestAdConfig) replaces the default value of that key; an empty stored value
 * leaves the default. Keys are the field names below in snake case (fullIds is "full_ids").
 * Unit id groups are arrays of arrays: [["a", "b"], ["c"]] puts a and b in group (position) 0 and
 * c in group 1.
 */
public class AdConfig {
    // AdMob unit ids
    public List<UnitGroup> bannerIds;
    public List<UnitGroup> bannerNativeIds;
    public List<BannerSize> bannerNativeSizes;
    public List<UnitGroup> nativeBannerIds;
    public List<UnitGroup> fullIds;
    public List<UnitGroup> nativeIds;
    public List<UnitGroup> nativeFullIds;
    public List<UnitGroup> videoIds;
    public List<UnitGroup> rewardedInterstitialIds;
    public List<UnitGroup> openAdIds;

    // Facebook placement ids
    public List<UnitGroup> bannerGroups;
    public List<UnitGroup> fullGroups;
    public List<UnitGroup> nativeGroups;
    public List<UnitGroup> nativeFullGroups;
    public List<UnitGroup> videoGroups;
    public List<UnitGroup> nativeBannerGroups;
    public List<UnitGroup> nativeBannerAdGroups;

    public AdControl adControl;
    public AdSwitches adSwitches;
    public LoadingPolicyConfig loadingPolicy;
    public LoadingSettings loadingSettings;
    public NativeIgnoreConfig nativeIgnore;

    // 1: the game may show an ad when it comes back (MainActivity's pause panel).
    public int resumeAd;
    // NativeAdOptions.ADCHOICES_* value for AdMob natives.
    public int adChoicesPosition;
    // 1: open ads are requested in landscape.
    public int openAdLandscape;
    // Colours ("#RRGGBB") of native ads, by slot position.
    public List<String> nativeBgColors;
    public List<String> nativeTextColors;
    // 1: natives get the adsplugin_native_bg background.
    public int nativeBackground;
    // Units that are never handed out.
    public List<String> blackList;
    public List<String> admobTestDevices;
    public List<String> facebookTestDevices;

    // Every key with its value, for the custom control values (AdAppHelper.getCustomCtrlValue).
    transient JsonObject values;

    /** Ids of one group; a slot's position is its group's index. */
    public static class UnitGroup {
        public List<String> ids = new ArrayList<>();
    }

    /** Size (dp) of an AdMob banner-native slot, paired with the unit by its index in its group. */
    public static class BannerSize {
        public int width;
        public int height;
    }

    /**
     * Loading and showing knobs. Times are in seconds and rates in percent. AdMobManager and
     * FacebookAdManager read some of the same settings under different names; both sets are here.
     */
    public static class AdControl {
        // Both managers
        public int bannerRefreshTimeout;
        public int bannerReloadDelay;
        public int roundInterval;
        public int requestTimeout;
        public int maxFailedRounds;

        // AdMobManager
        public int requestInterval;
        public int maxBannerCount;
        public int maxNativeCount;
        public int maxFullCount;
        public int maxVideoCount;
        public int maxRewardedInterstitialCount;
        public int clickLoadingRate;
        public int clickLoadingEnabled;
        public int nativeClickableRate;
        public int childDirected;

        // FacebookAdManager
        public int minRequestInterval;
        public int frequentLoadCooldown;
        public int maxBannerCache;
        public int maxVideoCache;
        public int maxFullCache;
        public int maxNativeCache;
        public double ecpmThreshold;
        public int coverMaskEnabled;
        public int coverMaskRate;
        public int loadingMode;
        public int loadingRate;
        public int clickLoadingMode;
        public int nativeClickRate;
        public int nativeClickMode;

        // Times a loaded native may be handed out, and how long (s) after its impression.
        public int nativeReusedCount;
        public int nativeIdSwitchTime;
    }

    /** 1 = on. The format switches turn automatic loading on for both networks. */
    public static class AdSwitches {
        public int metricPreload;
        public int banner;
        public int bannerNative;
        public int nativeBanner;
        public int nativeAd;
        public int full;
        public int nativeFull;
        public int video;
        public int rewardedInterstitial;
        public int openAd;
    }

    /** Placements whose full-screen ads are shown behind the loading screen. */
    public static class LoadingPolicyConfig {
        public int enabled;
        public List<String> placements;
    }

    /** Loading screen delays (ms) and its animation (gifStyle 1 or default). */
    public static class LoadingSettings {
        public int loadingDelay;
        public int gifStyle;
        public int clickLoadingDelay;
    }

    /** Facebook placements whose natives may get the ignore button. */
    public static class NativeIgnoreConfig {
        public int enabled;
        public List<NativeStyleEntry> entries;
    }

    public static class NativeStyleEntry {
        public String placementId;
        public int rate;
    }

    /** Limits of the update prompt (UpdatePrompt). */
    public static class UpdateConfig {
        public int updateId;
        public int enable;
        public int startHour;
        public int notificationDailyLimit;
        public int dialogDailyLimit;
        public long notificationIntervalSeconds;
        public long dialogIntervalSeconds;
        public long durationDays;
        public int notificationMaxShowCount;
        public int dialogMaxShowCount;
    }

    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .registerTypeAdapter(UnitGroup.class, (JsonDeserializer<UnitGroup>) (json, type, ctx) -> {
                UnitGroup group = new UnitGroup();
                for (JsonElement id : json.getAsJsonArray()) {
                    group.ids.add(id.getAsString());
                }
                return group;
            })
            .create();

    // Stored values are JSON where they parse strictly, else plain strings.
    private static final Gson STRICT = new GsonBuilder().setStrictness(Strictness.STRICT).create();

    /**
     * The default config overlaid with the stored values. If the overlaid config cannot be read,
     * the default alone is used.
     */
    static AdConfig load(Context context) {
        JsonObject values = readDefault(context);
        Map<String, ?> stored = context.getSharedPreferences("ourdefault_game_config", Context.MODE_PRIVATE).getAll();
        for (Map.Entry<String, ?> entry : stored.entrySet()) {
            if (entry.getValue() instanceof String && !TextUtils.isEmpty((String) entry.getValue())) {
                values.add(entry.getKey(), parseValue((String) entry.getValue()));
            }
        }
        try {
            return build(values);
        } catch (Exception e) {
            return build(readDefault(context));
        }
    }

    private static AdConfig build(JsonObject values) {
        AdConfig config = GSON.fromJson(values, AdConfig.class);
        config.values = values;
        return config;
    }

    private static JsonElement parseValue(String text) {
        try {
            return STRICT.fromJson(text, JsonElement.class);
        } catch (Exception e) {
            return new JsonPrimitive(text);
        }
    }

    private static JsonObject readDefault(Context context) {
        try (InputStream in = context.getResources().openRawResource(R.raw.adsplugin_default_config)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return JsonParser.parseString(new String(out.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("default config unreadable", e);
        }
    }
}
