package com.welvelio.adsplugin.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdSize;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.syvetia.blazers.Firebase;
import com.syvetia.blazers.MainActivity;
import com.welvelio.adsplugin.R;
import com.welvelio.adsplugin.ads.entity.AdConfigResult;
import com.welvelio.adsplugin.ads.entity.AdMetric;
import com.welvelio.adsplugin.ads.entity.AppWelcomeConfig;
import com.welvelio.adsplugin.ads.listener.AdStateListener;
import com.welvelio.adsplugin.ads.listener.LoadingFinishListener;
import com.welvelio.adsplugin.ads.listener.RewardedListener;
import com.welvelio.adsplugin.ads.listener.ShowFullAdCallback;
import com.welvelio.adsplugin.ads.update.UpdateScheduler;
import com.welvelio.adsplugin.utils.InstallReferrerHelper;
import com.welvelio.adsplugin.utils.PrefsUtils;
import com.welvelio.adsplugin.utils.ServiceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The plug-in's hub: owns the config, the AdMob and Facebook managers and the AdPicker, and serves
 * the game's ad calls, asking AdMob first and Facebook when AdMob has nothing ready. It is the
 * managers' AdStateListener; show results come back through it.
 */
public class AdAppHelper implements AdStateListener {
    private static final String TAG = "AdAppHelper";

    private static AdAppHelper instance;

    // Set from the config on every (re)load.
    public static int mAdMobAdChoicesPosition;
    public static boolean OPEN_AD_IS_LANDSCAPE;
    public static int[] NATIVE_BG_COLOR_LIST;
    public static int[] NATIVE_TEXT_COLOR_LIST;
    // Set by FacebookAdManager when a full ad is shown under the cover mask.
    public static boolean CoverMaskAd;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile AdConfig config;

    private AdMobManager adMobManager;
    private FacebookAdManager facebookAdManager;
    private AdPicker adPicker;

    private volatile Map<String, AdMetric> adUnitMetrics = new HashMap<>();
    private volatile ArrayList<AdMetric> adUnitMetricSort = new ArrayList<>();
    // Unit id -> whether its first load result has been reported.
    private final Map<String, Boolean> firstLoadAdStates = new HashMap<>();
    private String currentBannerId = "";
    private long lastNativeActiveTime;

    // Waiting for the interstitial / open ad it showed to close; opened tells whether it was seen.
    private ShowFullAdCallback fullAdCallback;
    private boolean fullAdOpened;
    private ShowFullAdCallback openAdCallback;
    private boolean openAdOpened;

    /**
     * The first call creates the helper from the context's application context and sets the
     * plug-in going; later calls return it, whatever context they pass (null included).
     */
    public static synchronized AdAppHelper getInstance(Context context) {
        if (instance == null) {
            // Assigned before init, because the managers' constructors call back into getInstance.
            instance = new AdAppHelper(context.getApplicationContext());
            instance.init();
        }
        return instance;
    }

    public static Context getContext() {
        return instance.context;
    }

    private AdAppHelper(Context context) {
        this.context = context;
        config = AdConfig.load(context);
        applyStaticValues();
    }

    private void init() {
        // is_newbie: true during the first run after install only.
        SharedPreferences prefs = context.getSharedPreferences("ad_app_helper", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("is_newbie", !prefs.contains("is_newbie")).apply();

        adMobManager = new AdMobManager(context);
        facebookAdManager = new FacebookAdManager(context);
        adPicker = new AdPicker(facebookAdManager, adMobManager);
        adMobManager.setStateListener(this);
        facebookAdManager.setAdStateListener(this);
        adMobManager.applyRequestConfiguration();
        facebookAdManager.addTestDevices();
        applyAdSwitches();
        adMobManager.start();
        facebookAdManager.markAppActive();
        loadAll();
        reloadAdMetrics();

        UpdateScheduler.start(context);
        new InstallReferrerHelper(context).fetchInstallReferrer();
    }

    private void applyStaticValues() {
        mAdMobAdChoicesPosition = config.adChoicesPosition;
        OPEN_AD_IS_LANDSCAPE = config.openAdLandscape == 1;
        NATIVE_BG_COLOR_LIST = parseColors(config.nativeBgColors);
        NATIVE_TEXT_COLOR_LIST = parseColors(config.nativeTextColors);
    }

    private static int[] parseColors(List<String> colors) {
        if (colors == null || colors.isEmpty()) {
            return null;
        }
        int[] list = new int[colors.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = Color.parseColor(colors.get(i));
        }
        return list;
    }

    /** Automatic loading of each format, in both managers, as the config's switches say. */
    private void applyAdSwitches() {
        AdConfig.AdSwitches s = config.adSwitches;
        adMobManager.setBannerAutoLoad(s.banner == 1);
        adMobManager.setBannerNativeAutoLoad(s.bannerNative == 1);
        adMobManager.setNativeBannerAutoLoad(s.nativeBanner == 1);
        adMobManager.setNativeAutoLoad(s.nativeAd == 1);
        adMobManager.setFullAutoLoad(s.full == 1);
        adMobManager.setNativeFullAutoLoad(s.nativeFull == 1);
        adMobManager.setVideoAutoLoad(s.video == 1);
        adMobManager.setRewardedInterstitialAutoLoad(s.rewardedInterstitial == 1);
        adMobManager.setOpenAutoLoad(s.openAd == 1);
        facebookAdManager.setBannerEnabled(s.banner == 1);
        facebookAdManager.setNativeBannerEnabled(s.nativeBanner == 1);
        facebookAdManager.setNativeEnabled(s.nativeAd == 1);
        facebookAdManager.setFullEnabled(s.full == 1);
        facebookAdManager.setNativeFullEnabled(s.nativeFull == 1);
        facebookAdManager.setVideoEnabled(s.video == 1);
    }

    /** One load step of every format; formats switched off return at once. */
    private void loadAll() {
        adMobManager.loadBanner();
        adMobManager.loadBannerNative();
        adMobManager.loadNativeBanner();
        adMobManager.loadNativeAd();
        adMobManager.loadFullAd();
        adMobManager.loadNativeFullAd();
        adMobManager.loadRewardedVideo();
        adMobManager.loadRewardedInterstitial();
        adMobManager.loadOpenAd();
        facebookAdManager.loadNextBanner();
        facebookAdManager.loadNextNativeBanner();
        facebookAdManager.loadNextNativeBannerSlot();
        facebookAdManager.loadNextNative();
        facebookAdManager.loadNextFull();
        facebookAdManager.loadNextNativeFull();
        facebookAdManager.loadNextVideo();
    }

    // The managers run on the main thread; ConfigUpdater calls in from its own.
    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public AdConfig getConfig() {
        return config;
    }

    /** Re-reads the config, then rebuilds the managers' slots from it. */
    public void reloadConfig() {
        config = AdConfig.load(context);
        applyStaticValues();
        runOnMain(() -> {
            applyAdSwitches();
            adMobManager.refreshAdSlots();
            facebookAdManager.reloadAdSlots();
        });
    }

    /** Lets formats that stopped after maxFailedRounds request again. */
    public void updateAdCountCtrl() {
        runOnMain(() -> {
            adMobManager.resetStateTimes();
            facebookAdManager.resetLoadCounters();
        });
    }

    /**
     * Reads the metrics ConfigUpdater stored ({"ret": 1, "adUnits": [{"adUnitId": ..., "ecpm": ...,
     * "priority": ...}, ...]}), keeps them by unit and ordered by priority (lowest first), and lets
     * the AdPicker preload the preferred units.
     */
    public void reloadAdMetrics() {
        String text = context.getSharedPreferences("ad_app_helper", Context.MODE_PRIVATE).getString("ad_unit_metrics", "");
        Map<String, AdMetric> byUnit = new HashMap<>();
        ArrayList<AdMetric> sorted = new ArrayList<>();
        try {
            AdConfigResult result = new Gson().fromJson(text, AdConfigResult.class);
            if (result != null && result.adUnits != null) {
                for (AdMetric metric : result.adUnits) {
                    byUnit.put(metric.adUnitId, metric);
                    sorted.add(metric);
                }
            }
        } catch (Exception e) {
            debugLog("ad_unit_metrics unreadable: " + e.getMessage());
        }
        Collections.sort(sorted, (a, b) -> Integer.compare(a.priority, b.priority));
        adUnitMetrics = byUnit;
        adUnitMetricSort = sorted;
        runOnMain(() -> adPicker.selectPreferredUnits());
    }

    public AdMetric getAdUnitMetrics(String adUnitId) {
        return adUnitMetrics.get(adUnitId);
    }

    public ArrayList<AdMetric> getAppAdUnitMetricSort() {
        return adUnitMetricSort;
    }

    // ---- banner

    public void loadNewBanner() {
        adMobManager.loadBanner();
        facebookAdManager.loadNextBanner();
    }

    public View getBanner() {
        View banner = adMobManager.getBannerView();
        if (banner == null) {
            banner = facebookAdManager.getBannerView();
        }
        return banner;
    }

    /** Height (dp) of the anchored adaptive banner for the current screen width. */
    public int getBannerHeightByCurrentOrientation() {
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, getScreenWidthByCurrentOrientation()).getHeight();
    }

    /** Screen width in dp in the current orientation. */
    public int getScreenWidthByCurrentOrientation() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (metrics.widthPixels / metrics.density);
    }

    // Reported when the banner on screen failed to refresh.
    public void addBanner() {
        logEvent("ADSDK_广告位", "刷新Banner失败", currentBannerId);
    }

    public String getCurrentBannerId() {
        return currentBannerId;
    }

    public void setCurrentBannerId(String currentBannerId) {
        this.currentBannerId = currentBannerId;
    }

    // ---- interstitial

    public void loadNewInterstitial() {
        adMobManager.loadFullAd();
        facebookAdManager.loadNextFull();
    }

    /**
     * callback.finish(true) once the shown ad has closed, finish(false) when its show failed, and
     * finish(false) at once when no interstitial is ready.
     */
    public void showFullAd(String where, ShowFullAdCallback callback) {
        if (adMobManager.isFullAdReady()) {
            fullAdCallback = callback;
            fullAdOpened = false;
            adMobManager.showFullAd(where);
        } else if (facebookAdManager.hasFullReady()) {
            fullAdCallback = callback;
            fullAdOpened = false;
            facebookAdManager.showFull(where);
        } else {
            callback.finish(false);
        }
    }

    // ---- rewarded video

    public void setRewardedListener(RewardedListener listener) {
        adMobManager.setVideoRewardListener(listener);
        facebookAdManager.setRewardedListener(listener);
    }

    public void loadNewRewardedVideoAd(int slot) {
        adMobManager.loadRewardedVideo();
        facebookAdManager.loadNextVideo();
    }

    /** slot is the config group (position). */
    public boolean isVideoReady(int slot) {
        return adMobManager.isRewardedVideoReadyAtPosition(slot) || facebookAdManager.hasVideoAtPosition(slot);
    }

    public void showVideoAd(Activity activity, String where) {
        if (adMobManager.isRewardedVideoReady()) {
            adMobManager.showRewardedVideo(activity, where);
        } else if (facebookAdManager.hasVideoReady()) {
            facebookAdManager.showVideo(where);
        }
    }

    // ---- rewarded interstitial (AdMob only)

    public void setRewardedInterstitialListener(RewardedListener listener) {
        adMobManager.setInterstitialRewardListener(listener);
    }

    public void loadNewRewardedInterstitialAd() {
        adMobManager.loadRewardedInterstitial();
    }

    public boolean isRewardedInterstitialAdLoaded() {
        return adMobManager.isRewardedInterstitialReady();
    }

    public void showRewardedInterstitial(Activity activity, String where) {
        adMobManager.showRewardedInterstitial(activity, where);
    }

    // ---- open ad (AdMob only)

    public void loadNewOpenAd() {
        adMobManager.loadOpenAd();
    }

    public boolean isOpenAdLoaded() {
        return adMobManager.isOpenAdReady();
    }

    /** Same results as showFullAd. */
    public void showOpenAd(Activity activity, String where, ShowFullAdCallback callback) {
        if (adMobManager.isOpenAdReady()) {
            openAdCallback = callback;
            openAdOpened = false;
            adMobManager.showOpenAd(activity, where);
        } else {
            callback.finish(false);
        }
    }

    // ---- resume

    public boolean allowResumeAd() {
        return config.resumeAd == 1;
    }

    public void onResume() {
        adMobManager.onResume();
        // Service starts deferred while in the background.
        ServiceUtils.startAllPendingIntents(context);
    }

    // ---- config values

    /** The config's value of key as text, or def when the key is absent or empty. */
    public String getCustomCtrlValue(String key, String def) {
        JsonElement value = config.values.get(key);
        if (value == null || value.isJsonNull()) {
            return def;
        }
        String text = value.isJsonPrimitive() ? value.getAsString() : value.toString();
        return TextUtils.isEmpty(text) ? def : text;
    }

    public boolean inBlackList(String unitId) {
        return config.blackList.contains(unitId);
    }

    public int getNativeReusedCount(String unitId) {
        return config.adControl.nativeReusedCount;
    }

    /** In ms. */
    public int getNativeIdSwitchTime(String unitId) {
        return config.adControl.nativeIdSwitchTime * 1000;
    }

    /** -1 when natives keep their layout's background. */
    public int getNativeBackgroundResourceId() {
        return config.nativeBackground == 1 ? R.drawable.adsplugin_native_bg : -1;
    }

    public void setLastNativeActiveTime() {
        lastNativeActiveTime = System.currentTimeMillis();
    }

    public static ArrayList<String> getTestDeviceIdList(AdNetwork network) {
        return new ArrayList<>(network == AdNetwork.AdMob ? instance.config.admobTestDevices : instance.config.facebookTestDevices);
    }

    // Nothing marks a quit: MainActivity.quitSelf ends the process at once.
    public boolean isAppQuit() {
        return false;
    }

    // ---- test mode (TestAdConfig)

    public void setTestMode(boolean testMode) {
        TestAdConfig.setTestMode(context, testMode);
    }

    /** Overrides one config key while in test mode. */
    public void setLocalTestConfig(String key, String value) {
        TestAdConfig.overrideAdUnit(context, key, value);
    }

    /** In test mode the overrides go into the config, otherwise the originals are put back. */
    public void loadTestConfig() {
        TestAdConfig.restoreAdConfig(context);
    }

    // ---- first load report

    public void setFirstLoadAdStates(String unitId) {
        if (!firstLoadAdStates.containsKey(unitId)) {
            firstLoadAdStates.put(unitId, false);
        }
    }

    /** Logs the first load result of each registered unit once. */
    public void uploadFirstLoadAdStates(String unitId, boolean success) {
        if (Boolean.FALSE.equals(firstLoadAdStates.get(unitId))) {
            firstLoadAdStates.put(unitId, true);
            logEvent("ADSDK_广告位_首次加载", success ? "成功" : "失败", unitId);
        }
    }

    // ---- loading screen, welcome screen, analytics

    public LoadingFinishListener getFacebookLoadingListener() {
        return facebookAdManager.getFinishListener();
    }

    public void setFacebookLoadingListener(LoadingFinishListener listener) {
        facebookAdManager.setFinishListener(listener);
    }

    public AppWelcomeConfig getTermConfig() {
        Resources res = context.getResources();
        AppWelcomeConfig welcome = new AppWelcomeConfig();
        welcome.startBtnBg = R.drawable.adsplugin_start_btn_bg;
        welcome.startBtnColor = context.getColor(R.color.adsplugin_welcome_start_text);
        welcome.backGroundColor = context.getColor(R.color.adsplugin_welcome_bg);
        welcome.titleColor = context.getColor(R.color.adsplugin_welcome_title);
        welcome.subTitleColor = context.getColor(R.color.adsplugin_welcome_subtitle);
        welcome.textLinkColor = context.getColor(R.color.adsplugin_welcome_link);
        welcome.checkOffColor = context.getColor(R.color.adsplugin_welcome_check_off);
        welcome.appIcon = R.drawable.adsplugin_welcome_logo;
        welcome.appName = res.getString(R.string.adsplugin_welcome_app_name);
        welcome.appDesc = res.getString(R.string.adsplugin_welcome_app_desc);
        welcome.termText = Html.fromHtml(res.getString(R.string.adsplugin_welcome_term_text), Html.FROM_HTML_MODE_LEGACY);
        welcome.termLink = Html.fromHtml(res.getString(R.string.adsplugin_welcome_term_link), Html.FROM_HTML_MODE_LEGACY);
        welcome.privacyLink = Html.fromHtml(res.getString(R.string.adsplugin_welcome_privacy_link), Html.FROM_HTML_MODE_LEGACY);
        welcome.mainIntent = new Intent(context, MainActivity.class);
        welcome.backPressKill = res.getBoolean(R.bool.adsplugin_welcome_back_press_kill);
        return welcome;
    }

    public Firebase getFireBase() {
        return Firebase.getInstance(context);
    }

    public void logEvent(String category, String action, String label) {
        getFireBase().logEvent(category, action, label);
    }

    public void debugLog(String msg) {
        Log.d(TAG, msg);
    }

    // ---- AdStateListener: both managers report here

    @Override
    public void onAdRequest(AdType type, String unitId) {
    }

    @Override
    public void onAdLoaded(AdType type, int position) {
    }

    @Override
    public void onAdLoaded(AdType type, String unitId) {
    }

    @Override
    public void onAdLoadFailed(AdType type, int position, String reason) {
    }

    @Override
    public void onAdLoadFailed(AdType type, String unitId, String reason) {
    }

    @Override
    public void onAdClick(AdType type, int position) {
    }

    @Override
    public void onAdOpen(AdType type, int position) {
        onOpened(type);
    }

    @Override
    public void onAdOpen(AdType type, int position, String placement) {
        onOpened(type);
    }

    private void onOpened(AdType type) {
        switch (type) {
            case AdMobFull:
            case FacebookFull:
                fullAdOpened = true;
                break;
            case AdMobOpenAd:
                openAdOpened = true;
                break;
        }
        switch (type) {
            case AdMobFull:
            case AdMobNativeFull:
            case AdMobVideo:
            case AdMobRewardedInterstitialAd:
            case AdMobOpenAd:
            case FacebookFull:
            case FacebookNativeFull:
            case FacebookVideo:
                PrefsUtils.incrementTotalFullAdCount();
                break;
        }
    }

    /** Resolves the callback of the showFullAd / showOpenAd call whose ad this is. */
    @Override
    public void onAdClosed(AdType type, int position) {
        if ((type == AdType.AdMobFull || type == AdType.FacebookFull) && fullAdCallback != null) {
            ShowFullAdCallback callback = fullAdCallback;
            fullAdCallback = null;
            callback.finish(fullAdOpened);
        } else if (type == AdType.AdMobOpenAd && openAdCallback != null) {
            ShowFullAdCallback callback = openAdCallback;
            openAdCallback = null;
            callback.finish(openAdOpened);
        }
    }
}
