/*
 * Keeps one list of slots per ad format, each slot tied to a placement id from the config with a
 * group position and an index inside that group, and loads, caches, binds and shows ads from those
 * slots through the ad SDK. Each loadNext* method walks its list from the cursor in a shared
 * AdLoadState and starts at most one request at a time. The SDK listener callbacks then move or
 * reset that cursor, change the cached count and post the next load on the main-thread handler.
 * The show and get methods take the first slot in list order that matches and passes its readiness
 * checks. Load-too-frequently errors are saved in SharedPreferences as JSON records that act as a
 * cooldown per placement, and the loadNext* methods do nothing until markAppActive and the
 * matching set*Enabled call have run.
 */
package com.welvelio.adsplugin.ads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvelio.adsplugin.R;
import com.welvelio.adsplugin.ads.activity.FacebookAdActivity;
import com.welvelio.adsplugin.ads.activity.LoadingActivity;
import com.welvelio.adsplugin.ads.entity.AdMetric;
import com.welvelio.adsplugin.ads.entity.AdStatusInfo;
import com.welvelio.adsplugin.ads.listener.AdStateListener;
import com.welvelio.adsplugin.ads.listener.LoadingFinishListener;
import com.welvelio.adsplugin.ads.listener.RewardedListener;
import com.welvelio.adsplugin.utils.AdLog;
import com.welvelio.adsplugin.utils.DateUtils;
import com.welvelio.adsplugin.views.AdContainerView;
import com.welvelio.adsplugin.views.MarqueeTextView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

// Facebook 广告的加载、展示与自动刷新管理器。
public class FacebookAdManager {

    /**
     * Used to build every SDK ad and view, for the AdAppHelper lookups and for startActivity;
     * intents carry FLAG_ACTIVITY_NEW_TASK, so a context that is not an activity can still launch
     * screens.
     */
    private Context context;
    /**
     * Set by showFullSlot when it opens the loading screen and holds the deferred interstitial
     * show; getFinishListener hands it to whatever calls onFinished.
     */
    private LoadingFinishListener finishListener;
    /**
     * Receives load, fail, open, click and close events for every format; each call site checks it
     * for null, so leaving it unset only drops the notifications.
     */
    private AdStateListener adStateListener;
    /**
     * Gets onReward when a rewarded video completes and onRewardCancel when a video closes before
     * completion; when null, both are skipped.
     */
    private RewardedListener rewardedListener;
    /**
     * Built at the end of the constructor on the main looper; callbacks post the next loadNext*
     * call through it, so the follow-up runs as its own main-thread message instead of inside the
     * SDK callback.
     */
    private Handler mainHandler;

    /**
     * Stays false until markAppActive runs; every loadNext* and both preload methods return at
     * once while it is false.
     */
    private boolean appActive = false;
    /**
     * These flags default to false and change only through the setters below;
     * loadNextNativeBannerSlot also reads nativeBannerEnabled, so one flag gates both native
     * banner lists.
     */
    private boolean bannerEnabled;
    private boolean videoEnabled;
    private boolean fullEnabled;
    private boolean nativeFullEnabled;
    private boolean nativeEnabled;
    private boolean nativeBannerEnabled;

    /**
     * bannerSlots, fullSlots and videoSlots start null and stay null if the constructor throws
     * before assigning them, which is why the accessors check them for null.
     */
    private ArrayList<BannerSlot> bannerSlots;
    private ArrayList<FullSlot> fullSlots;
    private ArrayList<VideoSlot> videoSlots;
    /**
     * nativeBannerAds holds NativeSlot entries built on NativeAd and shown at 50dp, while
     * nativeBannerSlots holds NativeBannerSlot entries built on NativeBannerAd; the two are filled
     * from different config group lists.
     */
    private ArrayList<NativeSlot> nativeAds = new ArrayList<>();
    private ArrayList<NativeSlot> nativeFullAds = new ArrayList<>();
    private ArrayList<NativeSlot> nativeBannerAds = new ArrayList<>();
    private ArrayList<NativeBannerSlot> nativeBannerSlots = new ArrayList<>();

    /**
     * One AdLoadState per list. index is the round cursor, requesting and requestTime track the
     * single request in flight, size counts cached ads against the cache cap, failures counts
     * rounds that ended without a success, and lastRoundTime is when the last slot of a round was
     * requested.
     */
    private AdLoadState bannerState;
    private AdLoadState videoState;
    private AdLoadState fullState;
    /**
     * -1 means no interstitial has been requested yet; loadFullSlot sets it once to the first
     * request time and never changes it after that.
     */
    private long firstFullLoadTime = -1;
    /**
     * Show labels shared by all full or all video slots. The show methods set them just before
     * show(), and the open, impression and click callbacks read them for event labels, so the
     * value always belongs to the latest show call.
     */
    private String fullShowPosition = "";
    private String videoShowPosition = "";
    private AdLoadState nativeFullState;
    private AdLoadState nativeState;
    private AdLoadState nativeBannerState;
    private AdLoadState nativeBannerSlotState;
    /**
     * Only the requesting flag of these two is used. A preload request sets it and that request's
     * callback clears it, and while it is set a second preload is refused.
     */
    private AdLoadState fullPreloadState;
    private AdLoadState nativePreloadState;

    /**
     * Keyed by placement id, each map holds the time of the last request for the
     * minRequestInterval check. The native, native full and native banner loaders all write
     * nativeLastLoadTimes, so an id used in two of those lists is throttled across both;
     * nativeBannerLastLoadTimes serves only nativeBannerSlots.
     */
    Map<String, Long> fullLastLoadTimes = new HashMap<>();
    Map<String, Long> videoLastLoadTimes = new HashMap<>();
    Map<String, Long> nativeLastLoadTimes = new HashMap<>();
    Map<String, Long> nativeBannerLastLoadTimes = new HashMap<>();
    Map<String, Long> bannerLastLoadTimes = new HashMap<>();

    /**
     * Private "fb_sp" preferences; the load-too-frequently records are stored there as one JSON
     * string under the key "fb_load_too_frequently".
     */
    private SharedPreferences prefs;
    private Gson gson;
    /**
     * Replaced in the constructor by the saved list; recordLoadFailure appends to it, so the list
     * must stay mutable.
     */
    private List<LoadRecord> loadRecords = new ArrayList<>();

    public void addTestDevices() {
        // Clearing first makes repeated calls replace the SDK's test device list instead of adding
        // to it.
        ArrayList<String> list = AdAppHelper.getTestDeviceIdList(AdNetwork.Facebook);
        AdSettings.clearTestDevices();
        AdSettings.addTestDevices(list);
    }

    // 字段名即持久化 JSON 中的键名。
    private class LoadRecord {
        /**
         * recordLoadFailure fills a with the placement id, b with the ad type and c with the
         * failure time in milliseconds; getLastFailureTime matches on a and on the type number of
         * b and returns c.
         */
        String a;
        AdType b;
        long c;
    }

    // 初始化本地状态并创建各类型广告位槽位。
    public FacebookAdManager(Context context) {
        // The order matters: prefs and gson must exist before loadRecordsFromPrefs reads the saved
        // failure records, and every state object must exist before any loader or callback touches
        // it.
        this.context = context;
        prefs = context.getSharedPreferences("fb_sp", Context.MODE_PRIVATE);
        gson = new Gson();
        loadRecords = loadRecordsFromPrefs();

        fullState = new AdLoadState();
        nativeState = new AdLoadState();
        videoState = new AdLoadState();
        bannerState = new AdLoadState();
        nativeBannerState = new AdLoadState();
        nativeFullState = new AdLoadState();
        nativeBannerSlotState = new AdLoadState();
        fullPreloadState = new AdLoadState();
        nativePreloadState = new AdLoadState();

        AdLog.logAdMessage("步骤2.2.1.1：Ad对象初始化-FB-new对象-开始");

        // Each config group becomes slots in config order, with position set to the group number
        // and index to the place inside the group, so groups [[A,B],[C]] give A(0,0), B(0,1) and
        // C(1,0). An exception stops the building at that point: lists not yet assigned keep their
        // start value, which is null for banner, full and video and empty for the native lists.
        try {
            AdConfig adConfig = AdAppHelper.getInstance(context).getConfig();
            int i, index;
            ArrayList<BannerSlot> bannerList = new ArrayList<>();
            AdLog.logAdMessage("步骤2.2.1.1.1：Ad对象初始化-FB-new对象-banner-开始");
            for (i = 0; i < adConfig.bannerGroups.size(); i++) {
                index = 0;
                // setFirstLoadAdStates runs once per id. An id listed twice yields two slots that
                // share one entry in the last-load map, so the second is held back by
                // minRequestInterval after the first is requested.
                for (String id : adConfig.bannerGroups.get(i).ids) {
                    BannerSlot slot = new BannerSlot();
                    AdAppHelper.getInstance(context).setFirstLoadAdStates(id);
                    slot.placementId = id;
                    slot.position = i;
                    slot.index = index;
                    bannerList.add(slot);
                    index += 1;
                }
            }
            bannerSlots = bannerList;
            AdLog.logAdMessage("步骤2.2.1.1.1：Ad对象初始化-FB-new对象-banner-结束");

            ArrayList<FullSlot> fullList = new ArrayList<>();
            AdLog.logAdMessage("步骤2.2.1.1.2：Ad对象初始化-FB-new对象-全屏-开始");
            for (i = 0; i < adConfig.fullGroups.size(); i++) {
                index = 0;
                for (String id : adConfig.fullGroups.get(i).ids) {
                    FullSlot slot = new FullSlot();
                    AdAppHelper.getInstance(context).setFirstLoadAdStates(id);
                    slot.placementId = id;
                    slot.position = i;
                    slot.index = index;
                    fullList.add(slot);
                    index += 1;
                }
            }
            fullSlots = fullList;
            AdLog.logAdMessage("步骤2.2.1.1.2：Ad对象初始化-FB-new对象-全屏-结束");

            ArrayList<NativeSlot> nativeList = new ArrayList<>();
            AdLog.logAdMessage("步骤2.2.1.1.3：Ad对象初始化-FB-new对象-native-开始");
            for (i = 0; i < adConfig.nativeGroups.size(); i++) {
                index = 0;
                for (String id : adConfig.nativeGroups.get(i).ids) {
                    NativeSlot slot = new NativeSlot();
                    AdAppHelper.getInstance(context).setFirstLoadAdStates(id);
                    slot.placementId = id;
                    slot.position = i;
                    slot.index = index;
                    nativeList.add(slot);
                    index += 1;
                }
            }
            nativeAds = nativeList;
            AdLog.logAdMessage("步骤2.2.1.1.3：Ad对象初始化-FB-new对象-native-结束");

            ArrayList<NativeSlot> nativeFullList = new ArrayList<>();
            AdLog.logAdMessage("步骤2.2.1.1.4：Ad对象初始化-FB-new对象-native全屏-开始");
            for (i = 0; i < adConfig.nativeFullGroups.size(); i++) {
                index = 0;
                for (String id : adConfig.nativeFullGroups.get(i).ids) {
                    NativeSlot slot = new NativeSlot();
                    AdAppHelper.getInstance(context).setFirstLoadAdStates(id);
                    slot.placementId = id;
                    slot.position = i;
                    slot.index = index;
                    nativeFullList.add(slot);
                    index += 1;
                }
            }
            nativeFullAds = nativeFullList;
            AdLog.logAdMessage("步骤2.2.1.1.4：Ad对象初始化-FB-new对象-native全屏-结束");

            ArrayList<VideoSlot> videoList = new ArrayList<>();
            AdLog.logAdMessage("步骤2.2.1.1.5：Ad对象初始化-FB-new对象-video-开始");
            for (i = 0; i < adConfig.videoGroups.size(); i++) {
                index = 0;
                for (String id : adConfig.videoGroups.get(i).ids) {
                    VideoSlot slot = new VideoSlot();
                    AdAppHelper.getInstance(context).setFirstLoadAdStates(id);
                    slot.placementId = id;
                    slot.position = i;
                    slot.index = index;
                    videoList.add(slot);
                    index += 1;
                }
            }
            videoSlots = videoList;

            ArrayList<NativeSlot> nativeBannerList = new ArrayList<>();
            AdLog.logAdMessage("步骤2.2.1.1.5：Ad对象初始化-FB-new对象-native banner-开始");
            for (i = 0; i < adConfig.nativeBannerGroups.size(); i++) {
                index = 0;
                for (String id : adConfig.nativeBannerGroups.get(i).ids) {
                    NativeSlot slot = new NativeSlot();
                    AdAppHelper.getInstance(context).setFirstLoadAdStates(id);
                    slot.placementId = id;
                    slot.position = i;
                    slot.index = index;
                    nativeBannerList.add(slot);
                    index += 1;
                }
            }
            nativeBannerAds = nativeBannerList;

            // Native banner slots come from nativeBannerAdGroups, a separate config list from the
            // nativeBannerGroups used just above.
            ArrayList<NativeBannerSlot> nativeBannerSlotList = new ArrayList<>();
            AdLog.logAdMessage("步骤2.2.1.1.5：Ad对象初始化-FB-new对象-native banner-开始");
            for (i = 0; i < adConfig.nativeBannerAdGroups.size(); i++) {
                index = 0;
                for (String id : adConfig.nativeBannerAdGroups.get(i).ids) {
                    NativeBannerSlot nativeBannerSlot = new NativeBannerSlot();
                    AdAppHelper.getInstance(context).setFirstLoadAdStates(id);
                    nativeBannerSlot.placementId = id;
                    nativeBannerSlot.position = i;
                    nativeBannerSlot.index = index;
                    nativeBannerSlotList.add(nativeBannerSlot);
                    index += 1;
                }
            }
            nativeBannerSlots = nativeBannerSlotList;
            AdLog.logAdMessage("步骤2.2.1.1.5：Ad对象初始化-FB-new对象-video-结束");
        } catch (Exception e) {
            AdLog.logAdMessage("步骤2.2.1.1：Ad对象初始化-FB-new对象-识别原因(" + e.getMessage() + ")");
        }
        // Created after the try, so the handler exists even when building the slots threw.
        mainHandler = new Handler(Looper.getMainLooper());
        AdLog.logAdMessage("步骤2.2.1.1：Ad对象初始化-FB-new对象-结束");
    }
    // 标记可以开始自动加载广告。
    public void markAppActive() {
        // Only sets the flag and starts no load; the next loadNext* or preload call goes ahead.
        appActive = true;
    }

    // 找到该视图对应的 Banner 槽位后，Banner 缓存数量减一。
    public void onBannerDetached(AdType adType, View adView) {
        // Views are compared by reference with each slot's AdView, and only the first match
        // counts.
        if (adType == null || adView == null) {
            return;
        }
        if (adType != AdType.FacebookBanner || bannerSlots == null) {
            return;
        }
        for (BannerSlot slot : bannerSlots) {
            if (slot.adView == adView) {
                // Lowers the count once per matching call. loadNextBanner and isCacheFull compare
                // this count with maxBannerCache, so lowering it lets another banner be requested.
                bannerState.size -= 1;
                break;
            }
        }
    }
    // 按广告类型和视图销毁对应广告并重置槽位状态。
    public void destroyBanner(AdType adType, View adView) {
        if (adType == null || adView == null) {
            return;
        }
        if (adType != AdType.FacebookBanner || bannerSlots == null) {
            return;
        }
        for (BannerSlot slot : bannerSlots) {
            if (slot.adView == adView) {
                // The slot keeps its adView reference; loadBannerSlot builds a new AdView only
                // when the field is null or reports itself invalidated.
                slot.adView.destroy();
                slot.loaded = false;
                break;
            }
        }
    }
    // 根据广告类型和视图反查 placement id。
    public String getPlacementIdForView(AdType adType, View adView) {
        // Matching is by reference. Banners compare the AdView, and native banners compare the
        // container, first in nativeBannerSlots and then in nativeBannerAds. Any other type, or no
        // match, gives an empty string.
        if (adType == null || adView == null) {
            return "";
        }
        if (adType == AdType.FacebookBanner) {
            if (bannerSlots != null) {
                for (BannerSlot slot : bannerSlots) {
                    if (slot.adView == adView) {
                        return slot.adView.getPlacementId();
                    }
                }
            }
        } else if (adType == AdType.FacebookNativeBanner) {
            if (nativeBannerSlots != null) {
                for (NativeBannerSlot slot : nativeBannerSlots) {
                    if (slot.container == adView) {
                        return slot.container.getNativeId();
                    }
                }
            }
            if (nativeBannerAds != null) {
                for (NativeSlot slot : nativeBannerAds) {
                    if (slot.container == adView) {
                        return slot.container.getNativeId();
                    }
                }
            }
        }
        return "";
    }
    // 展示中的 Banner 超过刷新时限仍无回调时，重置槽位并请求下一个。
    public void refreshBanners(AdType adType, View adView) {
        if (adType == null || adView == null) {
            return;
        }
        if (adType != AdType.FacebookBanner || bannerSlots == null) {
            return;
        }
        for (BannerSlot slot : bannerSlots) {
            if (slot.adView == adView) {
                AdConfig config = AdAppHelper.getInstance(context).getConfig();
                // refreshTime starts at 0 for a new slot, so the first check always passes.
                // Otherwise, with bannerRefreshTimeout 60, a slot refreshed 70 s ago is reset and
                // one refreshed 50 s ago is left alone. The loop does not stop at the first match.
                if (Math.abs(System.currentTimeMillis() - slot.refreshTime) > config.adControl.bannerRefreshTimeout * 1000) {
                    AdAppHelper.getInstance(context).debugLog("Banner: Banner自动刷新没回调");
                    // Resetting refreshTime restarts the timeout, so the same view is not reset
                    // again before another full timeout passes.
                    slot.refreshTime = System.currentTimeMillis();
                    slot.loaded = false;
                    slot.requesting = false;
                    AdAppHelper.getInstance(context).addBanner();
                    // Moves the round cursor the same way the error callback does. While slots
                    // remain, the next request is posted; once the cursor passes the end, the
                    // round counts as failed toward maxFailedRounds.
                    bannerState.index += 1;
                    if (bannerState.index < bannerSlots.size()) {
                        AdAppHelper.getInstance(context).debugLog("FacebookBanner请求失败，请求下一个");
                        mainHandler.post(() -> requestNextBanner());
                    } else {
                        bannerState.failures += 1;
                        AdAppHelper.getInstance(context).debugLog("FacebookBanner请求一轮结束");
                    }
                }
            }
        }
    }

    private void requestNextBanner() {
        // Thin wrapper posted by refreshBanners; all gating happens in loadNextBanner.
        loadNextBanner();
    }
    // 按当前配置重建各类型广告槽位，每种类型保留一个已加载的广告继续复用。
    public void reloadAdSlots() {
        // At most one loaded, still valid slot per list survives and is placed first. A fresh slot
        // is then made for every configured id, skipping any with the same placement id, position
        // and index as the kept slot, so keeping B(0,1) with config [[A,B]] gives [B(0,1),
        // A(0,0)]. Banner slots are not rebuilt, and no cursor or count in AdLoadState is reset.
        // The empty catch leaves any lists already replaced in place and the rest as they were.
        try {
            AdConfig adConfig = AdAppHelper.getInstance(context).getConfig();
            int i, index;
            ArrayList<FullSlot> fullList = new ArrayList<>();
            for (FullSlot slot : fullSlots) {
                if (slot.loaded && slot.interstitialAd != null && !slot.interstitialAd.isAdInvalidated()) {
                    AdAppHelper.getInstance(context).debugLog("Reuse Full Ad, position=" + slot.position + ", index=" + slot.index + ", id=" + slot.placementId);
                    fullList.add(slot);
                    break;
                }
            }
            for (i = 0; i < adConfig.fullGroups.size(); i++) {
                index = 0;
                for (String id : adConfig.fullGroups.get(i).ids) {
                    FullSlot slot = new FullSlot();
                    AdAppHelper.getInstance(context).setFirstLoadAdStates(id);
                    slot.placementId = id;
                    slot.position = i;
                    slot.index = index++;
                    boolean exists = false;
                    for (FullSlot newSlot : fullList) {
                        if (newSlot.placementId.equals(slot.placementId) && newSlot.position == slot.position && newSlot.index == slot.index) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        fullList.add(slot);
                    }
                }
            }
            // A dropped slot may still have a request in flight; its onAdLoaded appends it to the
            // current list through the indexOf check, so that ad is still offered.
            fullSlots = fullList;

            ArrayList<NativeSlot> nativeList = new ArrayList<>();
            for (NativeSlot slot : nativeAds) {
                if (!slot.loaded || slot.nativeAd == null || slot.nativeAd.isAdInvalidated()) continue;
                AdAppHelper.getInstance(context).debugLog("Reuse Native Ad, position=" + slot.position + ", index=" + slot.index + ", id=" + slot.placementId);
                nativeList.add(slot);
                break;
            }
            for (i = 0; i < adConfig.nativeGroups.size(); i++) {
                index = 0;
                for (String id : adConfig.nativeGroups.get(i).ids) {
                    NativeSlot slot = new NativeSlot();
                    AdAppHelper.getInstance(context).setFirstLoadAdStates(id);
                    slot.placementId = id;
                    slot.position = i;
                    slot.index = index++;
                    boolean exists = false;
                    for (NativeSlot newSlot : nativeList) {
                        if (newSlot.placementId.equals(slot.placementId) && newSlot.position == slot.position && newSlot.index == slot.index) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        nativeList.add(slot);
                    }
                }
            }
            nativeAds = nativeList;

            nativeList = new ArrayList<>();
            for (NativeSlot slot : nativeFullAds) {
                if (!slot.loaded || slot.nativeAd == null || slot.nativeAd.isAdInvalidated()) continue;
                nativeList.add(slot);
                break;
            }
            for (i = 0; i < adConfig.nativeFullGroups.size(); i++) {
                index = 0;
                for (String id : adConfig.nativeFullGroups.get(i).ids) {
                    NativeSlot slot = new NativeSlot();
                    AdAppHelper.getInstance(context).setFirstLoadAdStates(id);
                    slot.placementId = id;
                    slot.position = i;
                    slot.index = index++;
                    boolean exists = false;
                    for (NativeSlot newSlot : nativeList) {
                        if (newSlot.placementId.equals(slot.placementId) && newSlot.position == slot.position && newSlot.index == slot.index) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        nativeList.add(slot);
                    }
                }
            }
            nativeFullAds = nativeList;

            ArrayList<VideoSlot> videoList = new ArrayList<>();
            for (VideoSlot slot : videoSlots) {
                // loaded is only set by this slot's load callback, which runs after
                // rewardedVideoAd was created, so a loaded slot always has its ad set here.
                if (!slot.loaded || slot.rewardedVideoAd.isAdInvalidated()) continue;
                videoList.add(slot);
                break;
            }
            for (i = 0; i < adConfig.videoGroups.size(); i++) {
                index = 0;
                for (String id : adConfig.videoGroups.get(i).ids) {
                    VideoSlot slot = new VideoSlot();
                    AdAppHelper.getInstance(context).setFirstLoadAdStates(id);
                    slot.placementId = id;
                    slot.position = i;
                    slot.index = index++;
                    boolean exists = false;
                    for (VideoSlot newSlot : videoList) {
                        if (newSlot.placementId.equals(slot.placementId) && newSlot.position == slot.position && newSlot.index == slot.index) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        videoList.add(slot);
                    }
                }
            }
            videoSlots = videoList;

            nativeList = new ArrayList<>();
            for (NativeSlot slot : nativeBannerAds) {
                if (slot.loaded && slot.nativeAd != null && !slot.nativeAd.isAdInvalidated()) {
                    nativeList.add(slot);
                    break;
                }
            }
            for (i = 0; i < adConfig.nativeBannerGroups.size(); i++) {
                index = 0;
                for (String id : adConfig.nativeBannerGroups.get(i).ids) {
                    NativeSlot slot = new NativeSlot();
                    AdAppHelper.getInstance(context).setFirstLoadAdStates(id);
                    slot.placementId = id;
                    slot.position = i;
                    slot.index = index++;
                    boolean exists = false;
                    for (NativeSlot newSlot : nativeList) {
                        if (newSlot.placementId.equals(slot.placementId) && newSlot.position == slot.position && newSlot.index == slot.index) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        nativeList.add(slot);
                    }
                }
            }
            nativeBannerAds = nativeList;

            ArrayList<NativeBannerSlot> nativeBannerSlotList = new ArrayList<>();
            for (NativeBannerSlot slot : nativeBannerSlots) {
                if (slot.loaded && slot.nativeBannerAd != null && !slot.nativeBannerAd.isAdInvalidated()) {
                    nativeBannerSlotList.add(slot);
                    break;
                }
            }
            for (i = 0; i < adConfig.nativeBannerAdGroups.size(); i++) {
                index = 0;
                for (String id : adConfig.nativeBannerAdGroups.get(i).ids) {
                    NativeBannerSlot slot = new NativeBannerSlot();
                    AdAppHelper.getInstance(context).setFirstLoadAdStates(id);
                    slot.placementId = id;
                    slot.position = i;
                    slot.index = index++;
                    boolean exists = false;
                    for (NativeBannerSlot newSlot : nativeBannerSlotList) {
                        if (newSlot.placementId.equals(slot.placementId) && newSlot.position == slot.position && newSlot.index == slot.index) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        nativeBannerSlotList.add(slot);
                    }
                }
            }
            nativeBannerSlots = nativeBannerSlotList;

            // Expired failure records are dropped after each rebuild; this is the only caller of
            // pruneLoadRecords.
            pruneLoadRecords();
        } catch (Exception e) {}
    }

    // 清零各类型的失败轮数。
    public void resetLoadCounters() {
        // Only the failed-round counts are cleared, which lifts the maxFailedRounds stop in every
        // loadNext*; cursors, cache sizes and the preload flags are left as they are.
        fullState.failures = 0;
        videoState.failures = 0;
        bannerState.failures = 0;
        nativeState.failures = 0;
        nativeFullState.failures = 0;
        nativeBannerState.failures = 0;
        nativeBannerSlotState.failures = 0;
    }

    /**
     * Returns the listener last set by setFinishListener or by showFullSlot, or null if neither
     * has run.
     */
    public LoadingFinishListener getFinishListener() {
        return finishListener;
    }

    public void setFinishListener(LoadingFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    // 以下 set*Enabled 方法会决定对应广告链路是否允许自动轮询加载。
    public void setAdStateListener(AdStateListener adStateListener) {
        this.adStateListener = adStateListener;
    }

    public void setRewardedListener(RewardedListener rewardedListener) {
        this.rewardedListener = rewardedListener;
    }

    /**
     * Setting a flag does not start loading by itself; the next loadNext* call for that format
     * reads it.
     */
    public void setBannerEnabled(boolean bannerEnabled) {
        this.bannerEnabled = bannerEnabled;
    }

    public void setNativeEnabled(boolean nativeEnabled) {
        this.nativeEnabled = nativeEnabled;
    }

    public void setFullEnabled(boolean fullEnabled) {
        this.fullEnabled = fullEnabled;
    }

    public void setNativeFullEnabled(boolean nativeFullEnabled) {
        this.nativeFullEnabled = nativeFullEnabled;
    }

    public void setNativeBannerEnabled(boolean nativeBannerEnabled) {
        this.nativeBannerEnabled = nativeBannerEnabled;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    // 任一槽位可用即可拿出可展示的 Banner。
    public boolean isBannerReady() {
        // Each slot is checked through the private overload, so blacklisted ids never count as
        // ready.
        if (bannerSlots == null) {
            return false;
        }
        for (int i = 0; i < bannerSlots.size(); i++) {
            if (isBannerReady(bannerSlots.get(i))) {
                return true;
            }
        }
        return false;
    }
    // 查询指定位置和索引的 banner 是否已经加载完成。
    public boolean hasBannerAt(int position, int index) {
        // Position and index are the config group number and the place inside that group, as set
        // when the slots were built.
        if (bannerSlots == null) {
            return false;
        }
        for (int i = 0; i < bannerSlots.size(); i++) {
            BannerSlot slot = bannerSlots.get(i);
            if (slot.position == position && slot.index == index && isBannerReady(slot)) {
                return true;
            }
        }
        return false;
    }
    // 判断单个 Banner 槽位是否满足「已加载/有效」。
    private boolean isBannerReady(BannerSlot slot) {
        if (slot == null) {
            return false;
        }
        // The blacklist is checked before the load state, so a blacklisted id reports not ready
        // even when its ad is loaded.
        if (AdAppHelper.getInstance(context).inBlackList(slot.placementId)) {
            return false;
        }
        return slot.loaded && slot.adView != null && !slot.adView.isAdInvalidated();
    }

    public boolean hasNativeBannerReady() {
        // A slot counts only when it is loaded and valid and canShowNative still allows it, so a
        // clicked native banner is never offered.
        if (nativeBannerAds == null || nativeBannerAds.size() == 0) {
            return false;
        }
        for (int i = 0; i < nativeBannerAds.size(); i++) {
            NativeSlot slot = nativeBannerAds.get(i);
            if (isNativeReady(slot) && canShowNative(slot, false, false)) {
                return true;
            }
        }
        return false;
    }
    // 查询指定位置和索引的 native banner 是否已经加载完成。
    public boolean hasNativeBannerAt(int position, int index, boolean ignoreClicked) {
        if (nativeBannerAds == null) {
            return false;
        }
        for (int i = 0; i < nativeBannerAds.size(); i++) {
            NativeSlot slot = nativeBannerAds.get(i);
            if (slot.position == position && slot.index == index && isNativeReady(slot) && canShowNative(slot, ignoreClicked, false)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasNativeBannerSlotReady() {
        if (nativeBannerSlots == null) {
            return false;
        }
        // Unlike the NativeSlot checks, no blacklist or click test is made here.
        for (int i = 0; i < nativeBannerSlots.size(); i++) {
            NativeBannerSlot slot = nativeBannerSlots.get(i);
            if (slot.loaded && slot.nativeBannerAd != null && !slot.nativeBannerAd.isAdInvalidated()) {
                return true;
            }
        }
        return false;
    }
    // 查询指定位置和索引的 native banner slot 是否已经加载完成。
    public boolean hasNativeBannerSlotAt(int position, int index) {
        if (nativeBannerSlots == null) {
            return false;
        }
        for (int i = 0; i < nativeBannerSlots.size(); i++) {
            NativeBannerSlot slot = nativeBannerSlots.get(i);
            if (slot.position == position && slot.index == index && slot.loaded && slot.nativeBannerAd != null && !slot.nativeBannerAd.isAdInvalidated()) {
                return true;
            }
        }
        return false;
    }
    // Native准备状态查询。
    public boolean hasNativeAdReady(boolean allowClickedReuse) {
        // A slot must be ready and pass canShowNative; a clicked slot always fails canShowNative.
        if (nativeAds == null || nativeAds.size() == 0) {
            return false;
        }
        for (int i = 0; i < nativeAds.size(); i++) {
            NativeSlot slot = nativeAds.get(i);
            if (isNativeReady(slot) && canShowNative(slot, allowClickedReuse, true)) {
                return true;
            }
        }
        return false;
    }
    // 查询是否至少存在一个当前允许展示的 native 广告。
    public boolean hasNativeAdReusable() {
        if (nativeAds == null || nativeAds.size() == 0) {
            return false;
        }
        for (int i = 0; i < nativeAds.size(); i++) {
            NativeSlot slot = nativeAds.get(i);
            if (isNativeReady(slot) && canShowNative(slot, false, true)) {
                return true;
            }
        }
        return false;
    }
    // 查询指定位置和索引的 native 广告是否已经加载完成。
    public boolean hasNativeAdAt(int position, int index, boolean ignoreClicked) {
        if (nativeAds == null) {
            return false;
        }
        for (int i = 0; i < nativeAds.size(); i++) {
            NativeSlot slot = nativeAds.get(i);
            if (slot.position == position && slot.index == index && isNativeReady(slot) && canShowNative(slot, ignoreClicked, true)) {
                return true;
            }
        }
        return false;
    }
    // 遍历指定位置和索引的 native 槽位，但结果始终为 false。
    public boolean hasNativeAdSlot(int position, int index) {
        if (nativeAds == null) {
            return false;
        }
        boolean lastClicked = false;
        for (int i = 0; i < nativeAds.size(); i++) {
            NativeSlot slot = nativeAds.get(i);
            if (slot.position == position && slot.index == index && isNativeReady(slot)) {
                lastClicked = slot.clicked;
            }
        }
        return false;
    }
    // 判断原生广告槽位是否已加载且有效。
    public boolean isNativeReady(NativeSlot slot) {
        // A null, blacklisted, unloaded or invalidated slot is not ready.
        if (slot == null) {
            return false;
        }
        if (AdAppHelper.getInstance(context).inBlackList(slot.placementId)) {
            return false;
        }
        return slot.loaded && slot.nativeAd != null && !slot.nativeAd.isAdInvalidated();
    }
    // 判断某个 native 槽位在当前时刻是否还能继续展示。
    private boolean canShowNative(NativeSlot slot, boolean ignoreClicked, boolean allowReused) {
        // The reuse count and switch time come per placement from AdAppHelper. A slot passes only
        // if it is not clicked, loaded and valid, and then if any one of these holds: it was shown
        // fewer times than the reuse count, it has not had an impression yet, or its first
        // impression was less than switchTime ms ago. With reuse count 3 and switchTime 30000, a
        // slot shown 3 times and first seen at t passes at t+10 s and fails at t+40 s.
        int reuseCount = AdAppHelper.getInstance(context).getNativeReusedCount(slot.placementId);
        int switchTime = AdAppHelper.getInstance(context).getNativeIdSwitchTime(slot.placementId);
        return !slot.clicked && slot.loaded && slot.nativeAd != null && !slot.nativeAd.isAdInvalidated() && (slot.showCount < reuseCount || !slot.impressed || System.currentTimeMillis() - slot.impressionTime < switchTime);
    }

    public boolean hasVideoReady() {
        // Ready means at least one slot passes isVideoReady, which also rejects blacklisted ids.
        if (videoSlots == null) {
            return false;
        }
        for (int i = 0; i < videoSlots.size(); i++) {
            VideoSlot slot = videoSlots.get(i);
            if (isVideoReady(slot)) {
                return true;
            }
        }
        return false;
    }
    // 查询某个位置是否至少存在一段已加载完成的视频广告。
    public boolean hasVideoAtPosition(int position) {
        if (videoSlots == null) {
            return false;
        }
        for (int i = 0; i < videoSlots.size(); i++) {
            VideoSlot slot = videoSlots.get(i);
            if (slot.position == position && isVideoReady(slot)) {
                return true;
            }
        }
        return false;
    }
    // 查询指定位置和索引的视频奖励广告是否已经加载完成。
    public boolean hasVideoAt(int position, int index) {
        if (videoSlots == null) {
            return false;
        }
        for (int i = 0; i < videoSlots.size(); i++) {
            VideoSlot slot = videoSlots.get(i);
            if (slot.position == position && slot.index == index && isVideoReady(slot)) {
                return true;
            }
        }
        return false;
    }
    // 判断视频奖励广告槽位是否可展示。
    private boolean isVideoReady(VideoSlot slot) {
        if (slot == null) {
            return false;
        }
        if (AdAppHelper.getInstance(context).inBlackList(slot.placementId)) {
            return false;
        }
        return slot.loaded && slot.rewardedVideoAd != null && !slot.rewardedVideoAd.isAdInvalidated();
    }

    public boolean hasFullReady() {
        // A full slot is ready when its interstitial exists, is loaded and not invalidated, and
        // its id is not blacklisted.
        if (fullSlots == null) {
            return false;
        }
        for (int i = 0; i < fullSlots.size(); i++) {
            FullSlot slot = fullSlots.get(i);
            if (isFullReady(slot)) {
                return true;
            }
        }
        return false;
    }
    // 查询某个位置是否至少存在一个已加载完成的插屏广告。
    public boolean hasFullAtPosition(int position) {
        if (fullSlots == null) {
            return false;
        }
        for (int i = 0; i < fullSlots.size(); i++) {
            FullSlot slot = fullSlots.get(i);
            if (slot.position == position && isFullReady(slot)) {
                return true;
            }
        }
        return false;
    }
    // 查询指定位置和索引的插屏广告是否已经加载完成。
    public boolean hasFullAt(int position, int index) {
        if (fullSlots == null) {
            return false;
        }
        for (int i = 0; i < fullSlots.size(); i++) {
            FullSlot slot = fullSlots.get(i);
            if (slot.position == position && slot.index == index && isFullReady(slot)) {
                return true;
            }
        }
        return false;
    }
    // 判断插屏广告槽位是否可展示。
    public boolean isFullReady(FullSlot slot) {
        // A slot whose interstitial was never created is rejected before the blacklist lookup.
        if (slot != null && slot.interstitialAd != null) {
            if (AdAppHelper.getInstance(context).inBlackList(slot.placementId)) {
                return false;
            }
            return slot.loaded && slot.interstitialAd != null && !slot.interstitialAd.isAdInvalidated();
        } else {
            return false;
        }
    }

    public boolean hasNativeFullReady() {
        // Native full slots count as ready while loaded; their first impression clears loaded, so
        // each loaded ad is offered until it is first seen.
        if (nativeFullAds == null) {
            return false;
        }
        for (int i = 0; i < nativeFullAds.size(); i++) {
            NativeSlot slot = nativeFullAds.get(i);
            if (isNativeFullReady(slot)) {
                return true;
            }
        }
        return false;
    }
    // 查询某个位置是否至少存在一个已加载完成的原生全屏广告。
    public boolean hasNativeFullAtPosition(int position) {
        if (nativeFullAds == null) {
            return false;
        }
        for (int i = 0; i < nativeFullAds.size(); i++) {
            NativeSlot slot = nativeFullAds.get(i);
            if (slot.position == position && isNativeFullReady(slot)) {
                return true;
            }
        }
        return false;
    }
    // 查询指定位置和索引的原生全屏广告是否已经加载完成。
    public boolean hasNativeFullAt(int position, int index) {
        if (nativeFullAds == null) {
            return false;
        }
        for (int i = 0; i < nativeFullAds.size(); i++) {
            NativeSlot slot = nativeFullAds.get(i);
            if (slot.position == position && slot.index == index && isNativeFullReady(slot)) {
                return true;
            }
        }
        return false;
    }
    // 判断全屏原生广告槽位是否可展示。
    private boolean isNativeFullReady(NativeSlot slot) {
        if (slot == null) {
            return false;
        }
        if (AdAppHelper.getInstance(context).inBlackList(slot.placementId)) {
            return false;
        }
        return slot.loaded && slot.nativeAd != null && !slot.nativeAd.isAdInvalidated();
    }

    // 获取第一个可展示的 Banner 视图，并记录 Banner 切换。
    public View getBannerView() {
        // i advances on every path that does not return, so the loop ends after one pass. The
        // chosen slot stays loaded, so later calls can return the same AdView again, and the
        // previous and new ids are logged as a replacement pair.
        int i = 0;
        while (bannerSlots != null && i < bannerSlots.size()) {
            if (bannerSlots.get(i).loaded && bannerSlots.get(i).adView != null && !bannerSlots.get(i).adView.isAdInvalidated()) {
                if (!AdAppHelper.getInstance(context).inBlackList(bannerSlots.get(i).placementId)) {
                    String placementId = bannerSlots.get(i).placementId;
                    String lastBannerId = AdAppHelper.getInstance(context).getCurrentBannerId();
                    AdAppHelper.getInstance(context).setCurrentBannerId(placementId);
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", "获取Banner", placementId);
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", "替换Banner", lastBannerId + "=>" + placementId);
                    return bannerSlots.get(i).adView;
                } else {
                    i++;
                }
            } else {
                i++;
            }
        }
        return null;
    }
    // 获取指定位置和索引的可展示 banner 视图。
    public View getBannerViewAt(int position, int index) {
        // Same selection as getBannerView, limited to one position and index; a matching slot
        // whose id is blacklisted is skipped and the search goes on.
        int i = 0;
        while (bannerSlots != null && i < bannerSlots.size()) {
            BannerSlot slot = bannerSlots.get(i);
            if (slot.position == position && slot.index == index && slot.loaded && slot.adView != null && !slot.adView.isAdInvalidated()) {
                if (!AdAppHelper.getInstance(context).inBlackList(bannerSlots.get(i).placementId)) {
                    String placementId = slot.placementId;
                    String lastBannerId = AdAppHelper.getInstance(context).getCurrentBannerId();
                    AdAppHelper.getInstance(context).setCurrentBannerId(placementId);
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", "获取Banner", placementId);
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", "替换Banner", lastBannerId + "=>" + placementId);
                    return slot.adView;
                } else {
                    i++;
                }
            } else {
                i++;
            }
        }
        return null;
    }
    // 从当前已加载的原生广告中获取可复用容器。
    public AdContainerView getNativeAdView(int position, int index, int height, NativeStyle style, boolean ignoreClicked, String tag) {
        // nativeAds is never null after construction, because it starts empty and reloadAdSlots
        // only assigns new lists, so only the empty case is checked.
        if (nativeAds.size() == 0) {
            return null;
        }
        for (int i = 0; i < nativeAds.size(); i++) {
            NativeSlot slot = nativeAds.get(i);
            if (slot.position != position || slot.index != index || !isNativeReady(slot) || !canShowNative(slot, ignoreClicked, true)) {
                continue;
            }
            slot.tag = tag;
            // Rebinding happens only when height or style differ from the last bind. Height is
            // reset to 0 on each load, so the first call after a load always binds the new ad into
            // the same container.
            if (height != slot.height || style != slot.style) {
                bindNativeView(slot, slot.position, height, style);
            }
            // Each returned view counts as one show for canShowNative's showCount test. Once the
            // reuse count is reached, the slot is offered only while its impression is younger
            // than the switch time.
            slot.showCount += 1;
            slot.container.setNativeId(slot.placementId);
            AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", "使用次数_" + slot.showCount, slot.placementId);
            AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", "getNative", "获取Facebook原生广告, position = [" + position + "], index = [" + index + "], height = [" + height + "], style = [" + style + "]");
            return slot.container;
        }
        return null;
    }
    // 获取指定位置未被点击的 native 广告容器，不检查复用次数。
    public AdContainerView getReusedNativeAdView(int position, int index, int height, NativeStyle nativeStyle, String tag) {
        if (nativeAds.size() == 0) {
            return null;
        }
        for (int i = 0; i < nativeAds.size(); i++) {
            NativeSlot slot = nativeAds.get(i);
            // Only clicked slots are rejected, so a slot past its reuse count is still returned;
            // showCount is not raised and canShowNative is not consulted.
            if (slot.position != position || slot.index != index || !isNativeReady(slot) || slot.clicked) {
                continue;
            }
            slot.tag = tag;
            if (height != slot.height || nativeStyle != slot.style) {
                bindNativeView(slot, slot.position, height, nativeStyle);
            }
            slot.container.setNativeId(slot.placementId);
            AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", "重用最高位_" + slot.showCount, slot.placementId);
            AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", "getNative", "获取Facebook原生广告, position = [" + position + "], index = [" + index + "], height = [" + height + "], style = [" + nativeStyle + "]");
            return slot.container;
        }
        return null;
    }
    // 获取当前可用的 native banner 视图容器。
    public AdContainerView getNativeBannerView() {
        // Unlike getNativeAdView, no show is counted here; instead the current banner id is
        // replaced and the swap is logged.
        if (nativeBannerAds.size() == 0) {
            return null;
        }
        for (int i = 0; i < nativeBannerAds.size(); i++) {
            NativeSlot slot = nativeBannerAds.get(i);
            if (isNativeReady(slot) && canShowNative(slot, false, false)) {
                // Native banners are always bound at height 50 with StyleNull, which makes
                // bindNativeView choose the 50dp layout.
                if (50 != slot.height) {
                    bindNativeView(slot, slot.position, 50, NativeStyle.StyleNull);
                }
                String placementId = slot.placementId;
                String lastBannerId = AdAppHelper.getInstance(context).getCurrentBannerId();
                AdAppHelper.getInstance(context).setCurrentBannerId(placementId);
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", "获取Banner", placementId);
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", "替换Banner", lastBannerId + "=>" + placementId);
                return slot.container;
            }
        }
        return null;
    }
    // 获取指定位置和索引的 native banner 视图容器。
    public AdContainerView getNativeBannerViewAt(int position, int index) {
        // Same as getNativeBannerView, limited to one position and index; the first matching slot
        // wins.
        if (nativeBannerAds.size() == 0) {
            return null;
        }
        for (int i = 0; i < nativeBannerAds.size(); i++) {
            NativeSlot slot = nativeBannerAds.get(i);
            if (slot.position != position || slot.index != index || !isNativeReady(slot) || !canShowNative(slot, false, false)) {
                continue;
            }
            if (50 != slot.height) {
                bindNativeView(slot, slot.position, 50, NativeStyle.StyleNull);
            }
            String placementId = slot.placementId;
            String lastBannerId = AdAppHelper.getInstance(context).getCurrentBannerId();
            AdAppHelper.getInstance(context).setCurrentBannerId(placementId);
            AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", "获取Banner", placementId);
            AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", "替换Banner", lastBannerId + "=>" + placementId);
            return slot.container;
        }
        return null;
    }
    // 获取当前可用的 native banner slot 视图容器。
    public AdContainerView getNativeBannerSlotView() {
        if (nativeBannerSlots.size() == 0) {
            return null;
        }
        for (int i = 0; i < nativeBannerSlots.size(); i++) {
            NativeBannerSlot slot = nativeBannerSlots.get(i);
            // Height is reset to 0 on each load, so the first call after a load binds the new ad,
            // and later calls reuse the bound container.
            if (slot.loaded && (slot.nativeBannerAd == null || !slot.nativeBannerAd.isAdInvalidated())) {
                if (50 != slot.height) {
                    bindNativeBannerView(slot, slot.position);
                }
                String placementId = slot.placementId;
                String lastBannerId = AdAppHelper.getInstance(context).getCurrentBannerId();
                AdAppHelper.getInstance(context).setCurrentBannerId(placementId);
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", "获取Banner", placementId);
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", "替换Banner", lastBannerId + "=>" + placementId);
                return slot.container;
            }
        }
        return null;
    }
    // 获取指定位置和索引的 native banner slot 视图容器。
    public AdContainerView getNativeBannerSlotViewAt(int position, int index) {
        // Same selection as getNativeBannerSlotView, limited to one position and index.
        if (nativeBannerSlots.size() == 0) {
            return null;
        }
        for (int i = 0; i < nativeBannerSlots.size(); i++) {
            NativeBannerSlot slot = nativeBannerSlots.get(i);
            if (slot.position != position || slot.index != index || !slot.loaded || (slot.nativeBannerAd != null && slot.nativeBannerAd.isAdInvalidated())) {
                continue;
            }
            if (50 != slot.height) {
                bindNativeBannerView(slot, slot.position);
            }
            String placementId = slot.placementId;
            String lastBannerId = AdAppHelper.getInstance(context).getCurrentBannerId();
            AdAppHelper.getInstance(context).setCurrentBannerId(placementId);
            AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", "获取Banner", placementId);
            AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", "替换Banner", lastBannerId + "=>" + placementId);
            return slot.container;
        }
        return null;
    }

    // 展示第一个可用的视频奖励广告。
    public void showVideo(String position) {
        // Shows the first ready slot in list order; when none is ready nothing happens, and no
        // callback reports that.
        if (videoSlots == null) {
            return;
        }
        int i = 0;
        while (videoSlots != null && i < videoSlots.size()) {
            VideoSlot slot = videoSlots.get(i);
            if (isVideoReady(slot)) {
                showVideoSlot(slot, position);
                return;
            } else {
                i++;
            }
        }
    }
    // 展示指定位置的视频奖励广告。
    public void showVideoAtPosition(int adPosition, String showPosition) {
        // adPosition picks the config group; showPosition is only the label carried into the open
        // and impression events.
        if (videoSlots == null) {
            return;
        }
        int i = 0;
        while (videoSlots != null && i < videoSlots.size()) {
            VideoSlot slot = videoSlots.get(i);
            if (slot.position == adPosition && isVideoReady(slot)) {
                showVideoSlot(slot, showPosition);
                return;
            } else {
                i++;
            }
        }
    }
    // 展示指定位置和索引的视频奖励广告。
    public void showVideoAt(int position, int index, String showPosition) {
        if (videoSlots == null) {
            return;
        }
        int i = 0;
        while (videoSlots != null && i < videoSlots.size()) {
            VideoSlot slot = videoSlots.get(i);
            if (slot.position == position && slot.index == index && isVideoReady(slot)) {
                showVideoSlot(slot, showPosition);
                return;
            } else {
                i++;
            }
        }
    }

    private void showVideoSlot(VideoSlot slot, String showPosition) {
        // The label is stored before show() so the impression callback logs it; an exception from
        // show() is swallowed without any listener call.
        try {
            this.videoShowPosition = showPosition;
            slot.rewardedVideoAd.show();
        } catch (Exception e) {}
    }
    // 展示第一个可用的插屏广告。
    public void showFull(String fullControlPos) {
        if (fullSlots == null) {
            return;
        }
        // Walks in list order, so after reloadAdSlots the kept loaded slot at the front is
        // preferred.
        int i = 0;
        while (fullSlots != null && i < fullSlots.size()) {
            FullSlot slot = fullSlots.get(i);
            if (isFullReady(slot)) {
                showFullSlot(slot, fullControlPos);
                return;
            } else {
                i++;
            }
        }
    }
    // 展示指定位置的插屏广告。
    public void showFullAtPosition(int position, String fullControlPos) {
        // position picks the config group; fullControlPos is the label that the open, click and
        // impression callbacks read from fullShowPosition.
        if (fullSlots == null) {
            return;
        }
        int i = 0;
        while (fullSlots != null && i < fullSlots.size()) {
            FullSlot slot = fullSlots.get(i);
            if (slot.position == position && isFullReady(slot)) {
                showFullSlot(slot, fullControlPos);
                return;
            }
            i++;
        }
    }
    // 展示指定位置和索引的插屏广告。
    public void showFullAt(int position, int index, String fullControlPos) {
        if (fullSlots == null) {
            return;
        }
        int i = 0;
        while (fullSlots != null && i < fullSlots.size()) {
            FullSlot slot = fullSlots.get(i);
            if (slot.position == position && index == slot.index && isFullReady(slot)) {
                showFullSlot(slot, fullControlPos);
                return;
            }
            i++;
        }
    }

    private void showFullSlot(FullSlot slot, String showPosition) {
        try {
            // There are three paths by eCPM. With no metrics the eCPM is 0, so unless the
            // threshold is positive and exceeded, the ad is simply shown. Above the threshold, the
            // cover mask may be switched on, and loadingMode then chooses between a loading screen
            // before the ad and a loading overlay after its impression.
            AdConfig adConfig = AdAppHelper.getInstance(context).getConfig();
            AdMetric am = AdAppHelper.getInstance(context).getAdUnitMetrics(slot.placementId);
            double ecpm = am != null ? am.ecpm : 0;
            Random random = new Random();
            if (adConfig.adControl.ecpmThreshold > 0 && ecpm > adConfig.adControl.ecpmThreshold) {
                // random.nextInt(100) yields 0 to 99, so coverMaskRate 30 passes for 30 of the 100
                // values, a 30% chance; the flag is a static on AdAppHelper and is not reset here.
                if (adConfig.adControl.coverMaskEnabled > 0 && adConfig.adControl.coverMaskRate > 0 && adConfig.adControl.coverMaskRate > random.nextInt(100)) {
                    AdAppHelper.CoverMaskAd = true;
                }
                if (adConfig.adControl.loadingMode == 1) {
                    // An overlay is tried first, with a loadingRate percent chance, and only when
                    // showLoadingOverlay returns true is the ad shown straight away.
                    if (adConfig.adControl.loadingRate > 0 && random.nextInt(100) < adConfig.adControl.loadingRate && LoadingActivity.showLoadingOverlay(context)) {
                        try {
                            fullShowPosition = showPosition;
                            slot.interstitialAd.show();
                            return;
                        } catch (Exception e) {
                            if (adStateListener != null) {
                                adStateListener.onAdClosed(AdType.FacebookFull, slot.position);
                            }
                        }
                    }
                    // The show is deferred. The loading activity is started and a finish listener
                    // holding this slot and label is stored, replacing any earlier listener, and
                    // the ad is shown only when that listener's onFinished runs.
                    launchLoadingActivity();
                    setFinishListener(new LoadingFinishListener() {
                        @Override
                        public void onFinished() {
                            try {
                                fullShowPosition = showPosition;
                                slot.interstitialAd.show();
                            } catch (Exception e) {
                                if (adStateListener != null) {
                                    adStateListener.onAdClosed(AdType.FacebookFull, slot.position);
                                }
                            }
                        }
                    });
                } else {
                    try {
                        // launchPending makes the first impression callback open the loading
                        // overlay after the ad is displayed, or the loading activity if the
                        // overlay cannot be shown.
                        slot.launchPending = true;
                        fullShowPosition = showPosition;
                        slot.interstitialAd.show();
                    } catch (Exception e) {
                        if (adStateListener != null) {
                            adStateListener.onAdClosed(AdType.FacebookFull, slot.position);
                        }
                    }
                    return;
                }
            } else {
                fullShowPosition = showPosition;
                slot.interstitialAd.show();
            }
        } catch (Exception e) {
            // Any exception from the config, metrics or show is reported as a close, so the caller
            // is not left waiting for one.
            if (adStateListener != null) {
                adStateListener.onAdClosed(AdType.FacebookFull, slot.position);
            }
        }
    }

    public void showNativeFull(String controlPos) {
        // Native full ads are shown in their own activity, using the first ready slot in list
        // order.
        if (nativeFullAds == null) {
            return;
        }
        for (int i = 0; i < nativeFullAds.size(); i++) {
            NativeSlot slot = nativeFullAds.get(i);
            if (isNativeFullReady(slot)) {
                showNativeFullSlot(slot, controlPos);
                return;
            }
        }
    }
    // 展示指定位置的原生全屏广告。
    public void showNativeFullAtPosition(int position, String controlPos) {
        if (nativeFullAds == null) {
            return;
        }
        for (int i = 0; i < nativeFullAds.size(); i++) {
            NativeSlot slot = nativeFullAds.get(i);
            if (slot.position == position && isNativeFullReady(slot)) {
                showNativeFullSlot(slot, controlPos);
                return;
            }
        }
    }
    // 展示指定位置和索引的原生全屏广告。
    public void showNativeFullAt(int position, int index, String controlPos) {
        if (nativeFullAds == null) {
            return;
        }
        for (int i = 0; i < nativeFullAds.size(); i++) {
            NativeSlot slot = nativeFullAds.get(i);
            if (slot.position == position && index == slot.index && isNativeFullReady(slot)) {
                showNativeFullSlot(slot, controlPos);
                return;
            }
        }
    }

    public void showNativeFullSlot(NativeSlot slot, String controlPos) {
        if (slot == null) {
            return;
        }
        if (slot.loaded && slot.nativeAd != null && !slot.nativeAd.isAdInvalidated()) {
            // The ad and its ids are passed through static fields of FacebookAdActivity, so each
            // call overwrites what the previous one set. loaded is not cleared here; the first
            // impression callback does that.
            slot.tag = controlPos;
            FacebookAdActivity.nativeAd = slot.nativeAd;
            FacebookAdActivity.placementId = slot.placementId;
            FacebookAdActivity.position = slot.position;
            FacebookAdActivity.index = slot.index;
            Intent intent = new Intent(context, FacebookAdActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
    // 以原生广告页面展示第一个可用的 native 广告。
    public void launchNativeActivity() {
        // hasNativeAdAt with the slot's own position and index applies isNativeReady and
        // canShowNative. loaded is cleared before the launch, so the slot is not offered again,
        // and because canShowNative then fails, the next loadNextNative may refill it.
        for (int i = 0; i < nativeAds.size(); i++) {
            NativeSlot slot = nativeAds.get(i);
            if (hasNativeAdAt(slot.position, slot.index, false)) {
                slot.loaded = false;
                FacebookAdActivity.nativeAd = slot.nativeAd;
                FacebookAdActivity.placementId = slot.placementId;
                FacebookAdActivity.position = slot.position;
                FacebookAdActivity.index = slot.index;
                Intent intent = new Intent(context, FacebookAdActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            }
        }
    }

    // 按轮次依次请求下一个 Banner 广告。
    public void loadNextBanner() {
        // The gates run in a fixed order: empty list, disabled format, inactive app, app quitting.
        // Then the round cursor is checked, then any request in flight, then the cache and failure
        // caps, and only after that the slot scan.
        if (bannerSlots == null || bannerSlots.size() == 0) {
            return;
        }
        if (!bannerEnabled) {
            return;
        }
        if (!appActive) {
            return;
        }
        if (AdAppHelper.getInstance(context).isAppQuit()) {
            return;
        }
        AdConfig adConfig = AdAppHelper.getInstance(context).getConfig();
        // An index equal to the list size means the previous round walked every slot. A new round
        // starts only roundInterval seconds after lastRoundTime, so with roundInterval 30 and the
        // last slot requested 10 s ago, the call returns.
        if (bannerState.index >= bannerSlots.size()) {
            if (System.currentTimeMillis() - bannerState.lastRoundTime < adConfig.adControl.roundInterval * 1000) {
                return;
            }
            AdAppHelper.getInstance(context).debugLog("FacebookBanner一轮结束，重新请求");
            bannerState.index = 0;
        }
        // A request still within requestTimeout seconds blocks new ones. Past that, the request is
        // treated as lost and the cursor moves on with wrap-around: with 3 slots and index 2, the
        // cursor becomes (2+1) % 3 = 0.
        if (bannerState.requesting) {
            if (System.currentTimeMillis() - bannerState.requestTime < adConfig.adControl.requestTimeout * 1000) {
                return;
            }
            AdAppHelper.getInstance(context).debugLog("FacebookBanner请求超时，请求下一个");
            bannerState.index++;
            bannerState.index %= bannerSlots.size();
        }
        // These caps are checked after the cursor updates, so a full cache or too many failed
        // rounds still leaves the moved cursor in place.
        if (bannerState.size >= adConfig.adControl.maxBannerCache) {
            return;
        }
        if (bannerState.failures >= adConfig.adControl.maxFailedRounds) {
            return;
        }
        // The scan starts at the cursor and does not wrap. Loaded valid slots, slots already
        // requesting and empty ids are passed over, and the first slot that clears the cooldown
        // and minRequestInterval is requested and becomes the cursor. If none qualifies, nothing
        // changes and the next call tries again.
        for (int i = bannerState.index; i < bannerSlots.size(); i++) {
            BannerSlot slot = bannerSlots.get(i);
            if (slot.loaded && (slot.adView == null || !slot.adView.isAdInvalidated())) {

            } else {
                if (!slot.requesting && !TextUtils.isEmpty(slot.placementId)) {
                    Long lastFailTime = getLastFailureTime(slot.placementId, AdType.FacebookBanner);
                    // getLastFailureTime returns 0 when no record exists, and that boxed 0 is not
                    // null, so the elapsed time is the whole clock value and the cooldown passes.
                    // With a record from 20 s ago and frequentLoadCooldown 60, the slot is
                    // skipped.
                    if (lastFailTime != null && Math.abs(System.currentTimeMillis() - lastFailTime) < adConfig.adControl.frequentLoadCooldown * 1000) {
                        continue;
                    }
                    Long lastLoadTime = bannerLastLoadTimes.get(slot.placementId);
                    // Config intervals are in seconds. With minRequestInterval 10, an id requested
                    // 4 s ago is passed over and the scan moves to the next slot.
                    if (lastLoadTime == null || Math.abs(lastLoadTime - System.currentTimeMillis()) >= adConfig.adControl.minRequestInterval * 1000) {
                        loadBannerSlot(slot, 0L);
                        bannerState.index = i;
                        // Requesting the last slot marks the end of the round, which starts the
                        // roundInterval wait once the cursor passes the end.
                        if (i >= bannerSlots.size() - 1) {
                            bannerState.lastRoundTime = System.currentTimeMillis();
                        }
                        break;
                    } else {
                        AdAppHelper.getInstance(context).debugLog("FacebookBanner请求未超过2次请求时间间隔，目前间隔：" + (lastLoadTime - System.currentTimeMillis()));
                    }
                }
            }
        }
    }

    private void loadBannerSlot(BannerSlot slot, long delayMillis) {
        if (slot == null) {
            return;
        }
        // Both the slot and the list state are marked requesting before the SDK call, so
        // loadNextBanner stays blocked until a callback clears the flag or requestTimeout passes.
        long now = System.currentTimeMillis();
        slot.requesting = true;
        slot.requestTime = now;
        bannerState.requesting = true;
        bannerState.requestTime = now;
        bannerLastLoadTimes.put(slot.placementId, now);
        // The AdView and its listener are created once per slot and reused by later loads, until
        // the view is destroyed: a destroyed view cannot load, so a new one replaces it.
        if (slot.adView == null || slot.adView.isAdInvalidated()) {
            slot.adView = new AdView(context, slot.placementId, AdSize.BANNER_HEIGHT_50);
            slot.listener = new AdListener() {
                @Override
                public void onError(final Ad ad, AdError error) {
                    // Every callback below reaches the slot through the closure, so a listener
                    // answers only for the slot that created it.
                    AdAppHelper.getInstance(context).uploadFirstLoadAdStates(slot.placementId, false);
                    slot.loaded = false;
                    slot.requesting = false;
                    slot.errorCode = error.getErrorCode();
                    // Only the load-too-frequently error is saved. It starts a
                    // frequentLoadCooldown wait for this id, and because the record is written to
                    // preferences, the wait also holds after a restart.
                    if (slot.errorCode == AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE) {
                        recordLoadFailure(slot.placementId, AdType.FacebookBanner);
                    }
                    if (adStateListener != null) {
                        adStateListener.onAdLoadFailed(AdType.FacebookBanner, slot.position, error.getErrorMessage());
                    }

                    AdContainerView parent = null;
                    if (slot.adView != null && slot.adView.getParent() != null && slot.adView.getParent() instanceof AdContainerView) {
                        parent = (AdContainerView) slot.adView.getParent();
                    }
                    // 判断该 Banner 当前是否正在展示
                    if (parent != null && parent.isShown() && parent.isActive()) {
                        // A banner in a shown, active container counts as visible. Here addBanner
                        // is called and refreshTime restarted, so refreshBanners waits a full
                        // bannerRefreshTimeout before forcing a reset of this view.
                        AdAppHelper.getInstance(context).addBanner();
                        slot.refreshTime = System.currentTimeMillis();
                        AdAppHelper.getInstance(context).debugLog("Banner: 当前显示Banner刷新失败：" + slot.placementId + " 原因：" + error.getErrorMessage());
                    } else {
                        AdAppHelper.getInstance(context).debugLog("Banner: 没有显示Banner请求失败：" + slot.placementId + " 原因：" + error.getErrorMessage());
                    }
                    // The cursor then steps forward. With slots left, the next request is posted;
                    // once it passes the end, the round counts as failed, and after
                    // maxFailedRounds such rounds loadNextBanner stops until resetLoadCounters
                    // runs.
                    bannerState.requesting = false;
                    bannerState.index += 1;
                    if (bannerState.index < bannerSlots.size()) {
                        AdAppHelper.getInstance(context).debugLog("FacebookBanner请求失败，请求下一个");
                        mainHandler.post(() -> loadNextBanner());
                    } else {
                        bannerState.failures += 1;
                        AdAppHelper.getInstance(context).debugLog("FacebookBanner请求一轮结束");
                    }
                }

                @Override
                public void onAdLoaded(final Ad ad) {
                    AdAppHelper.getInstance(context).uploadFirstLoadAdStates(slot.placementId, true);
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_加载成功", "FB_BANNER", slot.placementId);
                    slot.loaded = true;
                    slot.requesting = false;
                    slot.impressed = false;
                    slot.failureCount = 0;
                    if (adStateListener != null) {
                        adStateListener.onAdLoaded(AdType.FacebookBanner, 0);
                        adStateListener.onAdLoaded(AdType.FacebookBanner, slot.placementId);
                    }

                    AdContainerView parent = null;
                    if (slot.adView != null && slot.adView.getParent() != null && slot.adView.getParent() instanceof AdContainerView) {
                        parent = (AdContainerView) slot.adView.getParent();
                    }
                    // 判断该 Banner 当前是否正在展示
                    if (parent != null && parent.isShown() && parent.isActive()) {
                        // A load into a visible container does not raise size; only a load off
                        // screen does. Either way the cursor returns to 0, so the next round
                        // starts from the first slot.
                        slot.refreshTime = System.currentTimeMillis();
                        AdAppHelper.getInstance(context).debugLog("Banner: 当前显示Banner刷新成功：" + slot.placementId);
                    } else {
                        bannerState.size += 1;
                        AdAppHelper.getInstance(context).debugLog("Banner: 没有显示Banner请求成功：" + slot.placementId);
                    }
                    bannerState.requesting = false;
                    bannerState.index = 0;
                    AdAppHelper.getInstance(context).debugLog("FacebookBanner请求成功，重置");
                }

                @Override
                public void onAdClicked(Ad ad) {
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_点击", "FB_BANNER", slot.placementId);
                    if (adStateListener != null) {
                        adStateListener.onAdClick(AdType.FacebookBanner, 0);
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // impressed is cleared on each load, so each loaded ad schedules one
                    // follow-up. After bannerReloadDelay seconds the slot is marked unloaded, size
                    // drops by one and the next banner load is tried.
                    if (!slot.impressed) {
                        if (adStateListener != null) {
                            adStateListener.onAdOpen(AdType.FacebookBanner, 0);
                        }
                        AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_显示", "FB_BANNER", slot.placementId);
                        AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", slot.placementId, "显示_BANNER");
                        slot.impressed = true;
                        bannerState.index = 0;
                        AdAppHelper.getInstance(context).debugLog("FacebookBanner展示，30秒后重新请求");
                        AdConfig adConfig = AdAppHelper.getInstance(context).getConfig();
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                slot.loaded = false;
                                bannerState.size -= 1;
                                loadNextBanner();
                            }
                        }, adConfig.adControl.bannerReloadDelay * 1000);
                    }
                }
            };
        }
        // The same listener object goes with every load of this slot, because it is created only
        // together with a new AdView.
        slot.adView.loadAd(slot.adView.buildLoadAdConfig().withAdListener(slot.listener).build());
        AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_请求", "FB_BANNER", slot.placementId);
    }

    public void loadNextVideo() {
        // Same round, timeout, cap and scan rules as loadNextBanner, applied to videoSlots with
        // maxVideoCache and the FacebookVideo failure records.
        if (videoSlots == null || videoSlots.size() == 0) {
            return;
        }
        if (!videoEnabled) {
            return;
        }
        if (!appActive) {
            return;
        }

        if (AdAppHelper.getInstance(context).isAppQuit()) {
            return;
        }

        AdConfig adConfig = AdAppHelper.getInstance(context).getConfig();
        if (videoState.index >= videoSlots.size()) {
            if (System.currentTimeMillis() - videoState.lastRoundTime < adConfig.adControl.roundInterval * 1000) {
                return;
            }
            AdAppHelper.getInstance(context).debugLog("Facebook视频一轮结束，重新请求");
            videoState.index = 0;
        }
        if (videoState.requesting) {
            if (System.currentTimeMillis() - videoState.requestTime < adConfig.adControl.requestTimeout * 1000) {
                return;
            }
            AdAppHelper.getInstance(context).debugLog("Facebook视频请求超时，请求下一个");
            videoState.index++;
            videoState.index %= videoSlots.size();
        }
        if (videoState.size >= adConfig.adControl.maxVideoCache) {
            return;
        }
        if (videoState.failures >= adConfig.adControl.maxFailedRounds) {
            return;
        }
        for (int i = videoState.index; i < videoSlots.size(); i++) {
            VideoSlot slot = videoSlots.get(i);
            if (slot.loaded && (slot.rewardedVideoAd == null || !slot.rewardedVideoAd.isAdInvalidated())) {

            } else {
                if (!slot.requesting && !TextUtils.isEmpty(slot.placementId)) {
                    Long lastFailTime = getLastFailureTime(slot.placementId, AdType.FacebookVideo);
                    if (lastFailTime != null && Math.abs(System.currentTimeMillis() - lastFailTime) < adConfig.adControl.frequentLoadCooldown * 1000) {
                        continue;
                    }
                    Long lastLoadTime = videoLastLoadTimes.get(slot.placementId);
                    if (lastLoadTime == null || Math.abs(lastLoadTime - System.currentTimeMillis()) >= adConfig.adControl.minRequestInterval * 1000) {
                        loadVideoSlot(slot, 0L);
                        videoState.index = i;
                        if (i >= videoSlots.size() - 1) {
                            videoState.lastRoundTime = System.currentTimeMillis();
                        }
                        break;
                    } else {
                        AdAppHelper.getInstance(context).debugLog("Facebook视频请求未超过2次请求时间间隔，目前间隔：" + (lastLoadTime - System.currentTimeMillis()));
                    }
                }
            }
        }
    }

    private void loadVideoSlot(VideoSlot slot, long delayMillis) {
        if (slot == null) {
            return;
        }
        long now = System.currentTimeMillis();
        slot.requesting = true;
        slot.requestTime = now;
        videoState.requesting = true;
        videoState.requestTime = now;
        videoLastLoadTimes.put(slot.placementId, now);
        // The RewardedVideoAd and its listener are made once per slot and reused by every later
        // load of that slot.
        if (slot.rewardedVideoAd == null) {
            slot.rewardedVideoAd = new RewardedVideoAd(context, slot.placementId);
            slot.listener = new RewardedVideoAdListener() {

                @Override
                public void onLoggingImpression(Ad ad) {
                    if (adStateListener != null) {
                        adStateListener.onAdOpen(AdType.FacebookVideo, slot.position, videoShowPosition);
                    }
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_显示", "FB_VIDEO", slot.placementId);
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", slot.placementId, "显示_VIDEO");
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_VIDEO", "显示_" + videoShowPosition, slot.placementId);
                }

                // 视频奖励广告被点击
                @Override
                public void onAdClicked(Ad ad) {
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_点击", "FB_VIDEO", slot.placementId);
                    if (adStateListener != null) {
                        adStateListener.onAdClick(AdType.FacebookVideo, slot.position);
                    }
                }

                // 视频奖励广告被关闭
                @Override
                public void onRewardedVideoClosed() {
                    // Closing frees one cache place and restarts the round at slot 0.
                    // rewardCompleted shows whether the completion callback ran for this ad, and
                    // if it did not, the viewer gets onRewardCancel.
                    videoState.size -= 1;
                    videoState.index = 0;
                    AdAppHelper.getInstance(context).debugLog("Facebook视频关闭，重新请求");
                    slot.loaded = false;
                    slot.requesting = false;
                    if (adStateListener != null) {
                        adStateListener.onAdClosed(AdType.FacebookVideo, slot.position);
                    }
                    if (slot.rewardCompleted == false) {
                        if (rewardedListener != null) {
                            rewardedListener.onRewardCancel();
                        }
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadNextVideo();
                        }
                    });
                }

                // 视频奖励广告加载失败
                @Override
                public void onError(Ad ad, AdError error) {
                    AdAppHelper.getInstance(context).uploadFirstLoadAdStates(slot.placementId, false);
                    slot.errorCode = error.getErrorCode();
                    if (slot.errorCode == AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE) {
                        recordLoadFailure(slot.placementId, AdType.FacebookVideo);
                    }
                    slot.loaded = false;
                    slot.requesting = false;
                    if (adStateListener != null) {
                        adStateListener.onAdLoadFailed(AdType.FacebookVideo, slot.position, error.getErrorMessage());
                    }
                    videoState.requesting = false;
                    videoState.index += 1;
                    if (videoState.index < videoSlots.size()) {
                        AdAppHelper.getInstance(context).debugLog("Facebook视频请求失败，请求下一个");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadNextVideo();
                            }
                        });
                    } else {
                        videoState.failures += 1;
                        AdAppHelper.getInstance(context).debugLog("Facebook视频请求一轮结束");
                    }
                }

                // 视频奖励广告已加载
                @Override
                public void onAdLoaded(Ad ad) {
                    // A slot dropped from the list by reloadAdSlots while its request was in
                    // flight is appended again when the load completes.
                    if (videoSlots.indexOf(slot) == -1) {
                        videoSlots.add(slot);
                    }
                    AdAppHelper.getInstance(context).uploadFirstLoadAdStates(slot.placementId, true);
                    slot.loaded = true;
                    slot.requesting = false;
                    // Cleared on each load, so the next close judges reward completion for this ad
                    // only.
                    slot.rewardCompleted = false;
                    slot.refreshCount = 0;
                    if (adStateListener != null) {
                        adStateListener.onAdLoaded(AdType.FacebookVideo, slot.position);
                    }
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_加载成功", "FB_VIDEO", slot.placementId);
                    videoState.size += 1;
                    videoState.requesting = false;
                    videoState.index = 0;
                    AdAppHelper.getInstance(context).debugLog("Facebook视频请求成功，重置");
                }

                // 视频奖励广告播放完成，发放奖励
                @Override
                public void onRewardedVideoCompleted() {
                    // The flag is set after the reward is sent; the close callback reads it to
                    // decide whether to call onRewardCancel.
                    if (rewardedListener != null) {
                        rewardedListener.onReward();
                    }
                    slot.rewardCompleted = true;
                }
            };
        }
        // If loadAd throws, the exception is swallowed and the slot and list stay marked
        // requesting until requestTimeout lets loadNextVideo move on.
        try {
            slot.rewardedVideoAd.loadAd(slot.rewardedVideoAd.buildLoadAdConfig().withAdListener(slot.listener).build());
            AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_请求", "FB_VIDEO", slot.placementId);
        } catch (Exception e) {}
    }

    public void loadNextFull() {
        // Same round, timeout, cap and scan rules as loadNextBanner, over fullSlots with
        // maxFullCache and the FacebookFull failure records.
        if (fullSlots == null || fullSlots.size() == 0) {
            return;
        }
        if (!fullEnabled) {
            return;
        }
        if (!appActive) {
            return;
        }

        if (AdAppHelper.getInstance(context).isAppQuit()) {
            return;
        }

        AdConfig adConfig = AdAppHelper.getInstance(context).getConfig();
        if (fullState.index >= fullSlots.size()) {
            if (System.currentTimeMillis() - fullState.lastRoundTime < adConfig.adControl.roundInterval * 1000) {
                return;
            }
            AdAppHelper.getInstance(context).debugLog("Facebook全屏一轮结束，重新请求");
            fullState.index = 0;
        }
        if (fullState.requesting) {
            if (System.currentTimeMillis() - fullState.requestTime < adConfig.adControl.requestTimeout * 1000) {
                return;
            }
            AdAppHelper.getInstance(context).debugLog("Facebook全屏请求超时，请求下一个");
            fullState.index++;
            fullState.index %= fullSlots.size();
        }
        if (fullState.size >= adConfig.adControl.maxFullCache) {
            return;
        }
        if (fullState.failures >= adConfig.adControl.maxFailedRounds) {
            return;
        }
        for (int i = fullState.index; i < fullSlots.size(); i++) {
            FullSlot slot = fullSlots.get(i);
            if (slot.loaded && (slot.interstitialAd == null || !slot.interstitialAd.isAdInvalidated())) {

            } else {
                if (!slot.requesting && !TextUtils.isEmpty(slot.placementId)) {
                    Long lastFailTime = getLastFailureTime(slot.placementId, AdType.FacebookFull);
                    if (lastFailTime != null && Math.abs(System.currentTimeMillis() - lastFailTime) < adConfig.adControl.frequentLoadCooldown * 1000) {
                        continue;
                    }

                    Long lastLoadTime = fullLastLoadTimes.get(slot.placementId);
                    if (lastLoadTime == null || Math.abs(lastLoadTime - System.currentTimeMillis()) >= adConfig.adControl.minRequestInterval * 1000) {
                        loadFullSlot(slot, false);
                        fullState.index = i;
                        if (i >= fullSlots.size() - 1) {
                            fullState.lastRoundTime = System.currentTimeMillis();
                        }
                        break;
                    } else {
                        AdAppHelper.getInstance(context).debugLog("Facebook全屏请求未超过2次请求时间间隔，目前间隔：" + Math.abs(lastLoadTime - System.currentTimeMillis()));
                    }
                }
            }
        }
    }

    public void preloadFullForPlacement(String placementId) {
        // A preload is refused while another preload or a normal full request is pending; it does
        // not consult fullEnabled, the cache cap, the failure count or isAppQuit.
        if (fullPreloadState.requesting || fullState.requesting) {
            return;
        }
        if (!appActive) {
            return;
        }
        AdConfig adConfig = AdAppHelper.getInstance(context).getConfig();
        // Only unloaded, idle slots whose id equals the argument qualify. The first one past the
        // cooldown and minRequestInterval is requested, and nothing happens if none is.
        for (int i = 0; i < fullSlots.size(); i++) {
            FullSlot slot = fullSlots.get(i);
            if (slot.loaded && (slot.interstitialAd == null || !slot.interstitialAd.isAdInvalidated())) {
                continue;
            }
            if (slot.requesting || TextUtils.isEmpty(slot.placementId)) {
                continue;
            }
            if (!placementId.equals(slot.placementId)) {
                continue;
            }
            Long lastFailTime = getLastFailureTime(slot.placementId, AdType.FacebookFull);
            if (lastFailTime != null && System.currentTimeMillis() - lastFailTime < adConfig.adControl.frequentLoadCooldown * 1000) {
                continue;
            }
            Long lastLoadTime = fullLastLoadTimes.get(slot.placementId);
            if (lastLoadTime == null || Math.abs(lastLoadTime - System.currentTimeMillis()) >= adConfig.adControl.minRequestInterval * 1000) {
                loadFullSlot(slot, true);
                return;
            }
        }
    }

    private void loadFullSlot(FullSlot slot, boolean preloadMode) {
        if (slot == null) {
            return;
        }
        long now = System.currentTimeMillis();
        slot.requesting = true;
        slot.requestTime = now;
        if (firstFullLoadTime == -1) {
            firstFullLoadTime = now;
        }
        // A preload also sets fullState.requesting, so loadNextFull waits for the preload's
        // callback or for requestTimeout.
        fullState.requesting = true;
        fullState.requestTime = now;
        fullLastLoadTimes.put(slot.placementId, now);
        if (preloadMode) {
            fullPreloadState.requesting = true;
            AdAppHelper.getInstance(context).debugLog("Facebook全屏溢出请求");
        }
        slot.preloadMode = preloadMode;
        // The ad and its listener are built once per slot. The listener reads the mode of the
        // current request from the slot.
        if (slot.interstitialAd == null) {
            slot.interstitialAd = new InterstitialAd(context, slot.placementId);
            slot.listener = new InterstitialAdListener() {

                // 插屏广告显示
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    if (adStateListener != null) {
                        adStateListener.onAdOpen(AdType.FacebookFull, slot.position, fullShowPosition);
                    }
                }

                // 插屏广告关闭
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // The dismissed ad frees one cache place, the round restarts at slot 0 and a
                    // new full load is posted.
                    fullState.size -= 1;
                    fullState.index = 0;
                    AdAppHelper.getInstance(context).debugLog("Facebook全屏关闭，重新请求");
                    slot.loaded = false;
                    slot.requesting = false;
                    if (adStateListener != null) {
                        adStateListener.onAdClosed(AdType.FacebookFull, slot.position);
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadNextFull();
                        }
                    });
                }

                // 插屏广告加载失败
                @Override
                public void onError(Ad ad, AdError error) {
                    AdAppHelper.getInstance(context).uploadFirstLoadAdStates(slot.placementId, false);
                    slot.errorCode = error.getErrorCode();
                    if (slot.errorCode == AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE) {
                        recordLoadFailure(slot.placementId, AdType.FacebookFull);
                    }
                    slot.loaded = false;
                    slot.requesting = false;
                    if (adStateListener != null) {
                        adStateListener.onAdLoadFailed(AdType.FacebookFull, slot.position, error.getErrorMessage());
                    }
                    fullState.requesting = false;
                    // A failed preload clears only its own flag; it neither moves the round cursor
                    // nor counts toward maxFailedRounds.
                    if (slot.preloadMode) {
                        fullPreloadState.requesting = false;
                    } else {
                        fullState.index += 1;
                        if (fullState.index < fullSlots.size()) {
                            AdAppHelper.getInstance(context).debugLog("Facebook全屏请求失败，请求下一个");
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadNextFull();
                                }
                            });
                        } else {
                            fullState.failures += 1;
                            AdAppHelper.getInstance(context).debugLog("Facebook全屏请求一轮结束");
                        }
                    }
                }

                // 插屏广告加载完成
                @Override
                public void onAdLoaded(Ad ad) {
                    if (fullSlots.indexOf(slot) == -1) {
                        fullSlots.add(slot);
                    }
                    AdAppHelper.getInstance(context).uploadFirstLoadAdStates(slot.placementId, true);
                    slot.errorCode = 0;
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_加载成功", "FB_FULL", slot.placementId);
                    slot.loaded = true;
                    slot.requesting = false;
                    slot.refreshCount = 0;
                    // readyTime records when this ad became available. The size increase and
                    // cursor reset that follow apply to normal and preload loads alike.
                    slot.readyTime = System.currentTimeMillis();
                    if (adStateListener != null) {
                        adStateListener.onAdLoaded(AdType.FacebookFull, slot.position);
                    }
                    fullState.size += 1;
                    fullState.requesting = false;
                    fullState.index = 0;
                    if (slot.preloadMode) {
                        fullPreloadState.requesting = false;
                    }
                    AdAppHelper.getInstance(context).debugLog("Facebook全屏请求成功，重置");
                }

                // 插屏广告被点击
                @Override
                public void onAdClicked(Ad ad) {
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_点击", "FB_FULL", slot.placementId);
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_FULL", "点击_" + fullShowPosition, slot.placementId);
                    if (adStateListener != null) {
                        adStateListener.onAdClick(AdType.FacebookFull, slot.position);
                    }
                    Random random = new Random();
                    AdConfig adConfig = AdAppHelper.getInstance(context).getConfig();
                    // With loadingRate 30 and clickLoadingMode 1, 30 of the 100 nextInt values
                    // open the click overlay.
                    if (adConfig.adControl.loadingRate > 0 && random.nextInt(100) < adConfig.adControl.loadingRate && adConfig.adControl.clickLoadingMode == 1) {
                        LoadingActivity.showClickLoadingOverlay(context);
                    }
                }

                // 每次插屏广告显示
                @Override
                public void onLoggingImpression(Ad ad) {
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_显示", "FB_FULL", slot.placementId);
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", slot.placementId, "显示_FULL");
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_FULL", "显示_" + fullShowPosition, slot.placementId);
                    // launchPending is set only by the high-eCPM path of showFullSlot when
                    // loadingMode is not 1, and it is used up by the first impression after that
                    // show.
                    if (slot.launchPending) {
                        slot.launchPending = false;
                        // 显示全屏广告时弹出Loading
                        if (!LoadingActivity.showLoadingOverlay(context)) {
                            launchLoadingActivity();
                        }
                    }
                }
            };
        }
        try {
            slot.interstitialAd.loadAd(slot.interstitialAd.buildLoadAdConfig().withAdListener(slot.listener).build());
            AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_请求", "FB_FULL", slot.placementId);
        } catch (Exception e) {}
    }

    public void loadNextNativeFull() {
        // Same round logic as loadNextBanner over nativeFullAds, but capped by maxFullCache and
        // sharing the FacebookNative failure records and nativeLastLoadTimes with the other native
        // lists.
        if (nativeFullAds == null || nativeFullAds.size() == 0) {
            return;
        }
        if (!nativeFullEnabled) {
            return;
        }

        if (!appActive) {
            return;
        }

        if (AdAppHelper.getInstance(context).isAppQuit()) {
            return;
        }

        AdConfig adConfig = AdAppHelper.getInstance(context).getConfig();
        if (nativeFullState.index >= nativeFullAds.size()) {
            if (System.currentTimeMillis() - nativeFullState.lastRoundTime < adConfig.adControl.roundInterval * 1000) {
                return;
            }
            AdAppHelper.getInstance(context).debugLog("FBN一轮结束，重新请求");
            nativeFullState.index = 0;
        }
        if (nativeFullState.requesting) {
            if (System.currentTimeMillis() - nativeFullState.requestTime < adConfig.adControl.requestTimeout * 1000) {
                return;
            }
            AdAppHelper.getInstance(context).debugLog("FBN原生请求超时，请求下一个");
            nativeFullState.index = (nativeFullState.index + 1) % nativeFullAds.size();
        }
        if (nativeFullState.size >= adConfig.adControl.maxFullCache) {
            return;
        }
        if (nativeFullState.failures >= adConfig.adControl.maxFailedRounds) {
            return;
        }
        for (int i = nativeFullState.index; i < nativeFullAds.size(); i++) {
            NativeSlot slot = nativeFullAds.get(i);
            if (slot.loaded && (slot.nativeAd == null || !slot.nativeAd.isAdInvalidated())) {

            } else {
                if (slot.requesting || TextUtils.isEmpty(slot.placementId)) {
                    continue;
                }
                if (canShowNative(slot, false, false)) {
                    continue;
                }

                Long lastFailTime = getLastFailureTime(slot.placementId, AdType.FacebookNative);
                if (lastFailTime != null && Math.abs(System.currentTimeMillis() - lastFailTime) < adConfig.adControl.frequentLoadCooldown * 1000) {
                    continue;
                }

                Long lastLoadTime = nativeLastLoadTimes.get(slot.placementId);
                if (lastLoadTime == null || Math.abs(lastLoadTime - System.currentTimeMillis()) >= adConfig.adControl.minRequestInterval * 1000) {
                    loadNativeFullSlot(slot, 0L);
                    nativeFullState.index = i;
                    if (i >= nativeFullAds.size() - 1) {
                        nativeFullState.lastRoundTime = System.currentTimeMillis();
                    }
                    break;
                }
            }
        }
    }

    private void loadNativeFullSlot(NativeSlot slot, long delayMillis) {
        if (slot == null) {
            return;
        }
        long now = System.currentTimeMillis();
        slot.requesting = true;
        slot.requestTime = now;
        nativeFullState.requesting = true;
        nativeFullState.requestTime = now;
        nativeLastLoadTimes.put(slot.placementId, now);

        // The new NativeAd replaces slot.nativeAd at request time, whereas loadNativeSlot and
        // loadNativeBannerAd swap in their new ad only after it has loaded.
        slot.nativeAd = new NativeAd(context, slot.placementId);

        slot.listener = new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError error) {
                AdAppHelper.getInstance(context).uploadFirstLoadAdStates(slot.placementId, false);
                slot.errorCode = error.getErrorCode();
                if (slot.errorCode == AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE) {
                    recordLoadFailure(slot.placementId, AdType.FacebookNative);
                }
                slot.requesting = false;
                slot.loaded = false;
                if (adStateListener != null) {
                    // Failures here are reported with position 0 rather than the slot's position.
                    adStateListener.onAdLoadFailed(AdType.FacebookNativeFull, 0, error.getErrorMessage());
                }
                nativeFullState.requesting = false;
                nativeFullState.index += 1;
                if (nativeFullState.index < nativeFullAds.size()) {
                    AdAppHelper.getInstance(context).debugLog("FBN请求失败，请求下一个");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadNextNativeFull();
                        }
                    });
                } else {
                    nativeFullState.failures += 1;
                    AdAppHelper.getInstance(context).debugLog("FBN请求一轮结束");
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (nativeFullAds.indexOf(slot) == -1) {
                    nativeFullAds.add(slot);
                }
                AdAppHelper.getInstance(context).uploadFirstLoadAdStates(slot.placementId, true);

                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_加载成功", "FB_FULL", slot.placementId);

                slot.loaded = true;
                slot.requesting = false;
                slot.impressed = false;
                slot.errorCode = 0;
                slot.refreshCount = 0;
                if (adStateListener != null) {
                    adStateListener.onAdLoaded(AdType.FacebookNativeFull, slot.position);
                }
                nativeFullState.size += 1;
                nativeFullState.requesting = false;
                nativeFullState.index = 0;
                AdAppHelper.getInstance(context).debugLog("FBN请求成功，重置");
            }

            @Override
            public void onAdClicked(Ad ad) {
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_点击", "FB_FULL", slot.placementId);
                Random random = new Random();
                AdConfig adConfig = AdAppHelper.getInstance(context).getConfig();
                if (adConfig.adControl.loadingRate > 0 && random.nextInt(100) < adConfig.adControl.loadingRate && adConfig.adControl.clickLoadingMode == 1) {
                    LoadingActivity.showClickLoadingOverlay(context);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // The first impression uses up the slot: loaded is cleared, one cache place is
                // freed, the cursor is reset and the next native full load is posted.
                if (!slot.impressed) {
                    slot.impressionTime = System.currentTimeMillis();
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_显示", "FB_FULL", slot.placementId);
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", slot.placementId, "显示_FULL");
                    slot.impressed = true;
                    slot.loaded = false;
                    nativeFullState.index = 0;
                    nativeFullState.size -= 1;
                    AdAppHelper.getInstance(context).debugLog("FBN展示，重新请求");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadNextNativeFull();
                        }
                    });
                }
            }
        };
        slot.nativeAd.loadAd(slot.nativeAd.buildLoadAdConfig().withAdListener(slot.listener).build());
        AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_请求", "FB_FULL", slot.placementId);
    }

    public void loadNextNative() {
        // Same gates as loadNextBanner over nativeAds, with maxNativeCache. The scan has no loaded
        // test of its own; canShowNative decides, so a slot still within its reuse count or switch
        // time is kept, while an unloaded, clicked or used-up slot is requested again.
        if (nativeAds == null || nativeAds.size() == 0) {
            return;
        }
        if (!nativeEnabled) {
            return;
        }

        if (!appActive) {
            return;
        }

        if (AdAppHelper.getInstance(context).isAppQuit()) {
            return;
        }

        AdConfig adConfig = AdAppHelper.getInstance(context).getConfig();
        if (nativeState.index >= nativeAds.size()) {
            if (System.currentTimeMillis() - nativeState.lastRoundTime < adConfig.adControl.roundInterval * 1000) {
                return;
            }
            AdAppHelper.getInstance(context).debugLog("Facebook原生一轮结束，重新请求");
            nativeState.index = 0;
        }
        if (nativeState.requesting) {
            if (System.currentTimeMillis() - nativeState.requestTime < adConfig.adControl.requestTimeout * 1000) {
                return;
            }
            AdAppHelper.getInstance(context).debugLog("Facebook原生请求超时，请求下一个");
            nativeState.index++;
            nativeState.index %= nativeAds.size();
        }
        if (nativeState.size >= adConfig.adControl.maxNativeCache) {
            return;
        }
        if (nativeState.failures >= adConfig.adControl.maxFailedRounds) {
            return;
        }

        for (int i = nativeState.index; i < nativeAds.size(); i++) {
            NativeSlot slot = nativeAds.get(i);

            if (slot.requesting || TextUtils.isEmpty(slot.placementId)) {
                continue;
            }
            if (canShowNative(slot, false, false)) {
                continue;
            }
            Long lastFailTime = getLastFailureTime(slot.placementId, AdType.FacebookNative);
            if (lastFailTime != null && Math.abs(System.currentTimeMillis() - lastFailTime) < adConfig.adControl.frequentLoadCooldown * 1000) {
                continue;
            }
            Long lastLoadTime = nativeLastLoadTimes.get(slot.placementId);
            if (lastLoadTime == null || Math.abs(lastLoadTime - System.currentTimeMillis()) >= adConfig.adControl.minRequestInterval * 1000) {
                loadNativeSlot(slot, false);
                nativeState.index = i;
                if (i >= nativeAds.size() - 1) {
                    nativeState.lastRoundTime = System.currentTimeMillis();
                }
                break;
            }
        }
    }

    // 对指定 placement 额外发起一次原生广告请求。
    public void preloadNativeForPlacement(String placementId) {
        // Refused while a preload or normal native request is pending; nativeEnabled, the cache
        // cap and the failure cap are not checked.
        if (nativePreloadState.requesting || nativeState.requesting) {
            return;
        }
        if (!appActive) {
            return;
        }
        AdConfig adConfig = AdAppHelper.getInstance(context).getConfig();
        for (int i = 0; i < nativeAds.size(); i++) {
            NativeSlot slot = nativeAds.get(i);
            if (slot.requesting || TextUtils.isEmpty(slot.placementId)) {
                continue;
            }
            if (canShowNative(slot, false, false)) {
                continue;
            }
            if (!placementId.equals(slot.placementId)) {
                continue;
            }
            Long lastFailTime = getLastFailureTime(slot.placementId, AdType.FacebookNative);
            if (lastFailTime != null && Math.abs(System.currentTimeMillis() - lastFailTime) < adConfig.adControl.frequentLoadCooldown * 1000) {
                continue;
            }
            Long lastLoadTime = nativeLastLoadTimes.get(slot.placementId);
            if (lastLoadTime == null || Math.abs(lastLoadTime - System.currentTimeMillis()) >= adConfig.adControl.minRequestInterval * 1000) {
                loadNativeSlot(slot, true);
                return;
            }
        }
    }

    // 加载原生广告
    private void loadNativeSlot(NativeSlot slot, boolean preloadMode) {
        if (slot == null) {
            return;
        }
        long now = System.currentTimeMillis();
        slot.requesting = true;
        // Clearing impressed at request time lets the current, still loaded ad pass
        // canShowNative's not-impressed test until the new one arrives.
        slot.impressed = false;
        slot.requestTime = now;
        nativeLastLoadTimes.put(slot.placementId, now);
        nativeState.requesting = true;
        nativeState.requestTime = now;

        if (preloadMode) {
            nativePreloadState.requesting = true;
            AdAppHelper.getInstance(context).debugLog("Facebook原生溢出请求");
        }

        // The new ad stays local until it loads, so the slot keeps its previous ad for showing
        // during the request.
        NativeAd nativeAd = new NativeAd(context, slot.placementId);
        slot.listener = new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError error) {
                AdAppHelper.getInstance(context).uploadFirstLoadAdStates(slot.placementId, false);
                slot.errorCode = error.getErrorCode();
                if (slot.errorCode == AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE) {
                    recordLoadFailure(slot.placementId, AdType.FacebookNative);
                }
                slot.requesting = false;
                if (adStateListener != null) {
                    adStateListener.onAdLoadFailed(AdType.FacebookNative, slot.position, error.getErrorMessage());
                }
                nativeState.requesting = false;
                // preloadMode is the method argument captured by this listener. A failed preload
                // therefore clears only its own flag and leaves the cursor and failed rounds
                // unchanged.
                if (preloadMode) {
                    nativePreloadState.requesting = false;
                } else {
                    nativeState.index = nativeState.index + 1;
                    if (nativeState.index < nativeAds.size()) {
                        AdAppHelper.getInstance(context).debugLog("Facebook原生请求失败，请求下一个");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadNextNative();
                            }
                        });
                    } else {
                        nativeState.failures += 1;
                        AdAppHelper.getInstance(context).debugLog("Facebook原生请求一轮结束");
                    }
                }

            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (nativeAds.indexOf(slot) == -1) {
                    nativeAds.add(slot);
                }
                // Besides the ad swap, every per-ad counter is reset, including showCount and
                // height, so canShowNative starts over and the next get binds the new ad.
                if (slot.nativeAd != null) {
                    slot.nativeAd.destroy();
                }
                slot.nativeAd = nativeAd;
                slot.loaded = true;
                slot.requesting = false;
                slot.impressed = false;
                slot.clicked = false;
                slot.showCount = 0;
                slot.refreshCount = 0;
                slot.errorCode = 0;
                slot.height = 0;

                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_加载成功", "FB_NATIVE", slot.placementId);

                AdAppHelper.getInstance(context).uploadFirstLoadAdStates(slot.placementId, true);

                if (adStateListener != null) {
                    adStateListener.onAdLoaded(AdType.FacebookNative, slot.position);
                }
                nativeState.size += 1;
                nativeState.requesting = false;
                nativeState.index = 0;
                if (preloadMode) {
                    nativePreloadState.requesting = false;
                }
                AdAppHelper.getInstance(context).debugLog("Facebook原生请求成功，重置");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Each load has its own listener. A click reported by an ad that is no longer the
                // slot's current one is still logged but does not mark the slot clicked.
                if (slot.nativeAd == nativeAd) {
                    slot.clicked = true;
                }
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_点击", "FB_NATIVE", slot.placementId);
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_NATIVE", "点击_" + slot.tag, slot.placementId);

                if (adStateListener != null) {
                    adStateListener.onAdClick(AdType.FacebookNative, slot.position);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Only the first impression per loaded ad counts. It frees one cache place and
                // posts the next native load, while the ad itself stays loaded and usable under
                // canShowNative's reuse rules.
                if (!slot.impressed) {
                    slot.impressionTime = System.currentTimeMillis();
                    if (adStateListener != null) {
                        adStateListener.onAdOpen(AdType.FacebookNative, slot.position);
                    }
                    AdAppHelper.getInstance(context).setLastNativeActiveTime();
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_显示", "FB_NATIVE", slot.placementId);
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", slot.placementId, "显示_NATIVE");
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_NATIVE", "显示_" + slot.tag, slot.placementId);
                    slot.impressed = true;
                    nativeState.index = 0;
                    nativeState.size -= 1;
                    AdAppHelper.getInstance(context).debugLog("Facebook原生展示，重新请求");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadNextNative();
                        }
                    });
                }
            }
        };
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(slot.listener).build());
        AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_请求", "FB_NATIVE", slot.placementId);
    }

    public void loadNextNativeBanner() {
        // Round logic over nativeBannerAds, capped by maxBannerCache; it shares
        // nativeLastLoadTimes and the FacebookNative failure records with the other NativeAd
        // lists.
        if (nativeBannerAds == null || nativeBannerAds.size() == 0) {
            return;
        }
        if (!nativeBannerEnabled) {
            return;
        }

        if (!appActive) {
            return;
        }

        if (AdAppHelper.getInstance(context).isAppQuit()) {
            return;
        }

        AdConfig adConfig = AdAppHelper.getInstance(context).getConfig();
        if (nativeBannerState.index >= nativeBannerAds.size()) {
            if (System.currentTimeMillis() - nativeBannerState.lastRoundTime < adConfig.adControl.roundInterval * 1000) {
                return;
            }
            AdAppHelper.getInstance(context).debugLog("Facebook原生Banner一轮结束，重新请求");
            nativeBannerState.index = 0;
        }
        if (nativeBannerState.requesting) {
            if (System.currentTimeMillis() - nativeBannerState.requestTime < adConfig.adControl.requestTimeout * 1000) {
                return;
            }
            AdAppHelper.getInstance(context).debugLog("Facebook原生Banner请求超时，请求下一个");
            nativeBannerState.index++;
            nativeBannerState.index %= nativeBannerAds.size();
        }
        if (nativeBannerState.size >= adConfig.adControl.maxBannerCache) {
            return;
        }
        if (nativeBannerState.failures >= adConfig.adControl.maxFailedRounds) {
            return;
        }
        for (int i = nativeBannerState.index; i < nativeBannerAds.size(); i++) {
            NativeSlot slot = nativeBannerAds.get(i);
            if (slot.loaded && (slot.nativeAd == null || !slot.nativeAd.isAdInvalidated())) {

            } else {
                if (slot.requesting || TextUtils.isEmpty(slot.placementId)) {
                    continue;
                }

                if (canShowNative(slot, false, false)) {
                    continue;
                }

                Long lastFailTime = getLastFailureTime(slot.placementId, AdType.FacebookNative);
                if (lastFailTime != null && Math.abs(System.currentTimeMillis() - lastFailTime) < adConfig.adControl.frequentLoadCooldown * 1000) {
                    continue;
                }

                Long lastLoadTime = nativeLastLoadTimes.get(slot.placementId);
                if (lastLoadTime == null || Math.abs(lastLoadTime - System.currentTimeMillis()) >= adConfig.adControl.minRequestInterval * 1000) {
                    loadNativeBannerAd(slot, 0L);
                    nativeBannerState.index = i;
                    if (i >= nativeBannerAds.size() - 1) {
                        nativeBannerState.lastRoundTime = System.currentTimeMillis();
                    }
                    break;
                }
            }
        }
    }

    private void loadNativeBannerAd(NativeSlot slot, long delayMillis) {
        if (slot == null) {
            return;
        }
        long now = System.currentTimeMillis();
        slot.requesting = true;
        slot.requestTime = now;
        nativeBannerState.requesting = true;
        nativeBannerState.requestTime = now;
        nativeLastLoadTimes.put(slot.placementId, now);

        // As in loadNativeSlot, the new ad is kept local until it loads.
        NativeAd nativeAd = new NativeAd(context, slot.placementId);
        slot.listener = new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError error) {
                AdAppHelper.getInstance(context).uploadFirstLoadAdStates(slot.placementId, false);
                slot.errorCode = error.getErrorCode();
                if (slot.errorCode == AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE) {
                    recordLoadFailure(slot.placementId, AdType.FacebookNative);
                }
                slot.requesting = false;
                if (adStateListener != null) {
                    adStateListener.onAdLoadFailed(AdType.FacebookNativeBanner, slot.position, error.getErrorMessage());
                }
                nativeBannerState.requesting = false;
                nativeBannerState.index = nativeBannerState.index + 1;
                if (nativeBannerState.index < nativeBannerAds.size()) {
                    AdAppHelper.getInstance(context).debugLog("Facebook原生Banner请求失败，请求下一个");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadNextNativeBanner();
                        }
                    });
                } else {
                    nativeBannerState.failures += 1;
                    AdAppHelper.getInstance(context).debugLog("Facebook原生Banner请求一轮结束");
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (nativeBannerAds.indexOf(slot) == -1) {
                    nativeBannerAds.add(slot);
                }
                // The old ad is destroyed once its replacement has loaded.
                if (slot.nativeAd != null) {
                    slot.nativeAd.destroy();
                }
                slot.nativeAd = nativeAd;
                slot.loaded = true;
                slot.requesting = false;
                slot.impressed = false;
                slot.clicked = false;
                slot.refreshCount = 0;
                slot.errorCode = 0;
                slot.height = 0;

                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_加载成功", "FB_BANNER", slot.placementId);
                AdAppHelper.getInstance(context).uploadFirstLoadAdStates(slot.placementId, true);

                if (adStateListener != null) {
                    adStateListener.onAdLoaded(AdType.FacebookNativeBanner, slot.position);
                }
                nativeBannerState.size += 1;
                nativeBannerState.requesting = false;
                nativeBannerState.index = 0;
                AdAppHelper.getInstance(context).debugLog("Facebook原生Banner请求成功，重置");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Any click marks the slot, and from then on canShowNative rejects it.
                slot.clicked = true;
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_点击", "FB_BANNER", slot.placementId);
                if (adStateListener != null) {
                    adStateListener.onAdClick(AdType.FacebookNativeBanner, slot.position);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                if (!slot.impressed) {
                    slot.impressionTime = System.currentTimeMillis();
                    if (adStateListener != null) {
                        adStateListener.onAdOpen(AdType.FacebookNativeBanner, slot.position);
                    }
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_显示", "FB_BANNER", slot.placementId);
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", slot.placementId, "显示_BANNER");
                    slot.impressed = true;
                    // A native banner is used up by its first impression: loaded is cleared, so it
                    // is no longer offered, and the next load is posted.
                    slot.loaded = false;
                    nativeBannerState.index = 0;
                    nativeBannerState.size -= 1;
                    AdAppHelper.getInstance(context).debugLog("Facebook原生Banner展示，重新请求");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadNextNativeBanner();
                        }
                    });
                }
            }
        };
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(slot.listener).build());
        AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_请求", "FB_BANNER", slot.placementId);
    }

    public void loadNextNativeBannerSlot() {
        // Shares nativeBannerEnabled with loadNextNativeBanner but keeps its own state, its own
        // last-load map and the FacebookNativeBanner failure records; capped by maxBannerCache.
        if (nativeBannerSlots == null || nativeBannerSlots.size() == 0) {
            return;
        }
        if (!nativeBannerEnabled) {
            return;
        }
        if (!appActive) {
            return;
        }

        if (AdAppHelper.getInstance(context).isAppQuit()) {
            return;
        }

        AdConfig adConfig = AdAppHelper.getInstance(context).getConfig();
        if (nativeBannerSlotState.index >= nativeBannerSlots.size()) {
            if (System.currentTimeMillis() - nativeBannerSlotState.lastRoundTime < adConfig.adControl.roundInterval * 1000) {
                return;
            }
            AdAppHelper.getInstance(context).debugLog("Facebook原生Banner一轮结束，重新请求");
            nativeBannerSlotState.index = 0;
        }
        if (nativeBannerSlotState.requesting) {
            if (System.currentTimeMillis() - nativeBannerSlotState.requestTime < adConfig.adControl.requestTimeout * 1000) {
                return;
            }
            AdAppHelper.getInstance(context).debugLog("Facebook原生Banner请求超时，请求下一个");
            nativeBannerSlotState.index++;
            nativeBannerSlotState.index %= nativeBannerSlots.size();
        }
        if (nativeBannerSlotState.size >= adConfig.adControl.maxBannerCache) {
            return;
        }
        if (nativeBannerSlotState.failures >= adConfig.adControl.maxFailedRounds) {
            return;
        }
        for (int i = nativeBannerSlotState.index; i < nativeBannerSlots.size(); i++) {
            NativeBannerSlot slot = nativeBannerSlots.get(i);
            if (slot.loaded && (slot.nativeBannerAd == null || !slot.nativeBannerAd.isAdInvalidated())) {
            } else {
                if (slot.requesting || TextUtils.isEmpty(slot.placementId)) {
                    continue;
                }
                Long lastFailTime = getLastFailureTime(slot.placementId, AdType.FacebookNativeBanner);
                if (lastFailTime != null && System.currentTimeMillis() - lastFailTime < adConfig.adControl.frequentLoadCooldown * 1000) {
                    continue;
                }
                Long lastLoadTime = nativeBannerLastLoadTimes.get(slot.placementId);
                if (lastLoadTime == null || Math.abs(lastLoadTime - System.currentTimeMillis()) >= adConfig.adControl.minRequestInterval * 1000) {
                    loadNativeBannerSlotAd(slot, 0L);
                    nativeBannerSlotState.index = i;
                    if (i >= nativeBannerSlots.size() - 1) {
                        nativeBannerSlotState.lastRoundTime = System.currentTimeMillis();
                    }
                    break;
                }
            }
        }
    }

    private void loadNativeBannerSlotAd(NativeBannerSlot slot, long delayMillis) {
        if (slot == null) {
            return;
        }
        long now = System.currentTimeMillis();
        slot.requesting = true;
        slot.requestTime = now;
        nativeBannerSlotState.requesting = true;
        nativeBannerSlotState.requestTime = now;
        nativeBannerLastLoadTimes.put(slot.placementId, now);
        // The new NativeBannerAd is stored in the slot only once it loads.
        NativeBannerAd nativeBannerAd = new NativeBannerAd(context, slot.placementId);

        slot.listener = new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError error) {
                AdAppHelper.getInstance(context).uploadFirstLoadAdStates(slot.placementId, false);
                slot.errorCode = error.getErrorCode();
                if (slot.errorCode == AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE) {
                    recordLoadFailure(slot.placementId, AdType.FacebookNativeBanner);
                }
                slot.requesting = false;
                if (adStateListener != null) {
                    adStateListener.onAdLoadFailed(AdType.FacebookNativeBanner, slot.position, error.getErrorMessage());
                }
                nativeBannerSlotState.requesting = false;
                nativeBannerSlotState.index = nativeBannerSlotState.index + 1;
                if (nativeBannerSlotState.index < nativeBannerSlots.size()) {
                    AdAppHelper.getInstance(context).debugLog("Facebook原生Banner请求失败，请求下一个");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadNextNativeBannerSlot();
                        }
                    });
                } else {
                    nativeBannerSlotState.failures += 1;
                    AdAppHelper.getInstance(context).debugLog("Facebook原生Banner请求一轮结束");
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (nativeBannerSlots.indexOf(slot) == -1) {
                    nativeBannerSlots.add(slot);
                }
                slot.nativeBannerAd = nativeBannerAd;
                slot.loaded = true;
                slot.requesting = false;
                slot.impressed = false;
                slot.clicked = false;
                slot.refreshCount = 0;
                slot.errorCode = 0;
                // Height 0 makes the next getNativeBannerSlotView call bind the new ad.
                slot.height = 0;

                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_加载成功", "FB_BANNER", slot.placementId);
                AdAppHelper.getInstance(context).uploadFirstLoadAdStates(slot.placementId, true);

                if (adStateListener != null) {
                    adStateListener.onAdLoaded(AdType.FacebookNativeBanner, slot.position);
                }
                nativeBannerSlotState.size += 1;
                nativeBannerSlotState.requesting = false;
                nativeBannerSlotState.index = 0;
                AdAppHelper.getInstance(context).debugLog("Facebook原生Banner请求成功，重置");
            }

            @Override
            public void onAdClicked(Ad ad) {
                slot.clicked = true;
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_点击", "FB_BANNER", slot.placementId);
                if (adStateListener != null) {
                    adStateListener.onAdClick(AdType.FacebookNativeBanner, slot.position);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                if (!slot.impressed) {
                    slot.impressionTime = System.currentTimeMillis();
                    if (adStateListener != null) {
                        adStateListener.onAdOpen(AdType.FacebookNativeBanner, slot.position);
                    }
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_显示", "FB_BANNER", slot.placementId);
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", slot.placementId, "显示_BANNER");
                    slot.impressed = true;
                    // The first impression clears loaded and frees one cache place, then posts the
                    // next load for this list.
                    slot.loaded = false;
                    nativeBannerSlotState.index = 0;
                    nativeBannerSlotState.size -= 1;
                    AdAppHelper.getInstance(context).debugLog("Facebook原生Banner展示，重新请求");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadNextNativeBannerSlot();
                        }
                    });
                }
            }
        };
        nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig().withAdListener(slot.listener).build());
        AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_请求", "FB_BANNER", slot.placementId);
    }

    // 将 native banner 广告填充到 50dp 布局并注册交互视图。
    private void bindNativeBannerView(NativeBannerSlot slot, int position) {
        try {
            // The previous registration is dropped before the new layout is registered. The
            // container is created once and reused, so a reference handed out earlier stays the
            // view that shows the ad.
            if (slot.nativeBannerAd != null) {
                slot.nativeBannerAd.unregisterView();
            }
            if (slot.container == null) {
                slot.container = new AdContainerView(context);
            }
            slot.container.removeAllViews();
            View adView = LayoutInflater.from(context).inflate(R.layout.adsplugin_native_50_ad_layout, slot.container, false);
            slot.container.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            NativeAdLayout nativeAdLayout = adView.findViewById(R.id.ads_plugin_native_ad_container);
            View adUnitView = adView.findViewById(R.id.ads_plugin_native_ad_unit);
            AdAppHelper adAppHelper = AdAppHelper.getInstance(context);
            boolean needColor = false;

            // Colors are chosen by group position and applied only when the position falls inside
            // the array; the text color is applied only when a text color entry exists for that
            // position.
            if (AdAppHelper.NATIVE_BG_COLOR_LIST != null && position < AdAppHelper.NATIVE_BG_COLOR_LIST.length) {
                adUnitView.setBackgroundColor(AdAppHelper.NATIVE_BG_COLOR_LIST[position]);
            }
            int textColor = Color.BLACK;
            if (AdAppHelper.NATIVE_TEXT_COLOR_LIST != null && position < AdAppHelper.NATIVE_TEXT_COLOR_LIST.length) {
                textColor = AdAppHelper.NATIVE_TEXT_COLOR_LIST[position];
                needColor = true;
            }

            MediaView nativeAdIcon = adView.findViewById(R.id.ads_plugin_native_ad_icon);
            TextView nativeAdTitle = adView.findViewById(R.id.ads_plugin_native_ad_title);
            MediaView nativeAdMedia = adView.findViewById(R.id.ads_plugin_native_ad_media);
            TextView nativeAdBody = adView.findViewById(R.id.ads_plugin_native_ad_body);
            Button nativeAdCallToAction = adView.findViewById(R.id.ads_plugin_native_ad_call_to_action);

            if (nativeAdTitle != null) {
                nativeAdTitle.setText(slot.nativeBannerAd.getAdHeadline());
                if (needColor) {
                    nativeAdTitle.setTextColor(textColor);
                }
            }
            if (nativeAdBody != null) {
                String body = slot.nativeBannerAd.getAdBodyText();
                // The literal text "null" is treated as missing and the untrimmed body is tried
                // instead; the body is left unset when both are missing.
                if (body == null || "null".equals(body)) {
                    body = slot.nativeBannerAd.getAdUntrimmedBodyText();
                }
                if (body != null && !body.equals("null")) {
                    nativeAdBody.setText(body);
                }
                if (needColor) {
                    nativeAdBody.setTextColor(textColor);
                }
                if (nativeAdBody instanceof MarqueeTextView) {
                    ((MarqueeTextView) nativeAdBody).startMarquee();
                }
            }
            if (nativeAdCallToAction != null) {
                nativeAdCallToAction.setText(slot.nativeBannerAd.getAdCallToAction());
            }

            int backgroundResourceId = adAppHelper.getNativeBackgroundResourceId();
            if (backgroundResourceId != -1 && adUnitView != null) {
                adUnitView.setBackgroundResource(backgroundResourceId);
            }

            if (nativeAdMedia != null) {
                nativeAdMedia.setVisibility(View.GONE);
            }

            LinearLayout adChoicesContainer = adView.findViewById(R.id.ads_plugin_ad_choices_container);
            if (adChoicesContainer != null) {
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(new AdOptionsView(context, slot.nativeBannerAd, nativeAdLayout));
            }

            AdConfig adConfig = AdAppHelper.getInstance(context).getConfig();
            Random random = new Random();
            // nativeClickRate is a percentage. With 40, the values 0 to 39 make the ad clickable,
            // through the call-to-action, title and body in click mode 1 or through the whole
            // container otherwise; the other 60 values register only the ignore button view as
            // clickable.
            if (random.nextInt(100) < adConfig.adControl.nativeClickRate) {
                List<View> clickableViews = new ArrayList<>();
                if (adConfig.adControl.nativeClickMode == 1) {
                    if (nativeAdCallToAction != null) {
                        clickableViews.add(nativeAdCallToAction);
                    }
                    if (nativeAdTitle != null) {
                        clickableViews.add(nativeAdTitle);
                    }
                    if (nativeAdBody != null) {
                        clickableViews.add(nativeAdBody);
                    }
                    slot.nativeBannerAd.registerViewForInteraction(slot.container, nativeAdIcon, clickableViews);
                } else {
                    slot.nativeBannerAd.registerViewForInteraction(slot.container, nativeAdIcon);
                }
            } else {
                List<View> ignoreViews = new ArrayList<>();
                ignoreViews.add(adView.findViewById(R.id.ads_plugin_ignore_btn));
                slot.nativeBannerAd.registerViewForInteraction(slot.container, nativeAdIcon, ignoreViews);
            }

            // Height is set only after the bind succeeds, so a failed bind leaves it unchanged and
            // the next get tries again.
            slot.height = 50;
        } catch (Exception e) {
            // Failures are logged frame by frame and not rethrown; the get method still returns
            // slot.container as the failed bind left it.
            StackTraceElement[] stackTraceElementArray = e.getStackTrace();
            if (stackTraceElementArray != null) {
                for (StackTraceElement stackTraceElement : stackTraceElementArray) {
                    AdAppHelper.getInstance(context).debugLog(stackTraceElement.toString());
                }
            }
        }
    }

    // 按高度和样式填充原生广告布局并注册交互视图。
    private void bindNativeView(NativeSlot slot, int position, int height, NativeStyle style) {
        try {
            if (slot.nativeAd != null) {
                slot.nativeAd.unregisterView();
            }
            if (slot.container == null) {
                slot.container = new AdContainerView(context);
            }
            slot.container.removeAllViews();

            // With StyleNull the height picks the layout, and any height other than WRAP_CONTENT,
            // 50, 80, 150, 180, 250 or 300 falls back to the match-parent layout. Any other style
            // picks its game or translate layout, and a style not listed keeps the default.
            int adLayout = R.layout.adsplugin_native_match_parent_ad_layout;
            if (style == NativeStyle.StyleNull) {
                switch (height) {
                    case ViewGroup.LayoutParams.WRAP_CONTENT:
                        adLayout = R.layout.adsplugin_native_match_parent_ad_layout;
                        break;
                    case 50:
                        adLayout = R.layout.adsplugin_native_50_ad_layout;
                        break;
                    case 80:
                        adLayout = R.layout.adsplugin_native_80_ad_layout;
                        break;
                    case 150:
                        adLayout = R.layout.adsplugin_native_150_ad_layout;
                        break;
                    case 180:
                        adLayout = R.layout.adsplugin_native_180_ad_layout;
                        break;
                    case 250:
                        adLayout = R.layout.adsplugin_native_250_ad_layout;
                        break;
                    case 300:
                        adLayout = R.layout.adsplugin_native_300_ad_layout;
                        break;
                }
            } else {
                switch (style) {
                    case Style1:
                        adLayout = R.layout.adsplugin_native_for_game_1_facebook_layout;
                        break;
                    case Style2:
                        adLayout = R.layout.adsplugin_native_for_game_2_facebook_layout;
                        break;
                    case Style3:
                        adLayout = R.layout.adsplugin_native_for_game_3_facebook_layout;
                        break;
                    case Style4:
                        adLayout = R.layout.adsplugin_native_for_game_4_facebook_layout;
                        break;
                    case StyleForTranslate:
                        adLayout = R.layout.adsplugin_native_80_ad_layout_for_translate;
                        break;
                    default:
                        break;
                }
            }
            View adView = LayoutInflater.from(context).inflate(adLayout, slot.container, false);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            // A styled layout gets the requested height converted from dp to pixels. Unstyled
            // WRAP_CONTENT fills the container, and other unstyled heights keep WRAP_CONTENT.
            if (style != NativeStyle.StyleNull) {
                lp.height = DateUtils.dpToPx(height);
            } else {
                if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            }

            slot.container.addView(adView, lp);

            NativeAdLayout nativeAdLayout = adView.findViewById(R.id.ads_plugin_native_ad_container);
            View adUnitView = adView.findViewById(R.id.ads_plugin_native_ad_unit);
            AdAppHelper adAppHelper = AdAppHelper.getInstance(context);
            boolean needColor = false;

            if (AdAppHelper.NATIVE_BG_COLOR_LIST != null && position < AdAppHelper.NATIVE_BG_COLOR_LIST.length) {
                adUnitView.setBackgroundColor(AdAppHelper.NATIVE_BG_COLOR_LIST[position]);
            }

            int textColor = Color.BLACK;
            if (AdAppHelper.NATIVE_TEXT_COLOR_LIST != null && position < AdAppHelper.NATIVE_TEXT_COLOR_LIST.length) {
                textColor = AdAppHelper.NATIVE_TEXT_COLOR_LIST[position];
                needColor = true;
            }

            MediaView nativeAdIcon = adView.findViewById(R.id.ads_plugin_native_ad_icon);
            TextView nativeAdTitle = adView.findViewById(R.id.ads_plugin_native_ad_title);
            MediaView nativeAdMedia = adView.findViewById(R.id.ads_plugin_native_ad_media);
            TextView nativeAdBody = adView.findViewById(R.id.ads_plugin_native_ad_body);
            Button nativeAdCallToAction = adView.findViewById(R.id.ads_plugin_native_ad_call_to_action);
            Button nativeAdCallToActionIgnore = adView.findViewById(R.id.ads_plugin_native_ad_call_to_action_ignore);

            // The icon is hidden for the two smallest heights.
            if (height == 50 || height == 80) {
                if (nativeAdIcon != null) {
                    nativeAdIcon.setVisibility(View.GONE);
                }
            }

            if (nativeAdTitle != null) {
                nativeAdTitle.setText(slot.nativeAd.getAdHeadline());
                if (needColor) {
                    nativeAdTitle.setTextColor(textColor);
                }
            }
            if (nativeAdBody != null) {
                String body = slot.nativeAd.getAdBodyText();
                if (body == null || "null".equals(body)) {
                    body = slot.nativeAd.getAdUntrimmedBodyText();
                }
                if (body != null && !body.equals("null")) {
                    nativeAdBody.setText(body);
                }
                if (needColor) {
                    nativeAdBody.setTextColor(textColor);
                }
                if (nativeAdBody instanceof MarqueeTextView) {
                    ((MarqueeTextView) nativeAdBody).startMarquee();
                }
            }

            // Both call-to-action buttons start hidden; only the branch chosen below makes one of
            // them visible.
            if (nativeAdCallToAction != null) {
                nativeAdCallToAction.setVisibility(View.GONE);
                nativeAdCallToAction.setText(slot.nativeAd.getAdCallToAction());
            }
            if (nativeAdCallToActionIgnore != null) {
                nativeAdCallToActionIgnore.setText(slot.nativeAd.getAdCallToAction());
                nativeAdCallToActionIgnore.setVisibility(View.GONE);
            }

            int backgroundResourceId = adAppHelper.getNativeBackgroundResourceId();
            if (backgroundResourceId != -1 && adUnitView != null) {
                adUnitView.setBackgroundResource(backgroundResourceId);
            }

            LinearLayout adChoicesContainer = adView.findViewById(R.id.ads_plugin_ad_choices_container);
            if (adChoicesContainer != null) {
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(new AdOptionsView(context, slot.nativeAd, nativeAdLayout));
            }

            AdConfig adConfig = AdAppHelper.getInstance(context).getConfig();
            Random random = new Random();
            boolean showIgnore = false;
            // showIgnore is decided by the first ignore entry for this placement. With rate 70,
            // the nextInt values 71 to 99 enable it, 29 out of 100; no entry, or nativeIgnore
            // disabled, leaves it false.
            if (adConfig.nativeIgnore.enabled == 1 && adConfig.nativeIgnore.entries != null) {
                for (int i = 0; i < adConfig.nativeIgnore.entries.size(); i++) {
                    AdConfig.NativeStyleEntry entry = adConfig.nativeIgnore.entries.get(i);
                    if (entry.placementId.equals(slot.placementId)) {
                        if (entry.rate < random.nextInt(100)) {
                            showIgnore = true;
                        }
                        break;
                    }
                }
            }

            if (showIgnore && nativeAdCallToActionIgnore != null) {
                List<View> ignoreViews = new ArrayList<>();
                // With nativeClickRate 40, the values 41 to 99 register only the ignore button;
                // the values 0 to 40 show the ignore call-to-action and register it.
                if (random.nextInt(100) > adConfig.adControl.nativeClickRate) {
                    ignoreViews.add(adView.findViewById(R.id.ads_plugin_ignore_btn));
                    slot.nativeAd.registerViewForInteraction(slot.container, nativeAdMedia, nativeAdIcon, ignoreViews);
                } else {
                    nativeAdCallToActionIgnore.setVisibility(View.VISIBLE);
                    ignoreViews.add(nativeAdCallToActionIgnore);
                    slot.nativeAd.registerViewForInteraction(slot.container, nativeAdMedia, nativeAdIcon, ignoreViews);
                }
            } else {
                List<View> clickableViews = new ArrayList<>();
                // Click mode 1 shows the call-to-action and makes it the only clickable view;
                // other modes register the whole container.
                if (adConfig.adControl.nativeClickMode == 1) {
                    if (nativeAdCallToAction != null) {
                        nativeAdCallToAction.setVisibility(View.VISIBLE);
                        clickableViews.add(nativeAdCallToAction);
                    }
                    slot.nativeAd.registerViewForInteraction(slot.container, nativeAdMedia, nativeAdIcon, clickableViews);
                } else {
                    slot.nativeAd.registerViewForInteraction(slot.container, nativeAdMedia, nativeAdIcon);
                }
            }

            // Saved after a successful bind so that the get methods can skip rebinding for the
            // same height and style.
            slot.height = height;
            slot.style = style;
        } catch (Exception e) {
            StackTraceElement[] stackTraceElementArray = e.getStackTrace();
            if (stackTraceElementArray != null) {
                for (StackTraceElement stackTraceElement : stackTraceElementArray) {
                    AdAppHelper.getInstance(context).debugLog(stackTraceElement.toString());
                }
            }
        }
    }
    // 打开加载页面。
    private void launchLoadingActivity() {
        // NEW_TASK is needed because the context may not be an activity.
        Intent intent = new Intent(context, LoadingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public int countReadyFull(int position) {
        // Counts loaded, valid interstitials for one group position, without the blacklist check
        // that isFullReady applies.
        int c = 0;
        if (fullSlots != null) {
            for (int i = 0; i < fullSlots.size(); i++) {
                if (fullSlots.get(i).position == position && fullSlots.get(i).loaded && fullSlots.get(i).interstitialAd != null && !fullSlots.get(i).interstitialAd.isAdInvalidated()) {
                    c += 1;
                }
            }
        }
        return c;
    }

    public boolean isFirstFullReady(int position) {
        // Only the first slot with this position and index 0 is considered; the loop stops there
        // whether that slot is ready or not.
        boolean ready = false;
        if (fullSlots != null) {
            for (int i = 0; i < fullSlots.size(); i++) {
                if (fullSlots.get(i).position == position && fullSlots.get(i).index == 0) {
                    if (fullSlots.get(i).loaded && fullSlots.get(i).interstitialAd != null && !fullSlots.get(i).interstitialAd.isAdInvalidated()) {
                        ready = true;
                    }
                    break;
                }
            }
        }
        return ready;
    }

    public List<AdStatusInfo> getFullAdStatuses() {
        // Gives one entry per full slot in list order, so after reloadAdSlots the kept slot
        // appears first.
        List<AdStatusInfo> list = new ArrayList<AdStatusInfo>();
        for (int i = 0; fullSlots != null && i < fullSlots.size(); i++) {
            FullSlot fullSlot = fullSlots.get(i);

            AdStatusInfo as = new AdStatusInfo();
            as.adUnitId = fullSlot.placementId;
            as.loaded = fullSlot.loaded && fullSlot.interstitialAd != null && !fullSlot.interstitialAd.isAdInvalidated();
            list.add(as);
        }
        return list;
    }

    public List<AdStatusInfo> getNativeAdStatuses() {
        List<AdStatusInfo> list = new ArrayList<AdStatusInfo>();
        for (int i = 0; i < nativeAds.size(); i++) {
            NativeSlot nativeSlot = nativeAds.get(i);

            AdStatusInfo as = new AdStatusInfo();
            as.adUnitId = nativeSlot.placementId;
            // An impressed native slot reports as not loaded here, even though canShowNative may
            // still allow it.
            as.loaded = nativeSlot.loaded && !nativeSlot.impressed && nativeSlot.nativeAd != null && !nativeSlot.nativeAd.isAdInvalidated();
            list.add(as);
        }
        return list;
    }

    // 对应类型的已加载数量是否已达到缓存上限。
    public boolean isCacheFull(AdType adType) {
        // The case labels are compared with adType.getType(), and any other type returns false;
        // nativeBannerSlotState is not covered by any case, and native full shares maxFullCache
        // with interstitials.
        AdConfig adConfig = AdAppHelper.getInstance(context).getConfig();
        switch (adType.getType()) {
            case 5: {
                return bannerState.size >= adConfig.adControl.maxBannerCache;
            }
            case 20: {
                return videoState.size >= adConfig.adControl.maxVideoCache;
            }
            case 7: {
                return fullState.size >= adConfig.adControl.maxFullCache;
            }
            case 6: {
                return nativeState.size >= adConfig.adControl.maxNativeCache;
            }
            case 8: {
                return nativeFullState.size >= adConfig.adControl.maxFullCache;
            }
            case 9: {
                return nativeBannerState.size >= adConfig.adControl.maxBannerCache;
            }
        }
        return false;
    }

    private List<LoadRecord> loadRecordsFromPrefs() {
        // An empty string, a parse error or an empty parsed list all yield a new empty ArrayList,
        // so callers always get a list they can add to.
        String recordJson = prefs.getString("fb_load_too_frequently", "");
        if (recordJson == null || TextUtils.isEmpty(recordJson)) {
            return new ArrayList<LoadRecord>();
        } else {
            try {
                List<LoadRecord> adRecordList = gson.fromJson(recordJson, new TypeToken<List<LoadRecord>>() {}.getType());
                if (adRecordList != null && !adRecordList.isEmpty()) {
                    return adRecordList;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return new ArrayList<LoadRecord>();
        }
    }

    private void pruneLoadRecords() {
        // Records with no time, or older than frequentLoadCooldown × 1800 ms, are removed; with
        // frequentLoadCooldown 60 that limit is 108000 ms, or 108 s. The preferences are rewritten
        // only when something was removed.
        if (loadRecords == null || loadRecords.isEmpty()) {
            return;
        }
        boolean pruned = false;
        AdConfig adConfig = AdAppHelper.getInstance(context).getConfig();
        Iterator<LoadRecord> iterator = loadRecords.iterator();
        while (iterator.hasNext()) {
            LoadRecord loadRecord = iterator.next();
            if (loadRecord.c <= 0
                    || Math.abs(System.currentTimeMillis() - loadRecord.c) > adConfig.adControl.frequentLoadCooldown * 1800) {
                pruned = true;
                iterator.remove();
            }
        }
        if (pruned) {
            prefs.edit().putString("fb_load_too_frequently", gson.toJson(loadRecords)).apply();
        }
    }

    private void recordLoadFailure(String placementId, AdType adType) {
        LoadRecord matchedRecord = null;
        // Records with a missing id are skipped. A match needs the same id and the same type
        // number, so one id can have separate records for different ad types.
        for (LoadRecord lr : loadRecords) {
            if (lr.a == null || TextUtils.isEmpty(lr.a)) {
                continue;
            }
            if (lr.a.equals(placementId)) {
                if (lr.b != null && lr.b.getType() == adType.getType()) {
                    matchedRecord = lr;
                    break;
                }
            }
        }
        // A new pair is appended and an existing one gets a fresh time; the whole list is saved on
        // every call, so the cooldown survives restarts.
        if (matchedRecord == null) {
            matchedRecord = new LoadRecord();
            matchedRecord.b = adType;
            matchedRecord.a = placementId;
            matchedRecord.c = System.currentTimeMillis();
            loadRecords.add(matchedRecord);
        } else {
            matchedRecord.c = System.currentTimeMillis();
        }
        prefs.edit().putString("fb_load_too_frequently", gson.toJson(loadRecords)).apply();
    }

    private long getLastFailureTime(String placementId, AdType adType) {
        // Returns c of the first matching record, or else 0; callers box the result into a Long
        // that is never null.
        LoadRecord matchedRecord = null;
        for (LoadRecord lr : loadRecords) {
            if (lr.a == null || TextUtils.isEmpty(lr.a)) {
                continue;
            }
            if (lr.a.equals(placementId)) {
                if (lr.b != null && lr.b.getType() == adType.getType()) {
                    matchedRecord = lr;
                    break;
                }
            }
        }
        if (matchedRecord != null) {
            return matchedRecord.c;
        } else {
            return 0;
        }
    }

    private class VideoSlot {
        public String placementId;
        public int position;
        public int index;

        /**
         * The ad and its listener are created on the slot's first load and kept for the life of
         * the slot.
         */
        public RewardedVideoAd rewardedVideoAd;
        private RewardedVideoAdListener listener;

        public boolean loaded;
        public boolean requesting;
        public long requestTime;

        /**
         * Set by the completion callback and cleared on each load; the close callback reads it to
         * choose between nothing and onRewardCancel.
         */
        public boolean rewardCompleted;
        private int errorCode;
        public int refreshCount;
    }

    private class BannerSlot {
        private String placementId;
        private int position;
        private int index;

        /**
         * Created on the first load and replaced only when null or invalidated; this is the view
         * that getBannerView hands out.
         */
        private AdView adView;
        private AdListener listener;

        private boolean loaded;
        private boolean requesting;
        private long requestTime;
        private boolean impressed;

        private int failureCount;
        private int errorCode;
        /**
         * Time of the last visible refresh or forced reset, read by refreshBanners for its
         * timeout; it stays 0 until first set.
         */
        private long refreshTime;
    }

    private class FullSlot {
        public String placementId;
        public int position;
        public int index;

        public InterstitialAd interstitialAd;
        private InterstitialAdListener listener;

        public boolean loaded;
        /**
         * Set by showFullSlot and used up by the first impression callback that follows.
         */
        public boolean launchPending;
        public boolean requesting;
        /** Whether the running request is a preload for its placement. */
        public boolean preloadMode;
        public long requestTime;

        public int errorCode;
        /**
         * Set on each successful load.
         */
        public long readyTime;
        public int refreshCount;
    }

    // Facebook 原生广告在管理器内部维护的缓存对象，包含可复用的广告 SDK 资源和容器。
    private class NativeSlot {
        private String placementId;
        public int position;
        public int index;

        /**
         * Holds the ad that is shown. loadNativeSlot and loadNativeBannerAd swap in a new one on
         * success, while loadNativeFullSlot swaps at request time.
         */
        private NativeAd nativeAd;
        private NativeAdListener listener;
        /**
         * Created on the first bind and reused for every later ad in the slot.
         */
        private AdContainerView container;

        private boolean loaded;
        private boolean requesting;
        private long requestTime;

        /**
         * impressionTime is set on the first impression of each loaded ad and read by
         * canShowNative for its switch-time test.
         */
        private long impressionTime;
        private boolean impressed;
        private boolean clicked;

        /**
         * showCount counts the getNativeAdView calls for the current ad and resets on load. tag is
         * the label last given by a get or show call, and it is used in the click and impression
         * events.
         */
        public int showCount;
        public int errorCode;
        public String tag;
        public int refreshCount;
        /**
         * height and style record the last successful bind; height 0 after a load forces the next
         * get to bind.
         */
        public int height;
        public NativeStyle style = NativeStyle.StyleNull;
    }

    // NativeBannerAd 对应的槽位。
    private class NativeBannerSlot {
        private String placementId;
        public int position;
        public int index;

        /**
         * Assigned only in onAdLoaded.
         */
        private NativeBannerAd nativeBannerAd;
        private NativeAdListener listener;
        private AdContainerView container;

        private boolean loaded;
        private boolean requesting;
        private long requestTime;

        private long impressionTime;
        private boolean impressed;
        private boolean clicked;

        public int refreshCount;
        public int errorCode;
        /**
         * 50 after a bind and 0 after a load, which is what the get methods test before rebinding.
         */
        public int height;
    }
}
