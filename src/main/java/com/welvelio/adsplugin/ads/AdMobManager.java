/*
 * Loads and shows Google Mobile Ads for several formats: banners, fixed-size banner-native views,
 * native, native banner, native full-screen, interstitials, rewarded video, rewarded interstitials
 * and app-open ads. Unit ids come from AdAppHelper's config. Each format keeps a list of slots
 * flattened from the config's id groups and one AdLoadState that drives a waterfall. A load method
 * requests the next eligible slot, and the SDK callbacks update that slot and the state; on
 * failure they post the load method again through the main-thread handler until the list is
 * exhausted. Caps on loaded ads and failed rounds, a per-unit minimum request interval, a request
 * timeout and a pause between rounds all gate those requests, and the load methods do nothing
 * until start() has been called and the format's autoload flag is set. Most readiness, getter and
 * show methods only hand out loaded slots and skip units on AdAppHelper's blacklist.
 */
package com.welvelio.adsplugin.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.welvelio.adsplugin.R;
import com.welvelio.adsplugin.ads.activity.AdmobAdActivity;
import com.welvelio.adsplugin.ads.activity.LoadingActivity;
import com.welvelio.adsplugin.ads.entity.AdStatusInfo;
import com.welvelio.adsplugin.ads.listener.AdStateListener;
import com.welvelio.adsplugin.ads.listener.RewardedListener;
import com.welvelio.adsplugin.utils.AdLog;
import com.welvelio.adsplugin.utils.DateUtils;
import com.welvelio.adsplugin.views.AdContainerView;
import com.welvelio.adsplugin.views.MarqueeTextView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AdMobManager {

    /**
     * Used to build every AdView, ad loader and Intent. The activities started from here use
     * FLAG_ACTIVITY_NEW_TASK, so this need not be an Activity context.
     */
    Context context;

    /**
     * One slot per configured unit id, in config order, which is also the waterfall order.
     * refreshAdSlots swaps in rebuilt lists, and several load callbacks append their slot again
     * when it is no longer in the current list.
     */
    private ArrayList<RewardedVideoSlot> videoSlots;
    private ArrayList<InterstitialSlot> fullSlots;
    private ArrayList<BannerSlot> bannerSlots;
    /**
     * Banner-native slots reuse BannerSlot because they load an AdView of a fixed configured size
     * rather than a native ad.
     */
    private ArrayList<BannerSlot> bannerNativeSlots;
    /**
     * Native-banner slots hold native ads that getNativeBannerView shows in the 50 dp layout.
     */
    private ArrayList<NativeAdSlot> nativeBannerSlots;
    private ArrayList<NativeFullSlot> nativeFullSlots;
    private ArrayList<NativeAdSlot> nativeSlots;
    private ArrayList<OpenAdSlot> openSlots;

    /**
     * One waterfall state per format. index is the next slot to try, and loading and requestTime
     * mark a request in flight and its age. roundEndTime starts the pause before a new round,
     * loadedCount is compared with the format's cap, and failedRounds with maxFailedRounds.
     */
    private AdLoadState fullState;
    private AdLoadState nativeState;
    private AdLoadState videoState;
    private AdLoadState bannerState;
    private AdLoadState nativeBannerState;
    private AdLoadState bannerNativeState;
    private AdLoadState nativeFullState;
    private AdLoadState openState;
    /**
     * Its loading flag is set when requestFullAd runs with overflow true; preloadFullAdById
     * refuses to start while it is set.
     */
    private AdLoadState fullOverflowState;
    private AdLoadState nativeOverflowState;

    /**
     * Each load method returns at once while its format's flag is false. The flags start false and
     * are changed only through the setters below.
     */
    private boolean videoAutoLoad;
    private boolean bannerAutoLoad;
    private boolean fullAutoLoad;
    private boolean nativeAutoLoad;
    private boolean nativeBannerAutoLoad;
    private boolean bannerNativeAutoLoad;
    private boolean nativeFullAutoLoad;
    private boolean openAutoLoad;
    private boolean rewardedInterstitialAutoLoad;
    /**
     * Set by start() and never cleared here. Every load method and both preload methods do nothing
     * until it is true.
     */
    private boolean started = false;

    /**
     * videoRewardListener hears rewards and cancels for rewarded video; interstitialRewardListener
     * hears rewards earned from rewarded interstitials.
     */
    private RewardedListener videoRewardListener;
    /**
     * Package-private like stateListener, which leaves both reachable from other classes in this
     * package.
     */
    RewardedListener interstitialRewardListener;
    AdStateListener stateListener;

    private long firstInterstitialRequestTime = -1;

    /**
     * Placement names are kept in fields because the SDK callbacks that log and report the open
     * event run after the show call has returned. Each show overwrites the value.
     */
    private String currentFullPlacement = "";
    private String currentVideoPlacement = "";
    String currentRewardedInterstitialPlacement = "";
    /**
     * Mapped reason of the latest interstitial load failure, emptied when an interstitial loads.
     */
    private String lastErrorReason;

    /**
     * Retries and reloads are posted here rather than called directly, so they run on the main
     * looper after the current SDK callback has returned.
     */
    Handler mainHandler;

    /**
     * Last request time per unit id, checked against requestInterval seconds.
     * nativeLastRequestTimes is shared by native, native-banner and native full-screen slots, and
     * bannerLastRequestTimes by banner and banner-native slots, so one unit id listed in two of
     * those formats throttles both.
     */
    Map<String, Long> fullLastRequestTimes = new HashMap<>();
    Map<String, Long> videoLastRequestTimes = new HashMap<>();
    Map<String, Long> rewardedInterstitialLastRequestTimes = new HashMap<>();
    Map<String, Long> nativeLastRequestTimes = new HashMap<>();
    Map<String, Long> openLastRequestTimes = new HashMap<>();
    Map<String, Long> bannerLastRequestTimes = new HashMap<>();
    /**
     * Package-private, like rewardedInterstitialState and currentRewardedInterstitialPlacement, so
     * other classes in this package can reach them.
     */
    ArrayList<RewardedInterstitialSlot> rewardedInterstitialSlots;
    AdLoadState rewardedInterstitialState;

    /**
     * Builds every slot list from the config. For a format with id groups [[a, b], [c]] the list
     * is a (position 0, index 0), b (0, 1), c (1, 0). The whole build sits in one try, so an
     * exception in one format leaves that format and every later one with a null list. That is why
     * most methods check the lists for null.
     */
    public AdMobManager(Context context) {
        this.context = context;

        fullState = new AdLoadState();
        nativeState = new AdLoadState();
        videoState = new AdLoadState();
        bannerState = new AdLoadState();
        nativeBannerState = new AdLoadState();
        bannerNativeState = new AdLoadState();
        nativeFullState = new AdLoadState();
        openState = new AdLoadState();
        rewardedInterstitialState = new AdLoadState();
        fullOverflowState = new AdLoadState();  // 全屏广告服务溢出请求
        nativeOverflowState = new AdLoadState(); // 原生广告服务溢出请求
        AdLog.logAdMessage("步骤2.1.1.1：Ad对象初始化-AdMob-new对象-开始");
        try {
            // The config is read once for the whole build; later config changes reach the slot
            // lists only through refreshAdSlots.
            AdConfig config = AdAppHelper.getInstance(context).getConfig();

            ArrayList<BannerSlot> bannerSlots = new ArrayList<>();
            AdLog.logAdMessage("步骤2.1.1.1.1：Ad对象初始化-AdMob-new对象-banner-开始");
            for (int i = 0; i < config.bannerIds.size(); i++) {
                int j = 0;
                for (String unitId : config.bannerIds.get(i).ids) {
                    BannerSlot item = new BannerSlot();
                    // setFirstLoadAdStates is registered for each banner, banner-native,
                    // native-banner, interstitial, native, native full-screen, rewarded video and
                    // rewarded interstitial unit; the app-open loop below does not call it.
                    AdAppHelper.getInstance(context).setFirstLoadAdStates(unitId);
                    item.unitId = unitId;
                    item.position = i;
                    // index counts within one group, so it restarts at 0 for each position.
                    item.index = j++;
                    bannerSlots.add(item);
                }
            }
            this.bannerSlots = bannerSlots;
            AdLog.logAdMessage("步骤2.1.1.1.1：Ad对象初始化-AdMob-new对象-banner-结束");
            ArrayList<BannerSlot> bannerNativeSlots = new ArrayList<>();
            AdLog.logAdMessage("步骤2.1.1.1.2：Ad对象初始化-AdMob-new对象-BannerNative-开始");
            for (int i = 0; i < config.bannerNativeIds.size(); i++) {
                int j = 0;
                for (String unitId : config.bannerNativeIds.get(i).ids) {
                    BannerSlot item = new BannerSlot();
                    AdAppHelper.getInstance(context).setFirstLoadAdStates(unitId);
                    item.unitId = unitId;
                    item.position = i;
                    // Banner-native sizes are matched by index within a group, not by group. With
                    // sizes [s0, s1], the second id of every group gets s1, and an id past the end
                    // of the sizes list keeps width and height 0.
                    if (j < config.bannerNativeSizes.size()) {
                        item.width = config.bannerNativeSizes.get(j).width;
                        item.height = config.bannerNativeSizes.get(j).height;
                    }
                    item.index = j++;
                    bannerNativeSlots.add(item);
                }
            }
            this.bannerNativeSlots = bannerNativeSlots;
            AdLog.logAdMessage("步骤2.1.1.1.2：Ad对象初始化-AdMob-new对象-BannerNative-结束");
            ArrayList<NativeAdSlot> nativeBannerSlots = new ArrayList<>();
            AdLog.logAdMessage("步骤2.1.1.1.3：Ad对象初始化-AdMob-new对象-NativeBanner-开始");
            for (int i = 0; i < config.nativeBannerIds.size(); i++) {
                int j = 0;
                for (String unitId : config.nativeBannerIds.get(i).ids) {
                    NativeAdSlot item = new NativeAdSlot();
                    AdAppHelper.getInstance(context).setFirstLoadAdStates(unitId);
                    item.unitId = unitId;
                    item.position = i;
                    item.index = j++;
                    nativeBannerSlots.add(item);
                }
            }
            this.nativeBannerSlots = nativeBannerSlots;
            AdLog.logAdMessage("步骤2.1.1.1.3：Ad对象初始化-AdMob-new对象-NativeBanner-结束");
            ArrayList<InterstitialSlot> fullSlots = new ArrayList<>();
            AdLog.logAdMessage("步骤2.1.1.1.4：Ad对象初始化-AdMob-new对象-全屏-开始");
            for (int i = 0; i < config.fullIds.size(); i++) {
                int j = 0;
                for (String unitId : config.fullIds.get(i).ids) {
                    InterstitialSlot item = new InterstitialSlot();
                    AdAppHelper.getInstance(context).setFirstLoadAdStates(unitId);
                    item.unitId = unitId;
                    item.position = i;
                    item.index = j++;
                    fullSlots.add(item);
                }
            }
            this.fullSlots = fullSlots;
            AdLog.logAdMessage("步骤2.1.1.1.4：Ad对象初始化-AdMob-new对象-全屏-结束");
            ArrayList<NativeAdSlot> nativeSlots = new ArrayList<>();
            AdLog.logAdMessage("步骤2.1.1.1.5：Ad对象初始化-AdMob-new对象-native-开始");
            for (int i = 0; i < config.nativeIds.size(); i++) {
                int j = 0;
                for (String unitId : config.nativeIds.get(i).ids) {
                    NativeAdSlot item = new NativeAdSlot();
                    AdAppHelper.getInstance(context).setFirstLoadAdStates(unitId);
                    item.unitId = unitId;
                    item.position = i;
                    item.index = j++;
                    nativeSlots.add(item);
                }
            }
            this.nativeSlots = nativeSlots;
            AdLog.logAdMessage("步骤2.1.1.1.5：Ad对象初始化-AdMob-new对象-native-结束");
            ArrayList<NativeFullSlot> nativeFullSlots = new ArrayList<>();
            AdLog.logAdMessage("步骤2.1.1.1.6：Ad对象初始化-AdMob-new对象-native全屏-开始");
            for (int i = 0; i < config.nativeFullIds.size(); i++) {
                int j = 0;
                for (String unitId : config.nativeFullIds.get(i).ids) {
                    NativeFullSlot item = new NativeFullSlot();
                    AdAppHelper.getInstance(context).setFirstLoadAdStates(unitId);
                    item.unitId = unitId;
                    item.position = i;
                    item.index = j++;
                    nativeFullSlots.add(item);
                }
            }
            this.nativeFullSlots = nativeFullSlots;
            AdLog.logAdMessage("步骤2.1.1.1.6：Ad对象初始化-AdMob-new对象-native全屏-结束");
            ArrayList<RewardedVideoSlot> videoSlots = new ArrayList<>();
            AdLog.logAdMessage("步骤2.1.1.1.7：Ad对象初始化-AdMob-new对象-video-开始");
            for (int i = 0; i < config.videoIds.size(); i++) {
                int j = 0;
                for (String unitId : config.videoIds.get(i).ids) {
                    RewardedVideoSlot item = new RewardedVideoSlot();
                    AdAppHelper.getInstance(context).setFirstLoadAdStates(unitId);
                    item.unitId = unitId;
                    item.position = i;
                    item.index = j++;
                    videoSlots.add(item);
                }
            }
            this.videoSlots = videoSlots;
            AdLog.logAdMessage("步骤2.1.1.1.7：Ad对象初始化-AdMob-new对象-video-结束");
            ArrayList<RewardedInterstitialSlot> rewardedInterstitialSlots = new ArrayList<>();
            AdLog.logAdMessage("步骤2.1.1.1.8：Ad对象初始化-AdMob-new对象-rewardedInterstitial-开始");
            for (int i = 0; i < config.rewardedInterstitialIds.size(); i++) {
                int j = 0;
                for (String unitId : config.rewardedInterstitialIds.get(i).ids) {
                    RewardedInterstitialSlot item = new RewardedInterstitialSlot();
                    AdAppHelper.getInstance(context).setFirstLoadAdStates(unitId);
                    item.unitId = unitId;
                    item.position = i;
                    item.index = j++;
                    rewardedInterstitialSlots.add(item);
                }
            }
            this.rewardedInterstitialSlots = rewardedInterstitialSlots;
            AdLog.logAdMessage("步骤2.1.1.1.8：Ad对象初始化-AdMob-new对象-rewardedInterstitial-结束");

            // App-open slots are built like the others but without setFirstLoadAdStates, and their
            // load callbacks never call uploadFirstLoadAdStates either.
            ArrayList<OpenAdSlot> openSlots = new ArrayList<>();
            for (int i = 0; i < config.openAdIds.size(); i++) {
                int j = 0;
                for (String unitId : config.openAdIds.get(i).ids) {
                    OpenAdSlot item = new OpenAdSlot();
                    item.unitId = unitId;
                    item.position = i;
                    item.index = j++;
                    openSlots.add(item);
                }
            }
            this.openSlots = openSlots;

        } catch (Exception e) {
            // Only the message is logged; lists not yet assigned stay null.
            AdLog.logAdMessage("步骤2.1.1.1：Ad对象初始化-AdMob-new对象-失败原因(" + e.getMessage() + ")");
        }

        // Created after the try so the handler exists even when the slot build failed.
        mainHandler = new Handler(Looper.getMainLooper());
        AdLog.logAdMessage("步骤2.1.1.1：Ad对象初始化-AdMob-new对象-结束");
    }

    /**
     * Opens the gate that every load method checks. It does not itself trigger any load, so the
     * caller still has to call the load methods.
     */
    public void start() {
        started = true;
    }

    /**
     * Sets the process-wide MobileAds request configuration: the AdMob test device ids from
     * AdAppHelper, plus child-directed tagging and a maximum content rating of G when the config's
     * childDirected equals 1. It affects only requests made after the call.
     */
    public void applyRequestConfiguration() {
        ArrayList<String> deviceIds = AdAppHelper.getTestDeviceIdList(AdNetwork.AdMob);
        RequestConfiguration.Builder configurationBuilder = new RequestConfiguration.Builder();
        configurationBuilder.setTestDeviceIds(deviceIds);
        AdConfig adConfig = AdAppHelper.getInstance(context).getConfig();
        if (adConfig.adControl.childDirected == 1) {
            configurationBuilder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
            configurationBuilder.setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G);
        }
        MobileAds.setRequestConfiguration(configurationBuilder.build());
    }


    /**
     * Frees one unit of the banner cap. When the removed view belongs to a banner slot,
     * bannerState.loadedCount drops by one so loadBanner can fetch a replacement. The slot's
     * loaded flag is left as it was, and types other than AdMobBanner are ignored.
     */
    public void onBannerViewRemoved(AdType type, View adView) {
        if (type == null
                || adView == null) {
            return;
        }

        if (type == AdType.AdMobBanner) {
            if (bannerSlots == null) {
                return;
            }
            for (BannerSlot slot : bannerSlots) {
                if (slot.adView == adView) {
                    bannerState.loadedCount--;
                    break;
                }
            }
        }
    }

    /**
     * Destroys the matching banner's AdView and marks the slot destroyed and not loaded. Readiness
     * checks then skip it, and requestBanner builds a new AdView on the slot's next request.
     * bannerState.loadedCount is not changed here; onBannerViewRemoved does that.
     */
    public void destroyBanner(AdType type, View adView) {
        if (type == null
                || adView == null) {
            return;
        }

        if (type == AdType.AdMobBanner) {
            if (bannerSlots == null) {
                return;
            }
            for (BannerSlot slot : bannerSlots) {
                if (slot.adView == adView) {
                    slot.adView.destroy();
                    slot.destroyed = true;
                    slot.loaded = false;
                    break;
                }
            }
        }
    }


    /**
     * Finds the view among banner slots by AdView identity, or among native-banner slots by
     * container identity. Returns an empty string for null arguments, other types or a view that
     * is not found.
     */
    public String getAdUnitId(AdType type, View adView) {
        if (type == null
                || adView == null) {
            return "";
        }
        if (type == AdType.AdMobBanner) {
            if (bannerSlots == null) {
                return "";
            }
            for (BannerSlot slot : bannerSlots) {
                if (slot.adView == adView) {
                    return slot.adView.getAdUnitId();
                }
            }
        } else if (type == AdType.AdMobNativeBanner) {
            if (nativeBannerSlots == null) {
                return "";
            }
            for (NativeAdSlot slot : nativeBannerSlots) {
                if (slot.container == adView) {
                    return slot.container.getNativeId();
                }
            }
        }

        return "";
    }

    /**
     * Called for a displayed banner to detect a refresh that never reported back. If more than
     * bannerRefreshTimeout seconds have passed since lastRefreshTime, the slot is reset and the
     * waterfall moves on as if that request had failed; otherwise nothing changes. Only
     * AdMobBanner views are handled.
     */
    public void refreshBanner(AdType type, View adView) {
        if (type == null
                || adView == null) {
            return;
        }
        if (type == AdType.AdMobBanner) {
            if (bannerSlots == null) {
                return;
            }
            for (BannerSlot slot : bannerSlots) {
                if (slot.adView == adView) {
                    AdConfig adConfig = AdAppHelper.getInstance(context).getConfig();
                    // Example: a bannerRefreshTimeout of 60 means a gap over 60 000 ms triggers
                    // the reset. lastRefreshTime starts at 0, so a slot that never had it set
                    // passes on the first call. Math.abs keeps a clock moved backwards from
                    // blocking the check.
                    if (Math.abs(System.currentTimeMillis() - slot.lastRefreshTime) > adConfig.adControl.bannerRefreshTimeout * 1000) {
                        AdAppHelper.getInstance(context).debugLog("Banner: Banner自动刷新没回调");
                        slot.lastRefreshTime = System.currentTimeMillis();
                        slot.loaded = false;
                        slot.loading = false;
                        AdAppHelper.getInstance(context).addBanner();
                        // Advancing the index mirrors a load failure. Either the next slot is
                        // tried on the main looper or, past the last slot, the round counts as
                        // failed.
                        bannerState.index++;
                        if (bannerState.index < bannerSlots.size()) {
                            AdAppHelper.getInstance(context).debugLog("AdMobBanner请求失败，请求下一个");
                            mainHandler.post(() -> retryBannerLoad());
                        } else {
                            bannerState.failedRounds++;
                            AdAppHelper.getInstance(context).debugLog("AdMobBanner请求一轮结束");
                        }
                    }
                    return;
                }
            }
        }

    }

    /**
     * Posted by refreshBanner. It runs loadBanner with all its usual gates, so it may request
     * nothing.
     */
    private void retryBannerLoad() {
        loadBanner();
    }


    /**
     * Rebuilds the interstitial, native, native full-screen, rewarded video, rewarded interstitial
     * and app-open lists from the current config while keeping loaded slots, so their ads survive
     * a config change. Banner, banner-native and native-banner lists are not rebuilt.
     */
    public void refreshAdSlots() {
        try {
            AdConfig config = AdAppHelper.getInstance(context).getConfig();
            ArrayList<InterstitialSlot> freshFullSlots = new ArrayList<>();
            // Loaded slots are carried over first, keeping their ads and counters. They therefore
            // sit ahead of new slots in the rebuilt list and in the waterfall order. A loaded slot
            // whose id has left the config is kept too.
            for (InterstitialSlot slot : fullSlots) {
                if (slot.loaded) {
                    AdAppHelper.getInstance(context).debugLog("Reuse Full Ad, position=" + slot.position + ", index=" + slot.index + ", id=" + slot.unitId);
                    freshFullSlots.add(slot);
                }
            }
            for (int i = 0; i < config.fullIds.size(); i++) {
                int j = 0;
                for (String unitId : config.fullIds.get(i).ids) {
                    InterstitialSlot item = new InterstitialSlot();
                    AdAppHelper.getInstance(context).setFirstLoadAdStates(unitId);
                    item.unitId = unitId;
                    item.position = i;
                    item.index = j++;
                    boolean exist = false;
                    for (InterstitialSlot slot : freshFullSlots) {
                        // A config entry counts as present only when unit id, position and index
                        // all match a kept slot. The same id moved to another group or place gets
                        // a fresh, unloaded slot next to the kept one.
                        if (slot.unitId.equals(item.unitId) && slot.position == item.position && slot.index == item.index) {
                            exist = true;
                            break;
                        }
                    }
                    if (!exist) {
                        freshFullSlots.add(item);
                    }
                }
            }
            this.fullSlots = freshFullSlots;

            ArrayList<NativeAdSlot> freshNativeSlots = new ArrayList<>();
            for (NativeAdSlot slot : nativeSlots) {
                if (slot.loaded) {
                    AdAppHelper.getInstance(context).debugLog("Reuse Native Ad, position=" + slot.position + ", index=" + slot.index + ", id=" + slot.unitId);
                    freshNativeSlots.add(slot);
                }
            }
            for (int i = 0; i < config.nativeIds.size(); i++) {
                int j = 0;
                for (String unitId : config.nativeIds.get(i).ids) {
                    NativeAdSlot item = new NativeAdSlot();
                    AdAppHelper.getInstance(context).setFirstLoadAdStates(unitId);
                    item.unitId = unitId;
                    item.position = i;
                    item.index = j++;
                    boolean exist = false;
                    for (NativeAdSlot slot : freshNativeSlots) {
                        if (slot.unitId.equals(item.unitId) && slot.position == item.position && slot.index == item.index) {
                            exist = true;
                            break;
                        }
                    }
                    if (!exist) {
                        freshNativeSlots.add(item);
                    }
                }
            }
            this.nativeSlots = freshNativeSlots;

            ArrayList<NativeFullSlot> freshFullNativeSlots = new ArrayList<>();
            for (NativeFullSlot slot : nativeFullSlots) {
                // For native full-screen, rewarded video and rewarded interstitial, only the first
                // loaded slot is carried over; any other loaded slot of those formats is replaced
                // by a fresh one.
                if (slot.loaded) {
                    freshFullNativeSlots.add(slot);
                    break;
                }
            }
            for (int i = 0; i < config.nativeFullIds.size(); i++) {
                int j = 0;
                for (String unitId : config.nativeFullIds.get(i).ids) {
                    NativeFullSlot item = new NativeFullSlot();
                    AdAppHelper.getInstance(context).setFirstLoadAdStates(unitId);
                    item.unitId = unitId;
                    item.position = i;
                    item.index = j++;
                    boolean exist = false;
                    for (NativeFullSlot slot : freshFullNativeSlots) {
                        if (slot.unitId.equals(item.unitId) && slot.position == item.position && slot.index == item.index) {
                            exist = true;
                            break;
                        }
                    }
                    if (!exist) {
                        freshFullNativeSlots.add(item);
                    }
                }
            }
            this.nativeFullSlots = freshFullNativeSlots;

            ArrayList<RewardedVideoSlot> freshVideoSlots = new ArrayList<>();
            if (videoSlots != null && !videoSlots.isEmpty()) {
                for (RewardedVideoSlot slot : videoSlots) {
                    if (slot.loaded) {
                        freshVideoSlots.add(slot);
                        break;
                    }
                }
            }
            // Fresh video and rewarded-interstitial slots are created only when no kept slot
            // matches. Unlike the other formats, they are not registered with
            // setFirstLoadAdStates.
            for (int i = 0; i < config.videoIds.size(); i++) {
                int j = 0;
                for (String unitId : config.videoIds.get(i).ids) {
                    boolean unitExist = false;
                    for (RewardedVideoSlot slot : freshVideoSlots) {
                        if (slot.unitId.equals(unitId) && slot.position == i && slot.index == j) {
                            unitExist = true;
                            break;
                        }
                    }
                    if (unitExist) {
                        j++;
                        continue;
                    }
                    RewardedVideoSlot item = new RewardedVideoSlot();
                    item.unitId = unitId;
                    item.position = i;
                    item.index = j;
                    freshVideoSlots.add(item);
                    j++;
                }
            }
            this.videoSlots = freshVideoSlots;

            ArrayList<RewardedInterstitialSlot> freshRewardedInterstitialSlots = new ArrayList<>();
            if (rewardedInterstitialSlots != null && !rewardedInterstitialSlots.isEmpty()) {
                for (RewardedInterstitialSlot slot : rewardedInterstitialSlots) {
                    if (slot.loaded) {
                        freshRewardedInterstitialSlots.add(slot);
                        break;
                    }
                }
            }
            for (int i = 0; i < config.rewardedInterstitialIds.size(); i++) {
                int j = 0;
                for (String unitId : config.rewardedInterstitialIds.get(i).ids) {
                    boolean unitExist = false;
                    for (RewardedInterstitialSlot slot : freshRewardedInterstitialSlots) {
                        if (slot.unitId.equals(unitId) && slot.position == i && slot.index == j) {
                            unitExist = true;
                            break;
                        }
                    }
                    if (unitExist) {
                        j++;
                        continue;
                    }
                    RewardedInterstitialSlot item = new RewardedInterstitialSlot();
                    item.unitId = unitId;
                    item.position = i;
                    item.index = j;
                    freshRewardedInterstitialSlots.add(item);
                    j++;
                }
            }
            this.rewardedInterstitialSlots = freshRewardedInterstitialSlots;

            ArrayList<OpenAdSlot> freshOpenSlots = new ArrayList<>();
            for (OpenAdSlot slot : openSlots) {
                if (slot.loaded) {
                    AdAppHelper.getInstance(context).debugLog("Reuse Open Ad, position=" + slot.position + ", index=" + slot.index + ", id=" + slot.unitId);
                    freshOpenSlots.add(slot);
                }
            }
            for (int i = 0; i < config.openAdIds.size(); i++) {
                int j = 0;
                for (String unitId : config.openAdIds.get(i).ids) {
                    OpenAdSlot item = new OpenAdSlot();
                    item.unitId = unitId;
                    item.position = i;
                    item.index = j++;
                    boolean exist = false;
                    for (OpenAdSlot slot : freshOpenSlots) {
                        if (slot.unitId.equals(item.unitId) && slot.position == item.position && slot.index == item.index) {
                            exist = true;
                            break;
                        }
                    }
                    if (!exist) {
                        freshOpenSlots.add(item);
                    }
                }
            }
            this.openSlots = freshOpenSlots;
        } catch (Exception e) {
        }
    }



    /**
     * Clears each format's failedRounds so the load methods stop being blocked by maxFailedRounds.
     * Indexes, loaded counts and the two overflow states are left as they are.
     */
    public void resetStateTimes() {
        fullState.failedRounds = 0;
        nativeState.failedRounds = 0;
        videoState.failedRounds = 0;
        bannerState.failedRounds = 0;
        nativeBannerState.failedRounds = 0;
        bannerNativeState.failedRounds = 0;
        nativeFullState.failedRounds = 0;
        openState.failedRounds = 0;
        rewardedInterstitialState.failedRounds = 0;
    }


    public void setStateListener(AdStateListener listener) {
        stateListener = listener;
    }

    public void setVideoRewardListener(RewardedListener listener) {
        videoRewardListener = listener;
    }


    public void setInterstitialRewardListener(RewardedListener listener) {
        interstitialRewardListener = listener;
    }


    /**
     * The autoload setters only flip the gate; none of them starts a load.
     */
    public void setVideoAutoLoad(boolean autoLoad) {
        this.videoAutoLoad = autoLoad;
    }

    public void setBannerAutoLoad(boolean autoLoad) {
        this.bannerAutoLoad = autoLoad;
    }

    public void setBannerNativeAutoLoad(boolean autoLoad) {
        this.bannerNativeAutoLoad = autoLoad;
    }

    public void setNativeBannerAutoLoad(boolean autoLoad) {
        this.nativeBannerAutoLoad = autoLoad;
    }

    public void setNativeAutoLoad(boolean autoLoad) {
        this.nativeAutoLoad = autoLoad;
    }

    public void setFullAutoLoad(boolean autoLoad) {
        this.fullAutoLoad = autoLoad;
    }

    public void setOpenAutoLoad(boolean autoLoad) {
        this.openAutoLoad = autoLoad;
    }

    public void setNativeFullAutoLoad(boolean autoLoad) {
        this.nativeFullAutoLoad = autoLoad;
    }

    public void setRewardedInterstitialAutoLoad(boolean autoLoad) {
        this.rewardedInterstitialAutoLoad = autoLoad;
    }


    /**
     * True when any rewarded interstitial slot is loaded and its unit is not blacklisted;
     * showRewardedInterstitial picks the first such slot.
     */
    public boolean isRewardedInterstitialReady() {
        if (rewardedInterstitialSlots != null && rewardedInterstitialSlots.size() > 0) {
            for (RewardedInterstitialSlot slot : rewardedInterstitialSlots) {
                if (isRewardedInterstitialUsable(slot)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * loaded is cleared just before an ad is shown, so a slot stays usable from its load until its
     * next show.
     */
    private boolean isRewardedInterstitialUsable(RewardedInterstitialSlot slot) {
        if (slot == null) {
            return false;
        }
        if (AdAppHelper.getInstance(context).inBlackList(slot.unitId)) {
            return false;
        }

        if (slot.loaded) {
            return true;
        }

        return false;
    }


    /**
     * Same test over all video slots; the AtPosition and AtIndex variants narrow it to one config
     * group or one unit.
     */
    public boolean isRewardedVideoReady() {
        if (videoSlots != null && videoSlots.size() > 0) {
            for (RewardedVideoSlot slot : videoSlots) {
                if (isRewardedVideoUsable(slot)) {
                    return true;
                }
            }
        }
        return false;
    }


    public boolean isRewardedVideoReadyAtPosition(int position) {
        if (videoSlots != null && videoSlots.size() > 0) {
            for (RewardedVideoSlot slot : videoSlots) {
                if (slot.position != position) {
                    continue;
                }
                if (isRewardedVideoUsable(slot)) {
                    return true;
                }
            }
        }
        return false;
    }


    public boolean isRewardedVideoReadyAtIndex(int position, int index) {
        if (videoSlots != null && videoSlots.size() > 0) {
            for (RewardedVideoSlot slot : videoSlots) {
                if (slot.position == position && slot.index == index) {
                    if (isRewardedVideoUsable(slot)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same rule as for rewarded interstitials: not blacklisted and loaded. showRewardedVideoAd
     * clears loaded before showing.
     */
    private boolean isRewardedVideoUsable(RewardedVideoSlot slot) {
        if (slot == null) {
            return false;
        }
        if (AdAppHelper.getInstance(context).inBlackList(slot.unitId)) {
            return false;
        }

        if (slot.loaded) {
            return true;
        }

        return false;
    }

    /**
     * Banner readiness needs only loaded and not blacklisted. A banner handed out by getBannerView
     * stays loaded, so it still counts as ready here.
     */
    public boolean isBannerReady() {
        if (bannerSlots == null) {
            return false;
        }

        for (int i = 0; i < bannerSlots.size(); i++) {
            BannerSlot slot = bannerSlots.get(i);
            if (isBannerUsable(slot)) {
                return true;
            }
        }

        return false;
    }

    public boolean isBannerReadyAt(int position, int index) {
        if (bannerSlots == null) {
            return false;
        }

        for (int i = 0; i < bannerSlots.size(); i++) {
            BannerSlot slot = bannerSlots.get(i);
            if (slot.position == position && slot.index == index) {
                if (isBannerUsable(slot)) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean isBannerUsable(BannerSlot slot) {
        if (slot == null) {
            return false;
        }
        if (AdAppHelper.getInstance(context).inBlackList(slot.unitId)) {
            return false;
        }

        if (slot.loaded) {
            return true;
        }

        return false;
    }

    /**
     * Native banners must also pass isNativeReusable, so a clicked ad is not ready, nor is one
     * whose use count and impression window are spent.
     */
    public boolean isNativeBannerReady() {
        if (nativeBannerSlots == null) {
            return false;
        }
        for (int i = 0; i < nativeBannerSlots.size(); i++) {
            NativeAdSlot slot = nativeBannerSlots.get(i);
            if (isNativeUsable(slot) && isNativeReusable(slot, false, false)) {
                return true;
            }
        }
        return false;
    }

    public boolean isNativeBannerReadyAt(int position, int index) {
        if (nativeBannerSlots == null) {
            return false;
        }
        for (int i = 0; i < nativeBannerSlots.size(); i++) {
            NativeAdSlot slot = nativeBannerSlots.get(i);
            if (slot.position == position && slot.index == index) {
                if (isNativeUsable(slot) && isNativeReusable(slot, false, false)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isBannerNativeReady() {
        if (bannerNativeSlots == null) {
            return false;
        }

        for (int i = 0; i < bannerNativeSlots.size(); i++) {
            BannerSlot slot = bannerNativeSlots.get(i);
            if (isBannerNativeUsable(slot)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The slot's configured height must match too, besides position and index.
     */
    public boolean isBannerNativeReadyAt(int position, int index, int height) {
        if (bannerNativeSlots == null) {
            return false;
        }

        for (int i = 0; i < bannerNativeSlots.size(); i++) {
            BannerSlot slot = bannerNativeSlots.get(i);
            // WRAP_CONTENT (-2) is matched as height 250, so a caller asking for -2 finds slots
            // configured 250 high. Slots with no configured size have height 0 and are found only
            // by a height of 0.
            if (height == -2) {
                height = 250;
            }
            if (slot.height == height && slot.position == position && slot.index == index) {
                if (isBannerNativeUsable(slot)) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean isBannerNativeUsable(BannerSlot slot) {
        if (slot == null) {
            return false;
        }
        if (AdAppHelper.getInstance(context).inBlackList(slot.unitId)) {
            return false;
        }

        if (slot.loaded) {
            return true;
        }

        return false;
    }


    /**
     * True when any native slot is loaded, not blacklisted and passes isNativeReusable.
     */
    public boolean isNativeReady(boolean active) {
        if (nativeSlots == null || nativeSlots.size() == 0) {
            return false;
        }
        for (int i = 0; i < nativeSlots.size(); i++) {
            NativeAdSlot slot = nativeSlots.get(i);
            if (isNativeUsable(slot) && isNativeReusable(slot, active, true)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same scan as isNativeReady, with fixed arguments.
     */
    public boolean isNativeAvailable() {
        if (nativeSlots == null) {
            return false;
        }
        for (int i = 0; i < nativeSlots.size(); i++) {
            NativeAdSlot slot = nativeSlots.get(i);
            if (isNativeUsable(slot) && isNativeReusable(slot, false, true)) {
                return true;
            }
        }
        return false;
    }

    public boolean isNativeReadyAt(int position, int index, boolean active) {
        if (nativeSlots == null) {
            return false;
        }
        for (int i = 0; i < nativeSlots.size(); i++) {
            NativeAdSlot slot = nativeSlots.get(i);
            if (slot.position == position && slot.index == index) {
                if (isNativeUsable(slot) && isNativeReusable(slot, active, true)) {
                    return true;
                }
            }
        }
        return false;
    }

    // The clicked flag is read but never reported, so this always returns false.
    public boolean isNativeClickedAt(int position, int index) {
        if (nativeSlots == null) {
            return false;
        }
        for (int i = 0; i < nativeSlots.size(); i++) {
            NativeAdSlot slot = nativeSlots.get(i);
            if (slot.position == position && slot.index == index) {
                if (isNativeUsable(slot)) {
                    boolean clicked = slot.clicked;
                }
            }
        }
        return false;
    }

    /**
     * Public so other classes can check one slot. It does not look at clicks or reuse limits.
     */
    public boolean isNativeUsable(NativeAdSlot slot) {
        if (slot == null) {
            return false;
        }
        if (AdAppHelper.getInstance(context).inBlackList(slot.unitId)) {
            return false;
        }

        if (slot.loaded) {
            return true;
        }

        return false;
    }

    /**
     * A slot is reusable when it is loaded and not clicked, and it has been used fewer times than
     * the unit's reuse count, or never impressed, or impressed less than the unit's switch time
     * ago. switchTime is compared directly with elapsed milliseconds. Example: reuse count 3 and
     * useCount 1 give true. useCount 3 with an impression 10 000 ms ago and a switch time of 30
     * 000 gives true; 40 000 ms ago gives false.
     */
    private boolean isNativeReusable(NativeAdSlot slot, boolean active, boolean autoLoadAllowed) {
        int reuseCount = AdAppHelper.getInstance(context).getNativeReusedCount(slot.unitId);
        int switchTime = AdAppHelper.getInstance(context).getNativeIdSwitchTime(slot.unitId);
        return !slot.clicked && slot.loaded && (slot.useCount < reuseCount
                || (
                !slot.impressed || (System.currentTimeMillis() - slot.impressionTime) < switchTime
        )
        );
    }

    /**
     * Needs both an AppOpenAd object and loaded. Unlike the other formats, no blacklist check is
     * made.
     */
    public boolean isOpenAdReady() {
        for (int i = 0; openSlots != null && i < openSlots.size(); i++) {
            OpenAdSlot slot = openSlots.get(i);
            if (slot.appOpenAd != null && slot.loaded) {
                return true;
            }
        }
        return false;
    }

    public boolean isFullAdReady() {
        for (int i = 0; fullSlots != null && i < fullSlots.size(); i++) {
            InterstitialSlot slot = fullSlots.get(i);
            if (isFullUsable(slot)) {
                return true;
            }
        }

        return false;
    }

    public boolean isFullAdReadyAtPosition(int position) {
        if (fullSlots == null) {
            return false;
        }
        for (int i = 0; i < fullSlots.size(); i++) {
            InterstitialSlot slot = fullSlots.get(i);
            if (slot.position == position) {
                if (isFullUsable(slot)) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isFullAdReadyAt(int position, int index) {
        if (fullSlots == null) {
            return false;
        }
        for (int i = 0; i < fullSlots.size(); i++) {
            InterstitialSlot slot = fullSlots.get(i);
            if (slot.position == position && slot.index == index) {
                if (isFullUsable(slot)) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * An interstitial also needs its InterstitialAd object. loaded stays true through display
     * until the ad's onAdClosed clears it.
     */
    public boolean isFullUsable(InterstitialSlot slot) {
        if (slot == null
                || slot.interstitialAd == null) {
            return false;
        }
        if (AdAppHelper.getInstance(context).inBlackList(slot.unitId)) {
            return false;
        }
        if (slot.loaded) {
            return true;
        }
        return false;
    }

    public boolean isNativeFullReady() {
        for (int i = 0; nativeFullSlots != null && i < nativeFullSlots.size(); i++) {
            NativeFullSlot slot = nativeFullSlots.get(i);
            if (isNativeFullUsable(slot)) {
                return true;
            }
        }

        return false;
    }

    public boolean isNativeFullReadyAtPosition(int position) {
        if (nativeFullSlots == null) {
            return false;
        }
        for (int i = 0; i < nativeFullSlots.size(); i++) {
            NativeFullSlot slot = nativeFullSlots.get(i);
            if (slot.position == position) {
                if (isNativeFullUsable(slot)) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isNativeFullReadyAt(int position, int index) {
        if (nativeFullSlots == null) {
            return false;
        }
        for (int i = 0; i < nativeFullSlots.size(); i++) {
            NativeFullSlot slot = nativeFullSlots.get(i);
            if (slot.position == position && slot.index == index) {
                if (isNativeFullUsable(slot)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A native full-screen slot's loaded flag is cleared at the ad's first impression, not when
     * the activity is launched.
     */
    public boolean isNativeFullUsable(NativeFullSlot slot) {
        if (slot == null) {
            return false;
        }
        if (AdAppHelper.getInstance(context).inBlackList(slot.unitId)) {
            return false;
        }

        if (slot.loaded) {
            return true;
        }

        return false;
    }


    /**
     * Returns the first loaded, non-blacklisted banner's AdView and records it as the current
     * banner, logging the switch as previous=>new. The slot stays loaded. A loadBanner call is
     * scheduled bannerReloadDelay seconds later so a further banner can be fetched within the cap.
     * Returns null when no slot qualifies.
     */
    public View getBannerView() {
        for (int i = 0; bannerSlots != null && i < bannerSlots.size(); i++) {
            BannerSlot slot = bannerSlots.get(i);
            if (slot.loaded
                    && !AdAppHelper.getInstance(context).inBlackList(slot.unitId)) {
                String unitId = slot.unitId;
                String lastBanner = AdAppHelper.getInstance(context).getCurrentBannerId();
                AdAppHelper.getInstance(context).setCurrentBannerId(unitId);
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", "获取Banner", unitId);
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", "替换Banner", lastBanner + "=>" + unitId);
                AdConfig config = AdAppHelper.getInstance(context).getConfig();
                // Example: a bannerReloadDelay of 5 schedules loadBanner 5 000 ms later. The post
                // happens on every successful call, so repeated calls queue repeated loads, each
                // passing through loadBanner's gates.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadBanner();
                    }
                }, config.adControl.bannerReloadDelay * 1000);
                return bannerSlots.get(i).adView;
            }
        }

        return null;
    }

    /**
     * Same as getBannerView, restricted to one position and index.
     */
    public View getBannerViewAt(int position, int index) {
        for (int i = 0; bannerSlots != null && i < bannerSlots.size(); i++) {
            BannerSlot slot = bannerSlots.get(i);
            if (slot.position == position && slot.index == index
                    && slot.loaded
                    && !AdAppHelper.getInstance(context).inBlackList(slot.unitId)) {
                String unitId = slot.unitId;
                String lastBanner = AdAppHelper.getInstance(context).getCurrentBannerId();
                AdAppHelper.getInstance(context).setCurrentBannerId(unitId);
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", "获取Banner", unitId);
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", "替换Banner", lastBanner + "=>" + unitId);
                AdConfig config = AdAppHelper.getInstance(context).getConfig();
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadBanner();
                    }
                }, config.adControl.bannerReloadDelay * 1000);
                return slot.adView;
            }
        }

        return null;
    }

    /**
     * Returns the container of the first ready native banner, re-inflated into the 50 dp layout
     * when its current layout has another height. If that inflation fails it returns null at once,
     * without trying later slots.
     */
    public View getNativeBannerView() {
        if (nativeBannerSlots == null) {
            return null;
        }
        for (int i = 0; i < nativeBannerSlots.size(); i++) {
            NativeAdSlot slot = nativeBannerSlots.get(i);
            if (isNativeUsable(slot) && isNativeReusable(slot, false, false)) {
                // height is 0 after every native-banner load, so the first hand-out of a newly
                // loaded ad always inflates.
                if (slot.height != 50) {
                    if (!inflateNativeAdView(slot, 50, NativeStyle.StyleNull)) {
                        return null;
                    }
                    slot.height = 50;
                    slot.style = NativeStyle.StyleNull;
                }
                String unitId = slot.unitId;
                String last = AdAppHelper.getInstance(context).getCurrentBannerId();
                AdAppHelper.getInstance(context).setCurrentBannerId(unitId);
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", "获取Banner", unitId);
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", "替换Banner", last + "=>" + unitId);
                // useCount is not raised here, unlike in getNativeContainer, so hand-outs of
                // native banners do not use up the reuse count.
                return slot.container;
            }
        }

        return null;
    }

    public View getNativeBannerViewAt(int position, int index) {
        if (nativeBannerSlots == null) {
            return null;
        }
        for (int i = 0; i < nativeBannerSlots.size(); i++) {
            NativeAdSlot slot = nativeBannerSlots.get(i);
            if (slot.position == position && slot.index == index) {
                if (isNativeUsable(slot) && isNativeReusable(slot, false, false)) {
                    if (slot.height != 50) {
                        if (!inflateNativeAdView(slot, 50, NativeStyle.StyleNull)) {
                            return null;
                        }
                        slot.height = 50;
                        slot.style = NativeStyle.StyleNull;
                    }
                    String unitId = slot.unitId;
                    String last = AdAppHelper.getInstance(context).getCurrentBannerId();
                    AdAppHelper.getInstance(context).setCurrentBannerId(unitId);
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", "获取Banner", unitId);
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", "替换Banner", last + "=>" + unitId);
                    return slot.container;
                }
            }
        }

        return null;
    }


    /**
     * Returns a container for the banner-native slot at this position and index, or null when that
     * slot is not loaded or is blacklisted.
     */
    public AdContainerView getBannerNativeContainerAt(int position, int index) {
        for (int i = 0; bannerNativeSlots != null && i < bannerNativeSlots.size(); i++) {
            BannerSlot slot = bannerNativeSlots.get(i);
            if (slot.position == position && slot.index == index) {
                if (isBannerNativeUsable(slot)) {
                    return buildBannerNativeContainer(slot);
                }
            }
        }

        return null;
    }

    /**
     * Wraps the slot's AdView in the slot's own container, which is created once. removeAllViews
     * empties it first, so the same container object is returned on every call. A loadBannerNative
     * call is scheduled after bannerReloadDelay seconds to fetch the next ad.
     */
    private AdContainerView buildBannerNativeContainer(BannerSlot slot) {
        if (slot.loaded) {
            if (slot.container == null) {
                slot.container = new AdContainerView(context);
            }
            slot.container.removeAllViews();
            slot.container.addView(slot.adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", "getNative",
                    "获取AdMob Banner Native, position = [" + slot.position + "], index = [" + slot.index + "], height = [" + slot.height + "]");
            AdConfig config = AdAppHelper.getInstance(context).getConfig();
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadBannerNative();
                }
            }, config.adControl.bannerReloadDelay * 1000);
            return slot.container;
        }
        return null;
    }

    /**
     * Skips only clicked slots; unlike getNativeContainer it does not check isNativeReusable or
     * raise useCount. The ad at this position and index is therefore handed out even after its
     * reuse count is spent. Returns null when inflation fails.
     */
    public AdContainerView getTopNativeContainer(int position, int index, int height, NativeStyle style, String placement) {
        if (nativeSlots == null) {
            return null;
        }
        for (int i = 0; i < nativeSlots.size(); i++) {
            NativeAdSlot slot = nativeSlots.get(i);
            if (slot.position == position && slot.index == index
                    && isNativeUsable(slot)) {
                if (slot.clicked) {
                    continue;
                } else {
                    // The placement is stored on the slot so the impression and click logs of this
                    // ad carry it.
                    slot.placement = placement;
                    // Re-inflation happens only when the height or style differs from what the
                    // slot last inflated; otherwise the existing container is returned as is.
                    if (slot.height != height || slot.style != style) {
                        if (!inflateNativeAdView(slot, height, style)) {
                            return null;
                        }
                        slot.height = height;
                        slot.style = style;
                    }
                    slot.container.setNativeId(slot.unitId);
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", "重用最高位_" + (slot.useCount), slot.unitId);
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", "getNative",
                            "获取AdMob原生广告, position = [" + position + "], index = [" + index + "], height = [" + height + "], style = [" + style + "]");
                    return slot.container;
                }
            }
        }

        return null;
    }

    /**
     * Hands out a reusable native ad for this position and index, inflated for the requested
     * height and style, and counts the use. isNativeReusable compares that count with the unit's
     * reuse count.
     */
    public AdContainerView getNativeContainer(int position, int index, int height, NativeStyle style, boolean active, String placement) {
        if (nativeSlots == null) {
            return null;
        }
        for (int i = 0; i < nativeSlots.size(); i++) {
            NativeAdSlot slot = nativeSlots.get(i);
            if (slot.position == position && slot.index == index
                    && isNativeReusable(slot, active, true)) {
                if (isNativeUsable(slot)) {
                    slot.placement = placement;
                    if (slot.height != height || slot.style != style) {
                        if (!inflateNativeAdView(slot, height, style)) {
                            return null;
                        }
                        slot.height = height;
                        slot.style = style;
                    }
                    // useCount is raised only after a successful inflation; a failed inflation
                    // returns null without counting.
                    slot.useCount++;
                    slot.container.setNativeId(slot.unitId);
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", "使用次数_" + slot.useCount, slot.unitId);

                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", "getNative",
                            "获取AdMob原生广告, position = [" + position + "], index = [" + index + "], height = [" + height + "], style = [" + style + "]");
                    return slot.container;
                }

            }
        }

        return null;
    }


    /**
     * Shows the first usable rewarded interstitial, or does nothing when none is ready.
     */
    public void showRewardedInterstitial(final Activity activity, final String placement) {
        if (rewardedInterstitialSlots == null || rewardedInterstitialSlots.size() <= 0) {
            return;
        }
        for (RewardedInterstitialSlot slot : rewardedInterstitialSlots) {
            if (isRewardedInterstitialUsable(slot)) {
                showRewardedInterstitialAd(activity, slot, placement);
                break;
            }
        }

    }

    private void showRewardedInterstitialAd(Activity activity, RewardedInterstitialSlot slot, String placement) {
        try {
            currentRewardedInterstitialPlacement = placement;
            // Clearing loaded before show keeps a second call from showing the same ad. This
            // method never sets it back, and any exception from show is swallowed.
            slot.loaded = false;
            slot.rewardedInterstitialAd.show(activity,
                    item -> {
                        onRewardedInterstitialEarned(slot, item);
                    }

            );
        } catch (Exception e) {

        }
    }

    /**
     * Marks the slot rewarded and tells interstitialRewardListener; the reward item itself is not
     * read.
     */
    private void onRewardedInterstitialEarned(RewardedInterstitialSlot slot, RewardItem item) {
        slot.rewarded = true;
        if (interstitialRewardListener != null) {
            interstitialRewardListener.onReward();
        }
    }

    /**
     * Shows the first usable rewarded video. The AtPosition and At variants narrow the search to
     * one config group or one unit.
     */
    public void showRewardedVideo(final Activity activity, final String placement) {
        if (videoSlots == null || videoSlots.size() <= 0) {
            return;
        }

        for (RewardedVideoSlot slot : videoSlots) {
            if (isRewardedVideoUsable(slot)) {
                showRewardedVideoAd(activity, slot, placement);
                break;
            }
        }

    }

    public void showRewardedVideoAtPosition(Activity activity, int position, String placement) {
        if (videoSlots == null || videoSlots.size() <= 0) {
            return;
        }

        for (RewardedVideoSlot slot : videoSlots) {
            if (slot.position != position) {
                continue;
            }
            if (isRewardedVideoUsable(slot)) {
                showRewardedVideoAd(activity, slot, placement);
                break;
            }
        }
    }

    public void showRewardedVideoAt(Activity activity, int position, int index, String placement) {
        if (videoSlots == null || videoSlots.size() <= 0) {
            return;
        }

        for (RewardedVideoSlot slot : videoSlots) {
            if (slot.position == position && slot.index == index) {
                if (isRewardedVideoUsable(slot)) {
                    showRewardedVideoAd(activity, slot, placement);
                    break;
                }
            }
        }
    }

    private void showRewardedVideoAd(Activity activity, RewardedVideoSlot slot, String placement) {
        try {
            // The placement goes into a field because onRewardedAdOpened reads it when the ad
            // opens.
            currentVideoPlacement = placement;
            // Cleared before show, so the same ad cannot be shown twice. The slot becomes
            // requestable again once onRewardedAdClosed clears loading.
            slot.loaded = false;

            slot.rewardedAd.show(activity, new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    super.onRewardedAdOpened();
                    if (stateListener != null) {
                        stateListener.onAdOpen(AdType.AdMobVideo, 0, currentVideoPlacement);
                    }

                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_显示", "ADMOB_VIDEO", slot.unitId);
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", slot.unitId, "显示_VIDEO");
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_VIDEO", "显示_" + currentVideoPlacement, slot.unitId);
                }

                @Override
                public void onRewardedAdClosed() {
                    super.onRewardedAdClosed();
                    // Closing the ad frees one unit of the video cap and restarts the waterfall at
                    // the first slot before the reload posted below runs.
                    videoState.loadedCount--;
                    videoState.index = 0;
                    AdAppHelper.getInstance(context).debugLog("AdMob视频关闭，重新请求");
                    slot.loading = false;
                    slot.loaded = false;
                    if (stateListener != null) {
                        stateListener.onAdClosed(AdType.AdMobVideo, 0);
                    }
                    // slot.rewarded is reset on every load and set by onUserEarnedReward, so a
                    // close without a reward during this showing reports onRewardCancel.
                    if (!slot.rewarded && videoRewardListener != null) {
                        videoRewardListener.onRewardCancel();
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadRewardedVideo();
                        }
                    });
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem reward) {
                    slot.rewarded = true;
                    if (videoRewardListener != null) {
                        videoRewardListener.onReward();
                    }

                }

                // A show failure is only logged. loaded was already cleared, loadedCount is not
                // reduced and no reload is posted from here.
                @Override
                public void onRewardedAdFailedToShow(AdError adError) {
                    super.onRewardedAdFailedToShow(adError);
                    AdAppHelper.getInstance(context).debugLog("显示Video AD失败, " + adError.getMessage());
                }
            });

        } catch (Exception e) {

        }
    }

    /**
     * Shows the first usable interstitial through displayFullAd; nothing happens when none is
     * ready.
     */
    public void showFullAd(String placement) {
        if (fullSlots == null) {
            return;
        }
        for (int i = 0; fullSlots != null && i < fullSlots.size(); i++) {
            InterstitialSlot slot = fullSlots.get(i);
            if (isFullUsable(slot)) {
                displayFullAd(slot, placement);
                break;
            }
        }
    }

    public void showFullAdAtPosition(int position, String placement) {
        if (fullSlots == null) {
            return;
        }
        for (int i = 0; fullSlots != null && i < fullSlots.size(); i++) {
            InterstitialSlot slot = fullSlots.get(i);
            if (slot.position == position) {
                if (isFullUsable(slot)) {
                    displayFullAd(slot, placement);
                    break;
                }
            }
        }
    }

    public void showFullAdAt(int position, int index, String placement) {
        if (fullSlots == null) {
            return;
        }
        for (int i = 0; fullSlots != null && i < fullSlots.size(); i++) {
            InterstitialSlot slot = fullSlots.get(i);
            if (slot.position == position && slot.index == index) {
                if (isFullUsable(slot)) {
                    displayFullAd(slot, placement);
                    break;
                }
            }
        }
    }

    /**
     * When the loading policy is enabled and lists this placement,
     * LoadingActivity.showLoadingOverlay is tried first; if it returns false, LoadingActivity is
     * started before the ad. The placement is stored for the listener's open and click logs. If
     * show throws, onAdClosed is reported so the caller is not left waiting, and loaded stays
     * true.
     */
    private void displayFullAd(InterstitialSlot slot, String placement) {
        AdConfig.LoadingPolicyConfig loadingPolicyConfig = AdAppHelper.getInstance(context).getConfig().loadingPolicy;
        boolean showLoading = false;
        // enabled must equal 1 and the policy's placement list must contain this exact placement.
        if (loadingPolicyConfig.enabled == 1 && loadingPolicyConfig.placements.contains(placement)) {
            showLoading = !LoadingActivity.showLoadingOverlay(context);
        }

        try {
            if (showLoading) {
                startLoadingActivity();
            }
            currentFullPlacement = placement;
            slot.interstitialAd.show();
        } catch (Exception e) {
            if (stateListener != null) {
                stateListener.onAdClosed(AdType.AdMobFull, slot.position);
            }
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because context may be a non-Activity context.
     */
    private void startLoadingActivity() {
        Intent intent = new Intent(context, LoadingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    public void showNativeFullAd(String placement) {
        if (nativeFullSlots == null) {
            return;
        }
        for (int i = 0; nativeFullSlots != null && i < nativeFullSlots.size(); i++) {
            NativeFullSlot slot = nativeFullSlots.get(i);
            if (isNativeFullUsable(slot)) {
                displayNativeFullAd(slot, placement);
                break;
            }
        }
    }

    public void showNativeFullAdAtPosition(int position, String placement) {
        if (nativeFullSlots == null) {
            return;
        }
        for (int i = 0; nativeFullSlots != null && i < nativeFullSlots.size(); i++) {
            NativeFullSlot slot = nativeFullSlots.get(i);
            if (slot.position == position) {
                if (isNativeFullUsable(slot)) {
                    displayNativeFullAd(slot, placement);
                    break;
                }
            }
        }
    }

    public void showNativeFullAdAt(int position, int index, String placement) {
        if (nativeFullSlots == null) {
            return;
        }
        for (int i = 0; nativeFullSlots != null && i < nativeFullSlots.size(); i++) {
            NativeFullSlot slot = nativeFullSlots.get(i);
            if (slot.position == position && slot.index == index) {
                if (isNativeFullUsable(slot)) {
                    displayNativeFullAd(slot, placement);
                    break;
                }
            }
        }
    }

    /**
     * Passes the ad to AdmobAdActivity through its static fields and starts it. Those fields hold
     * one ad at a time, so a later call replaces them. The same loading-policy check as for
     * interstitials runs first. Exceptions are swallowed, and loaded is not cleared here; the ad's
     * first impression clears it.
     */
    public void displayNativeFullAd(NativeFullSlot slot, String placement) {
        try {
            AdConfig.LoadingPolicyConfig loadingPolicyConfig = AdAppHelper.getInstance(context).getConfig().loadingPolicy;
            boolean showLoading = false;
            if (loadingPolicyConfig.enabled == 1 && loadingPolicyConfig.placements.contains(placement)) {
                showLoading = !LoadingActivity.showLoadingOverlay(context);
            }
            if (showLoading) {
                startLoadingActivity();
            }

            slot.placement = placement;
            AdmobAdActivity.nativeAd = slot.nativeAd;
            AdmobAdActivity.adUnitId = slot.unitId;
            AdmobAdActivity.position = slot.position;
            AdmobAdActivity.index = slot.index;
            Intent intent = new Intent(context, AdmobAdActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }


    /**
     * Starts AdmobAdActivity with the first native slot ready at its own position and index.
     * loaded is cleared first so that ad is not handed out again.
     */
    public void showNativeAdActivity() {
        for (int i = 0; i < nativeSlots.size(); i++) {
            NativeAdSlot slot = nativeSlots.get(i);
            if (isNativeReadyAt(slot.position, slot.index, false)) {
                slot.loaded = false;
                AdmobAdActivity.nativeAd = slot.nativeAd;
                AdmobAdActivity.adUnitId = slot.unitId;
                AdmobAdActivity.position = slot.position;
                AdmobAdActivity.index = slot.index;
                Intent intent = new Intent(context, AdmobAdActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
            }
        }
    }


    /**
     * Requests at most one rewarded interstitial per call, walking the slots from
     * rewardedInterstitialState.index. The gates, in order, are: slots exist, autoload is on,
     * started, the app is not quitting, the round pause is over, no fresh request is in flight,
     * the loaded count is under maxRewardedInterstitialCount and failed rounds are under
     * maxFailedRounds. The other load methods follow the same order with their own state and cap.
     */
    public void loadRewardedInterstitial() {
        if (rewardedInterstitialSlots == null || rewardedInterstitialSlots.size() <= 0) {
            return;
        }
        if (!rewardedInterstitialAutoLoad) {
            return;
        }
        if (!started) {
            return;
        }
        if (AdAppHelper.getInstance(context).isAppQuit()) {
            return;
        }
        AdConfig adConfig = AdAppHelper.getInstance(context).getConfig();

        // An index past the end means a round ended. Example: a roundInterval of 30 keeps
        // returning until 30 000 ms after roundEndTime, which was stamped when the last slot was
        // requested; then the round restarts at 0.
        if (rewardedInterstitialState.index >= rewardedInterstitialSlots.size()) {
            if (System.currentTimeMillis() - rewardedInterstitialState.roundEndTime < adConfig.adControl.roundInterval * 1000) {
                return;
            } else {
                AdAppHelper.getInstance(context).debugLog("AdMob激励全屏一轮结束，重新请求");
                rewardedInterstitialState.index = 0;
            }
        }

        // A request still in flight blocks for requestTimeout seconds. After that the index moves
        // on, wrapping to 0 after the last slot, and a second request may start. The timed-out
        // slot keeps its own loading flag, so the loop below skips it until its callback arrives.
        if (rewardedInterstitialState.loading) {
            if (System.currentTimeMillis() - rewardedInterstitialState.requestTime < adConfig.adControl.requestTimeout * 1000) {
                return;
            }
            AdAppHelper.getInstance(context).debugLog("AdMob激励全屏请求超时，请求下一个");
            rewardedInterstitialState.index = (rewardedInterstitialState.index + 1) % rewardedInterstitialSlots.size();
        }
        if (rewardedInterstitialState.loadedCount >= adConfig.adControl.maxRewardedInterstitialCount) {
            return;
        }
        if (rewardedInterstitialState.failedRounds >= adConfig.adControl.maxFailedRounds) {
            return;
        }

        // Skips loaded, loading and empty-id slots, and any unit requested less than
        // requestInterval seconds ago. It then requests the first remaining slot and remembers its
        // index. If every slot is skipped, nothing is requested and the index is unchanged.
        for (int i = rewardedInterstitialState.index; i < rewardedInterstitialSlots.size(); i++) {
            RewardedInterstitialSlot slot = rewardedInterstitialSlots.get(i);
            if (slot.loaded || slot.loading || TextUtils.isEmpty(slot.unitId)) {
                continue;
            }
            Long lastTime = rewardedInterstitialLastRequestTimes.get(slot.unitId);
            if (lastTime != null) {
                if (Math.abs(lastTime - System.currentTimeMillis()) < adConfig.adControl.requestInterval * 1000) {
                    AdAppHelper.getInstance(context).debugLog("Admob激励全屏请求未超过2次请求时间间隔，目前间隔：" + Math.abs(lastTime - System.currentTimeMillis()));
                    continue;
                }
            }
            requestRewardedInterstitial(slot, 0);
            rewardedInterstitialState.index = i;
            // Requesting the last slot stamps roundEndTime, which starts the pause once the index
            // later moves past the end.
            if (i >= rewardedInterstitialSlots.size() - 1) {
                rewardedInterstitialState.roundEndTime = System.currentTimeMillis();
            }
            break;
        }
    }

    /**
     * Marks the slot and the format state as loading, records the unit's request time and calls
     * RewardedInterstitialAd.load with the slot's callback.
     */
    private void requestRewardedInterstitial(RewardedInterstitialSlot slot, long delay) {
        if (slot == null) {
            return;
        }
        long now = System.currentTimeMillis();
        slot.loading = true;
        slot.requestTime = now;

        rewardedInterstitialState.loading = true;
        rewardedInterstitialState.requestTime = now;
        rewardedInterstitialLastRequestTimes.put(slot.unitId, now);

        // RewardedLoadCallback receives this manager and the slot. It is created on the first
        // request only and reused after that.
        if (slot.loadCallback == null) {
            slot.loadCallback = new RewardedLoadCallback(this, slot);
        }
        AdRequest.Builder builder = new AdRequest.Builder();
        AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_请求", "ADMOB_REWARDED_INTERSTITIAL_AD", slot.unitId);
        RewardedInterstitialAd.load(context, slot.unitId, builder.build(), slot.loadCallback);
        if (stateListener != null) {
            stateListener.onAdRequest(AdType.AdMobRewardedInterstitialAd, slot.unitId);
        }
    }


    /**
     * Same waterfall as loadRewardedInterstitial, with videoState, maxVideoCount and
     * videoLastRequestTimes.
     */
    public void loadRewardedVideo() {
        if (videoSlots == null || videoSlots.size() <= 0) {
            return;
        }
        if (!videoAutoLoad) {
            return;
        }
        if (!started) {
            return;
        }
        if (AdAppHelper.getInstance(context).isAppQuit()) {
            return;
        }
        AdConfig adConfig = AdAppHelper.getInstance(context).getConfig();

        if (videoState.index >= videoSlots.size()) {
            if (System.currentTimeMillis() - videoState.roundEndTime < adConfig.adControl.roundInterval * 1000) {
                return;
            } else {
                AdAppHelper.getInstance(context).debugLog("AdMob视频一轮结束，重新请求");
                videoState.index = 0;
            }
        }

        if (videoState.loading) {
            if (System.currentTimeMillis() - videoState.requestTime < adConfig.adControl.requestTimeout * 1000) {
                return;
            }
            AdAppHelper.getInstance(context).debugLog("AdMob视频请求超时，请求下一个");
            // Example: with 3 slots, index 2 and a request older than requestTimeout seconds, the
            // index wraps to (2 + 1) % 3 = 0.
            videoState.index = (videoState.index + 1) % videoSlots.size();
        }
        if (videoState.loadedCount >= adConfig.adControl.maxVideoCount) {
            return;
        }
        if (videoState.failedRounds >= adConfig.adControl.maxFailedRounds) {
            return;
        }

        for (int i = videoState.index; i < videoSlots.size(); i++) {
            RewardedVideoSlot slot = videoSlots.get(i);
            if (slot.loaded || slot.loading || TextUtils.isEmpty(slot.unitId)) {
                continue;
            }
            Long lastTime = videoLastRequestTimes.get(slot.unitId);
            if (lastTime != null) {
                if (Math.abs(lastTime - System.currentTimeMillis()) < adConfig.adControl.requestInterval * 1000) {
                    AdAppHelper.getInstance(context).debugLog("Admob激励视频请求未超过2次请求时间间隔，目前间隔：" + Math.abs(lastTime - System.currentTimeMillis()));
                    continue;
                }
            }
            requestRewardedVideo(slot, 0);
            videoState.index = i;
            if (i >= videoSlots.size() - 1) {
                videoState.roundEndTime = System.currentTimeMillis();
            }
            break;
        }
    }

    /**
     * Each request builds a new RewardedAd for the slot and loads it with a new callback.
     */
    private void requestRewardedVideo(RewardedVideoSlot slot, long delay) {
        if (slot == null) {
            return;
        }
        long now = System.currentTimeMillis();
        slot.loading = true;
        slot.requestTime = now;
        videoState.loading = true;
        videoState.requestTime = now;
        videoLastRequestTimes.put(slot.unitId, now);

        slot.rewardedAd = new RewardedAd(context, slot.unitId);
        AdRequest.Builder builder = new AdRequest.Builder();
        AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_请求", "ADMOB_VIDEO", slot.unitId);
        slot.rewardedAd.loadAd(builder.build(), new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // refreshAdSlots may have built a new list without this slot while it was loading.
                // The slot is appended again so its loaded ad can still be found, and indexOf
                // keeps it from being added twice.
                if (videoSlots.indexOf(slot) == -1) {
                    videoSlots.add(slot);
                }
                slot.loaded = true;
                slot.rewarded = false;
                slot.failCount = 0;
                slot.loading = false;
                if (stateListener != null) {
                    stateListener.onAdLoaded(AdType.AdMobVideo, 0);
                    // The listener hears success twice: once with 0 and once with the unit id.
                    stateListener.onAdLoaded(AdType.AdMobVideo, slot.unitId);
                }
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_加载成功", "ADMOB_VIDEO", slot.unitId);
                videoState.loadedCount++;
                videoState.loading = false;
                // A success sets index back to 0, so the next load call starts again from the
                // first slot.
                videoState.index = 0;
                AdAppHelper.getInstance(context).debugLog("AdMob视频请求成功，重置");
            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                slot.loaded = false;
                slot.loading = false;
                if (stateListener != null) {
                    stateListener.onAdLoadFailed(AdType.AdMobVideo, 0, mapLoadError(loadAdError));
                    stateListener.onAdLoadFailed(AdType.AdMobVideo, slot.unitId, mapLoadError(loadAdError));
                }
                videoState.loading = false;
                // A failure moves to the next slot. Example: with 3 slots, if slot 1 fails, index
                // becomes 2 and loadRewardedVideo is posted to try slot 2. If slot 2 then fails,
                // index 3 ends the round and failedRounds rises by one, with no further post.
                videoState.index++;
                if (videoState.index < videoSlots.size()) {
                    AdAppHelper.getInstance(context).debugLog("AdMob视频请求失败，请求下一个");
                    mainHandler.post(() -> retryNextLoad());
                } else {
                    videoState.failedRounds++;
                    AdAppHelper.getInstance(context).debugLog("AdMob视频请求一轮结束");
                }
            }

            private void retryNextLoad() {
                loadRewardedVideo();
            }
        });
        if (stateListener != null) {
            stateListener.onAdRequest(AdType.AdMobVideo, slot.unitId);
        }
    }


    /**
     * Same waterfall with bannerState, maxBannerCount and bannerLastRequestTimes. Loaded banners
     * are skipped by the loop.
     */
    public void loadBanner() {
        if (bannerSlots == null || bannerSlots.size() == 0) {
            return;
        }
        if (!bannerAutoLoad) {
            return;
        }
        if (!started) {
            return;
        }
        if (AdAppHelper.getInstance(context).isAppQuit()) {
            return;
        }
        AdConfig adConfig = AdAppHelper.getInstance(context).getConfig();

        if (bannerState.index >= bannerSlots.size()) {
            if (System.currentTimeMillis() - bannerState.roundEndTime < adConfig.adControl.roundInterval * 1000) {
                return;
            } else {
                AdAppHelper.getInstance(context).debugLog("AdMobBanner一轮结束，重新请求");
                bannerState.index = 0;
            }
        }
        if (bannerState.loading) {
            if (System.currentTimeMillis() - bannerState.requestTime < adConfig.adControl.requestTimeout * 1000) {
                return;
            }
            AdAppHelper.getInstance(context).debugLog("AdMobBanner请求超时，请求下一个");
            bannerState.index = (bannerState.index + 1) % bannerSlots.size();
        }
        if (bannerState.loadedCount >= adConfig.adControl.maxBannerCount) {
            return;
        }
        if (bannerState.failedRounds >= adConfig.adControl.maxFailedRounds) {
            return;
        }

        for (int i = bannerState.index; i < bannerSlots.size(); i++) {
            BannerSlot slot = bannerSlots.get(i);
            if (slot.loaded || slot.loading || TextUtils.isEmpty(slot.unitId)) {
                continue;
            }
            Long lastTime = bannerLastRequestTimes.get(slot.unitId);
            if (lastTime != null) {
                if (Math.abs(lastTime - System.currentTimeMillis()) < adConfig.adControl.requestInterval * 1000) {
                    AdAppHelper.getInstance(context).debugLog("AdmobBanner请求未超过2次请求时间间隔，目前间隔：" + Math.abs(lastTime - System.currentTimeMillis()));
                    continue;
                }
            }
            requestBanner(slot, 0);
            bannerState.index = i;
            if (i >= bannerSlots.size() - 1) {
                bannerState.roundEndTime = System.currentTimeMillis();
            }
            break;
        }
    }

    /**
     * The AdView and its listener are built on the first request and reused for every later one,
     * until destroyBanner destroys the view: a destroyed view cannot load, so a new one replaces
     * it. The size is the anchored adaptive size for the screen width at creation time.
     */
    public void requestBanner(BannerSlot slot, long delay) {
        if (slot == null) {
            return;
        }
        long now = System.currentTimeMillis();
        slot.loading = true;
        slot.requestTime = now;
        // bannerState.loading is the format-wide flag that loadBanner's timeout check reads.
        // slot.loading keeps this slot out of the loop until its callback arrives.
        bannerState.loading = true;
        bannerState.requestTime = now;
        bannerLastRequestTimes.put(slot.unitId, now);
        if (slot.adView == null || slot.destroyed) {
            slot.destroyed = false;
            slot.adView = new AdView(context);

            slot.adView.setAdUnitId(slot.unitId);

            slot.adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context,
                    AdAppHelper.getInstance(context).getScreenWidthByCurrentOrientation()));

            slot.adView.setAdListener(new AdListener() {
                @Override
                public void onAdLeftApplication() {
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_点击", "ADMOB_BANNER", slot.unitId);
                    if (stateListener != null) {
                        stateListener.onAdClick(AdType.AdMobBanner, 0);
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    AdAppHelper.getInstance(context).uploadFirstLoadAdStates(slot.unitId, false);
                    slot.loading = false;
                    slot.loaded = false;
                    if (stateListener != null) {
                        stateListener.onAdLoadFailed(AdType.AdMobBanner, 0, mapLoadError(adError));
                    }
                    AdContainerView parent = null;
                    // A banner whose parent is a shown and active AdContainerView is being
                    // refreshed in place, so a failure there records the refresh time and calls
                    // addBanner instead of only logging.
                    if (slot.adView != null && slot.adView.getParent() != null) {
                        if (slot.adView.getParent() instanceof AdContainerView) {
                            parent = (AdContainerView) slot.adView.getParent();
                        }
                    }
                    if (parent != null && parent.isShown() && parent.isActive()) {
                        AdAppHelper.getInstance(context).addBanner();
                        slot.lastRefreshTime = System.currentTimeMillis();
                        AdAppHelper.getInstance(context).debugLog("Banner: 当前显示Banner刷新失败：" + slot.unitId + " 原因：" + mapLoadError(adError));
                    } else {
                        AdAppHelper.getInstance(context).debugLog("Banner: 没有显示Banner请求失败：" + slot.unitId + " 原因：" + mapLoadError(adError));
                    }

                    bannerState.loading = false;
                    bannerState.index++;
                    if (bannerState.index < bannerSlots.size()) {
                        AdAppHelper.getInstance(context).debugLog("AdMobBanner请求失败，请求下一个");
                        mainHandler.post(() -> retryNextLoad());
                    } else {
                        bannerState.failedRounds++;
                        AdAppHelper.getInstance(context).debugLog("AdMobBanner请求一轮结束");
                    }
                }

                private void retryNextLoad() {
                    loadBanner();
                }

                @Override
                public void onAdLoaded() {
                    AdAppHelper.getInstance(context).uploadFirstLoadAdStates(slot.unitId, true);
                    slot.loaded = true;
                    slot.loading = false;
                    slot.failCount = 0;
                    if (stateListener != null) {
                        stateListener.onAdLoaded(AdType.AdMobBanner, 0);
                        stateListener.onAdLoaded(AdType.AdMobBanner, slot.unitId);
                    }
                    AdContainerView parent = null;
                    if (slot.adView != null && slot.adView.getParent() != null) {
                        if (slot.adView.getParent() instanceof AdContainerView) {
                            parent = (AdContainerView) slot.adView.getParent();
                        }
                    }
                    // A load while shown in an active container is a refresh of a banner already
                    // counted; only a load of an undisplayed banner adds to loadedCount.
                    if (parent != null && parent.isShown() && parent.isActive()) {
                        slot.lastRefreshTime = System.currentTimeMillis();
                        AdAppHelper.getInstance(context).debugLog("Banner: 当前显示Banner刷新成功：" + slot.unitId);
                    } else {
                        bannerState.loadedCount++;
                        AdAppHelper.getInstance(context).debugLog("Banner: 没有显示Banner请求成功：" + slot.unitId);
                    }
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_加载成功", "ADMOB_BANNER", slot.unitId);
                    bannerState.loading = false;
                    bannerState.index = 0;
                    AdAppHelper.getInstance(context).debugLog("AdMobBanner请求成功，重置");
                }

                @Override
                public void onAdOpened() {
                    if (stateListener != null) {
                        stateListener.onAdOpen(AdType.AdMobBanner, 0);
                    }
                }
            });
        }

        AdRequest.Builder builder = new AdRequest.Builder();
        // The same AdView is loaded again on each request unless it was destroyed, so its listener
        // stays the one built when the view was created.
        slot.adView.loadAd(builder.build());
        AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_请求", "ADMOB_BANNER", slot.unitId);
        if (stateListener != null) {
            stateListener.onAdRequest(AdType.AdMobBanner, slot.unitId);
        }
    }


    /**
     * Same waterfall with bannerNativeState, capped by maxNativeCount and throttled through
     * bannerLastRequestTimes, the map that banner slots also use.
     */
    public void loadBannerNative() {
        if (bannerNativeSlots == null || bannerNativeSlots.size() == 0) {
            return;
        }
        if (!bannerNativeAutoLoad) {
            return;
        }
        if (!started) {
            return;
        }
        if (AdAppHelper.getInstance(context).isAppQuit()) {
            return;
        }
        AdConfig adConfig = AdAppHelper.getInstance(context).getConfig();

        if (bannerNativeState.index >= bannerNativeSlots.size()) {
            if (System.currentTimeMillis() - bannerNativeState.roundEndTime < adConfig.adControl.roundInterval * 1000) {
                return;
            } else {
                AdAppHelper.getInstance(context).debugLog("AdMobBannerNative一轮结束，重新请求");
                bannerNativeState.index = 0;
            }
        }
        if (bannerNativeState.loading) {
            if (System.currentTimeMillis() - bannerNativeState.requestTime < adConfig.adControl.requestTimeout * 1000) {
                return;
            }
            AdAppHelper.getInstance(context).debugLog("AdMobBannerNative请求超时，请求下一个");
            bannerNativeState.index = (bannerNativeState.index + 1) % bannerNativeSlots.size();
        }
        if (bannerNativeState.loadedCount >= adConfig.adControl.maxNativeCount) {
            return;
        }
        if (bannerNativeState.failedRounds >= adConfig.adControl.maxFailedRounds) {
            return;
        }

        for (int i = bannerNativeState.index; i < bannerNativeSlots.size(); i++) {
            BannerSlot slot = bannerNativeSlots.get(i);
            if (slot.loaded || slot.loading || TextUtils.isEmpty(slot.unitId)) {
                continue;
            }
            Long lastTime = bannerLastRequestTimes.get(slot.unitId);
            if (lastTime != null) {
                if (Math.abs(lastTime - System.currentTimeMillis()) < adConfig.adControl.requestInterval * 1000) {
                    continue;
                }
            }
            requestBannerNative(slot, 0);
            bannerNativeState.index = i;
            if (i >= bannerNativeSlots.size() - 1) {
                bannerNativeState.roundEndTime = System.currentTimeMillis();
            }
            break;
        }
    }

    /**
     * Each request destroys any previous AdView of the slot and builds a new one with the slot's
     * configured width and height. buildBannerNativeContainer later puts the current view into the
     * slot's container.
     */
    private void requestBannerNative(BannerSlot slot, long delay) {
        if (slot == null) {
            return;
        }
        long now = System.currentTimeMillis();
        slot.loading = true;
        slot.requestTime = now;
        bannerNativeState.loading = true;
        bannerNativeState.requestTime = now;
        bannerLastRequestTimes.put(slot.unitId, now);
        // A destroyed view cannot load again, so the old one is replaced by a new view.
        if (slot.adView != null) {
            slot.adView.destroy();
            slot.adView = null;
        }
        if (slot.adView == null) {
            slot.adView = new AdView(context);
            slot.adView.setAdUnitId(slot.unitId);
            // Uses the configured size; a slot with no configured size requests 0 by 0.
            slot.adView.setAdSize(new AdSize(slot.width, slot.height));
            slot.adView.setAdListener(new AdListener() {
                @Override
                public void onAdLeftApplication() {
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_点击", "ADMOB_NATIVE", slot.unitId);
                    if (stateListener != null) {
                        stateListener.onAdClick(AdType.AdMobBannerNative, 0);
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    AdAppHelper.getInstance(context).uploadFirstLoadAdStates(slot.unitId, false);
                    slot.loading = false;
                    slot.loaded = false;
                    if (stateListener != null) {
                        stateListener.onAdLoadFailed(AdType.AdMobBannerNative, 0, mapLoadError(adError));
                        stateListener.onAdLoadFailed(AdType.AdMobBannerNative, slot.unitId, mapLoadError(adError));
                    }
                    bannerNativeState.loading = false;
                    bannerNativeState.index++;
                    if (bannerNativeState.index < bannerNativeSlots.size()) {
                        AdAppHelper.getInstance(context).debugLog("AdMobBannerNative请求失败，请求下一个");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadBannerNative();
                            }
                        });
                    } else {
                        bannerNativeState.failedRounds++;
                        AdAppHelper.getInstance(context).debugLog("AdMobBannerNative请求一轮结束");
                    }
                }

                @Override
                public void onAdLoaded() {
                    AdAppHelper.getInstance(context).uploadFirstLoadAdStates(slot.unitId, true);
                    slot.loaded = true;
                    slot.loading = false;
                    slot.failCount = 0;
                    if (stateListener != null) {
                        stateListener.onAdLoaded(AdType.AdMobBannerNative, 0);
                        stateListener.onAdLoaded(AdType.AdMobBannerNative, slot.unitId);
                    }
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_加载成功", "ADMOB_NATIVE", slot.unitId);
                    bannerNativeState.loadedCount++;
                    bannerNativeState.loading = false;
                    bannerNativeState.index = 0;
                    AdAppHelper.getInstance(context).debugLog("AdMobBannerNative请求成功，重置");
                }

                @Override
                public void onAdOpened() {
                    if (stateListener != null) {
                        stateListener.onAdOpen(AdType.AdMobBannerNative, 0);
                    }
                }
            });
        }

        AdRequest.Builder builder = new AdRequest.Builder();
        slot.adView.loadAd(builder.build());
        AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_请求", "ADMOB_NATIVE", slot.unitId);
        if (stateListener != null) {
            stateListener.onAdRequest(AdType.AdMobBannerNative, slot.unitId);
        }
    }


    /**
     * Same waterfall with nativeBannerState and maxBannerCount. Throttling uses
     * nativeLastRequestTimes, which is shared with native and native full-screen slots.
     */
    public void loadNativeBanner() {
        if (nativeBannerSlots == null || nativeBannerSlots.size() == 0) {
            return;
        }
        if (!nativeBannerAutoLoad) {
            return;
        }
        if (!started) {
            return;
        }
        if (AdAppHelper.getInstance(context).isAppQuit()) {
            return;
        }
        AdConfig adConfig = AdAppHelper.getInstance(context).getConfig();

        if (nativeBannerState.index >= nativeBannerSlots.size()) {
            if (System.currentTimeMillis() - nativeBannerState.roundEndTime < adConfig.adControl.roundInterval * 1000) {
                return;
            } else {
                AdAppHelper.getInstance(context).debugLog("AdMob原生Banner一轮结束，重新请求");
                nativeBannerState.index = 0;
            }
        }
        if (nativeBannerState.loading) {
            if (System.currentTimeMillis() - nativeBannerState.requestTime < adConfig.adControl.requestTimeout * 1000) {
                return;
            }
            AdAppHelper.getInstance(context).debugLog("AdMob原生Banner请求超时，请求下一个");
            nativeBannerState.index = (nativeBannerState.index + 1) % nativeBannerSlots.size();
        }
        if (nativeBannerState.loadedCount >= adConfig.adControl.maxBannerCount) {
            return;
        }
        if (nativeBannerState.failedRounds >= adConfig.adControl.maxFailedRounds) {
            return;
        }

        for (int i = nativeBannerState.index; i < nativeBannerSlots.size(); i++) {
            NativeAdSlot slot = nativeBannerSlots.get(i);
            if (slot.loaded || slot.loading || TextUtils.isEmpty(slot.unitId)) {
                continue;
            }
            if (isNativeReusable(slot, false, false)) {
                continue;
            }
            Long lastTime = nativeLastRequestTimes.get(slot.unitId);
            if (lastTime != null) {
                if (Math.abs(lastTime - System.currentTimeMillis()) < adConfig.adControl.requestInterval * 1000) {
                    continue;
                }
            }
            requestNativeBanner(slot, 0);
            nativeBannerState.index = i;
            if (i >= nativeBannerSlots.size() - 1) {
                nativeBannerState.roundEndTime = System.currentTimeMillis();
            }
            break;
        }
    }

    /**
     * Loads a native ad for a native-banner slot through a fresh AdLoader. Success resets the
     * slot's click and impression flags and its height. The first impression clears loaded, frees
     * one unit of the cap and posts a reload; a click sets clicked, which blocks reuse.
     */
    public void requestNativeBanner(NativeAdSlot slot, long delay) {
        if (slot == null) {
            return;
        }
        long now = System.currentTimeMillis();
        slot.loading = true;
        slot.requestTime = now;
        nativeBannerState.loading = true;
        nativeBannerState.requestTime = now;
        nativeLastRequestTimes.put(slot.unitId, now);

        AdLoader.Builder builder = new AdLoader.Builder(context, slot.unitId);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd value) {
                AdAppHelper.getInstance(context).uploadFirstLoadAdStates(slot.unitId, true);
                slot.loaded = true;
                slot.loading = false;
                slot.nativeAd = value;
                slot.clicked = false;
                slot.impressed = false;
                slot.failCount = 0;
                // height 0 matches no layout, so the next getNativeBannerView call inflates the
                // new ad.
                slot.height = 0;

                try {
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_加载成功", "ADMOB_BANNER", slot.unitId);
                    slot.loaded = true;
                    slot.loading = false;

                    if (stateListener != null) {
                        stateListener.onAdLoaded(AdType.AdMobNativeBanner, slot.position);
                        stateListener.onAdLoaded(AdType.AdMobNativeBanner, slot.unitId);
                    }
                    nativeBannerState.loadedCount++;
                    nativeBannerState.loading = false;
                    nativeBannerState.index = 0;
                    AdAppHelper.getInstance(context).debugLog("AdMob原生Banner请求成功，重置");
                } catch (Exception e) {
                }
            }
        });
        // Video starts muted, and media prefers a landscape aspect ratio. The AdChoices placement
        // comes from AdAppHelper.mAdMobAdChoicesPosition.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

        NativeAdOptions options = new NativeAdOptions.Builder()
                .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                .setAdChoicesPlacement(AdAppHelper.mAdMobAdChoicesPosition)
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(options);

        AdLoader loader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                slot.clicked = true;
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_点击", "ADMOB_BANNER", slot.unitId);
                if (stateListener != null) {
                    stateListener.onAdClick(AdType.AdMobNativeBanner, slot.position);
                }
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                // Only the first impression of each loaded ad counts; impressed is reset when the
                // next ad loads.
                if (!slot.impressed) {
                    if (stateListener != null) {
                        stateListener.onAdOpen(AdType.AdMobNativeBanner, slot.position);
                    }
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_显示", "ADMOB_BANNER", slot.unitId);
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", slot.unitId, "显示_BANNER");
                    slot.impressed = true;
                    slot.loaded = false;
                    nativeBannerState.index = 0;
                    nativeBannerState.loadedCount--;
                    AdAppHelper.getInstance(context).debugLog("AdMob原生Banner展示，重新请求");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadNativeBanner();
                        }
                    });
                }
            }

            // Failure takes the usual waterfall step: the index moves on and loadNativeBanner is
            // posted, or the round ends and failedRounds rises.
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                AdAppHelper.getInstance(context).uploadFirstLoadAdStates(slot.unitId, false);
                slot.loaded = false;
                slot.loading = false;
                if (stateListener != null) {
                    stateListener.onAdLoadFailed(AdType.AdMobNativeBanner, slot.position, mapLoadError(adError));
                    stateListener.onAdLoadFailed(AdType.AdMobNativeBanner, slot.unitId, mapLoadError(adError));
                }
                nativeBannerState.loading = false;
                nativeBannerState.index++;
                if (nativeBannerState.index < nativeBannerSlots.size()) {
                    AdAppHelper.getInstance(context).debugLog("AdMob原生Banner请求失败，请求下一个");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadNativeBanner();
                        }
                    });
                } else {
                    nativeBannerState.failedRounds++;
                    AdAppHelper.getInstance(context).debugLog("AdMob原生Banner请求一轮结束");
                }
            }
        }).build();
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        loader.loadAd(requestBuilder.build());
        AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_请求", "ADMOB_BANNER", slot.unitId);
        if (stateListener != null) {
            stateListener.onAdRequest(AdType.AdMobNativeBanner, slot.unitId);
        }
    }

    /**
     * Same waterfall with openState, capped by maxFullCount and throttled through
     * openLastRequestTimes.
     */
    public void loadOpenAd() {
        if (openSlots == null || openSlots.size() == 0) {
            return;
        }
        if (!openAutoLoad) {
            return;
        }
        if (!started) {
            return;
        }
        if (AdAppHelper.getInstance(context).isAppQuit()) {
            return;
        }

        AdConfig adConfig = AdAppHelper.getInstance(context).getConfig();

        if (openState.index >= openSlots.size()) {
            if (System.currentTimeMillis() - openState.roundEndTime < adConfig.adControl.roundInterval * 1000) {
                return;
            } else {
                AdAppHelper.getInstance(context).debugLog("AdMobOpenAd一轮结束，重新请求");
                openState.index = 0;
            }
        }
        if (openState.loading) {
            if (System.currentTimeMillis() - openState.requestTime < adConfig.adControl.requestTimeout * 1000) {
                return;
            }
            AdAppHelper.getInstance(context).debugLog("AdMobOpenAd请求超时，请求下一个");
            openState.index = (openState.index + 1) % openSlots.size();
        }
        if (openState.loadedCount >= adConfig.adControl.maxFullCount) {
            return;
        }
        if (openState.failedRounds >= adConfig.adControl.maxFailedRounds) {
            return;
        }

        for (int i = openState.index; i < openSlots.size(); i++) {
            OpenAdSlot slot = openSlots.get(i);
            if (slot.loaded || slot.loading || TextUtils.isEmpty(slot.unitId)) {
                continue;
            }
            Long lastTime = openLastRequestTimes.get(slot.unitId);
            if (lastTime != null) {
                if (Math.abs(lastTime - System.currentTimeMillis()) < adConfig.adControl.requestInterval * 1000) {
                    continue;
                }
            }
            requestOpenAd(slot);
            openState.index = i;
            if (i >= openSlots.size() - 1) {
                openState.roundEndTime = System.currentTimeMillis();
            }
            break;
        }
    }

    /**
     * Marks the slot and openState as loading and calls AppOpenAd.load with the orientation chosen
     * by AdAppHelper.OPEN_AD_IS_LANDSCAPE.
     */
    private void requestOpenAd(OpenAdSlot slot) {
        if (slot == null) {
            return;
        }
        long now = System.currentTimeMillis();
        slot.loading = true;
        slot.requestTime = now;
        openState.loading = true;
        openState.requestTime = now;
        openLastRequestTimes.put(slot.unitId, now);

        // The load callback is built once per slot and reused for every later request.
        if (slot.loadCallback == null) {
            slot.loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAppOpenAdLoaded(AppOpenAd appOpenAd) {
                    // Re-adds a slot that refreshAdSlots dropped while it was loading, as the
                    // other formats do.
                    if (openSlots.indexOf(slot) == -1) {
                        openSlots.add(slot);
                    }
                    slot.appOpenAd = appOpenAd;
                    slot.loaded = true;
                    slot.loading = false;
                    slot.shown = false;
                    slot.failCount = 0;
                    slot.loadedTime = System.currentTimeMillis();

                    if (stateListener != null) {
                        stateListener.onAdLoaded(AdType.AdMobOpenAd, slot.position);
                    }
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_加载成功", "ADMOB_OPEN_AD", slot.unitId);
                    openState.loadedCount++;
                    openState.loading = false;
                    openState.index = 0;
                    AdAppHelper.getInstance(context).debugLog("AdMobOpenAd请求成功，重置");
                }

                @Override
                public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
                    slot.loaded = false;
                    slot.loading = false;
                    if (stateListener != null) {
                        // Failures report the raw SDK message rather than the reason from
                        // mapLoadError.
                        stateListener.onAdLoadFailed(AdType.AdMobOpenAd, slot.position, loadAdError.getMessage());
                        stateListener.onAdLoadFailed(AdType.AdMobOpenAd, slot.unitId, loadAdError.getMessage());
                    }
                    openState.loading = false;
                    openState.index++;
                    if (openState.index < openSlots.size()) {
                        AdAppHelper.getInstance(context).debugLog("AdMobOpenAd请求失败，请求下一个");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadOpenAd();
                            }
                        });
                    } else {
                        openState.failedRounds++;
                        AdAppHelper.getInstance(context).debugLog("AdMobOpenAd请求一轮结束");
                    }
                }
            };
        }
        AdRequest.Builder builder = new AdRequest.Builder();

        AppOpenAd.load(
                context, slot.unitId, builder.build(), AdAppHelper.OPEN_AD_IS_LANDSCAPE ? AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE : AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, slot.loadCallback);
        AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_请求", "ADMOB_OPEN_AD", slot.unitId);
        if (stateListener != null) {
            stateListener.onAdRequest(AdType.AdMobOpenAd, slot.unitId);
        }
    }

    /**
     * Shows the first slot that holds a loaded AppOpenAd, with a callback built for this show. No
     * blacklist check is made.
     */
    public void showOpenAd(Activity activity, String placement) {
        for (int i = 0; i < openSlots.size(); i++) {
            OpenAdSlot slot = openSlots.get(i);
            if (slot.appOpenAd != null) {
                if (slot.loaded) {
                    FullScreenContentCallback fullScreenContentCallback =
                            new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Dismissal drops the ad object, frees one unit of the cap,
                                    // restarts the waterfall at the first slot and posts a reload.
                                    slot.appOpenAd = null;
                                    slot.loaded = false;
                                    slot.loading = false;
                                    openState.loadedCount--;
                                    openState.index = 0;
                                    AdAppHelper.getInstance(context).debugLog("AdMobOpenAd关闭，重新请求");
                                    if (stateListener != null) {
                                        stateListener.onAdClosed(AdType.AdMobOpenAd, slot.position);
                                    }
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadOpenAd();
                                        }
                                    });
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    if (stateListener != null) {
                                        stateListener.onAdClosed(AdType.AdMobOpenAd, slot.position);
                                    }
                                    AdAppHelper.getInstance(context).debugLog("显示OPEN AD失败, " + adError.getMessage());
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    if (stateListener != null) {
                                        stateListener.onAdOpen(AdType.AdMobOpenAd, slot.position, placement);
                                    }
                                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_显示", "ADMOB_OPEN_AD", slot.unitId);
                                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", slot.unitId, "显示_OPEN_AD");
                                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_OPEN_AD", "显示_" + placement, slot.unitId);
                                }
                            };

                    try {
                        slot.appOpenAd.show(activity, fullScreenContentCallback);
                    } catch (Exception e) {
                        // An exception from show is handled the same way as a failed show.
                        if (stateListener != null) {
                            stateListener.onAdClosed(AdType.AdMobOpenAd, slot.position);
                        }
                        AdAppHelper.getInstance(context).debugLog("显示OPEN AD失败, " + e.getMessage());
                    }
                    break;
                }
            }
        }
    }

    /**
     * Interstitial waterfall with fullState and maxFullCount. Example with slots a, b and c from
     * index 0: a fails, so index becomes 1 and a reload is posted. b is requested and fails, so
     * index becomes 2. Requesting c stamps roundEndTime; c fails, index becomes 3 and failedRounds
     * becomes 1. Calls then return until roundInterval seconds after that stamp, when the index
     * goes back to 0.
     */
    public void loadFullAd() {
        if (fullSlots == null || fullSlots.size() == 0) {
            return;
        }
        if (!fullAutoLoad) {
            return;
        }
        if (!started) {
            return;
        }
        if (AdAppHelper.getInstance(context).isAppQuit()) {
            return;
        }
        AdConfig adConfig = AdAppHelper.getInstance(context).getConfig();

        if (fullState.index >= fullSlots.size()) {
            if (System.currentTimeMillis() - fullState.roundEndTime < adConfig.adControl.roundInterval * 1000) {
                return;
            } else {
                AdAppHelper.getInstance(context).debugLog("AdMob全屏一轮结束，重新请求");
                fullState.index = 0;
            }
        }
        if (fullState.loading) {
            if (System.currentTimeMillis() - fullState.requestTime < adConfig.adControl.requestTimeout * 1000) {
                return;
            }
            AdAppHelper.getInstance(context).debugLog("AdMob全屏请求超时，请求下一个");
            fullState.index = (fullState.index + 1) % fullSlots.size();
        }
        if (fullState.loadedCount >= adConfig.adControl.maxFullCount) {
            return;
        }
        if (fullState.failedRounds >= adConfig.adControl.maxFailedRounds) {
            return;
        }

        for (int i = fullState.index; i < fullSlots.size(); i++) {
            InterstitialSlot slot = fullSlots.get(i);
            if (slot.loaded || slot.loading || TextUtils.isEmpty(slot.unitId)) {
                continue;
            }
            Long lastTime = fullLastRequestTimes.get(slot.unitId);
            if (lastTime != null) {
                if (Math.abs(lastTime - System.currentTimeMillis()) < adConfig.adControl.requestInterval * 1000) {
                    continue;
                }
            }
            requestFullAd(slot, false);
            fullState.index = i;
            if (i >= fullSlots.size() - 1) {
                fullState.roundEndTime = System.currentTimeMillis();
            }
            break;
        }
    }

    /**
     * Requests one interstitial unit by id outside the waterfall, as an overflow request. It skips
     * loaded, loading and recently requested slots, and only the first eligible slot with this id
     * is requested. Autoload, app quit and the caps are not checked.
     */
    public void preloadFullAdById(String adId) {
        if (fullOverflowState.loading) {
            return;
        }
        // fullState.loading is checked too, so no overflow request starts while the waterfall
        // waits for a load.
        if (fullState.loading) {
            return;
        }
        if (!started) {
            return;
        }

        for (int i = 0; i < fullSlots.size(); i++) {
            InterstitialSlot slot = fullSlots.get(i);
            if (slot.loaded || slot.loading || TextUtils.isEmpty(slot.unitId)) {
                continue;
            }
            if (!adId.equals(slot.unitId)) {
                continue;
            }
            Long lastTime = fullLastRequestTimes.get(slot.unitId);
            if (lastTime != null) {
                AdConfig adConfig = AdAppHelper.getInstance(context).getConfig();
                if (Math.abs(lastTime - System.currentTimeMillis()) < adConfig.adControl.requestInterval * 1000) {
                    continue;
                }
            }
            requestFullAd(slot, true);
            break;
        }
    }

    /**
     * Loads the slot's InterstitialAd, creating it and its listener on the first request and
     * reusing both afterwards. fullState.loading is set for overflow requests too, so a preload
     * also blocks loadFullAd until it finishes or times out.
     */
    private void requestFullAd(InterstitialSlot slot, boolean overflow) {
        if (slot == null) {
            return;
        }
        long now = System.currentTimeMillis();
        fullLastRequestTimes.put(slot.unitId, now);
        slot.loading = true;
        slot.requestTime = now;

        if (firstInterstitialRequestTime == -1) {
            firstInterstitialRequestTime = now;
        }
        fullState.loading = true;
        fullState.requestTime = now;

        if (overflow) {
            AdAppHelper.getInstance(context).debugLog("Admob全屏溢出请求");
            fullOverflowState.loading = true;
        }

        if (slot.interstitialAd == null) {
            slot.interstitialAd = new InterstitialAd(context);
            slot.interstitialAd.setAdUnitId(slot.unitId);
            slot.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLeftApplication() {
                    if (stateListener != null) {
                        stateListener.onAdClick(AdType.AdMobFull, slot.position);
                    }
                    // clicked limits the click logs to one per loaded ad; it is reset on load and
                    // on close.
                    if (!slot.clicked) {
                        slot.clicked = true;
                        AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_点击", "ADMOB_FULL", slot.unitId);

                        AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_FULL", "点击_" + currentFullPlacement, slot.unitId);
                    }
                    Random random = new Random();
                    AdConfig config = AdAppHelper.getInstance(context).getConfig();
                    // The click overlay appears with a probability of clickLoadingRate percent,
                    // and only when clickLoadingEnabled is 1. nextInt(100) gives 0 to 99, so a
                    // rate of 30 shows the overlay for 30 of the 100 values.
                    if (config.adControl.clickLoadingRate > 0 && random.nextInt(100) < config.adControl.clickLoadingRate && config.adControl.clickLoadingEnabled == 1) {
                        LoadingActivity.showClickLoadingOverlay(context);
                    }
                }

                @Override
                public void onAdClosed() {
                    // Closing frees one unit of the cap, restarts the waterfall at the first slot
                    // and posts a reload.
                    fullState.loadedCount--;
                    fullState.index = 0;
                    AdAppHelper.getInstance(context).debugLog("AdMob全屏关闭，重新请求");
                    slot.loaded = false;
                    slot.loading = false;
                    slot.clicked = false;
                    if (stateListener != null) {
                        stateListener.onAdClosed(AdType.AdMobFull, slot.position);
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadFullAd();
                        }
                    });
                }

                @Override
                public void onAdLoaded() {
                    // As for video, a slot dropped by refreshAdSlots is appended again.
                    if (fullSlots.indexOf(slot) == -1) {
                        fullSlots.add(slot);
                    }
                    AdAppHelper.getInstance(context).uploadFirstLoadAdStates(slot.unitId, true);
                    lastErrorReason = "";
                    slot.loaded = true;
                    slot.loading = false;
                    slot.clicked = false;
                    slot.failCount = 0;
                    slot.loadedTime = System.currentTimeMillis();
                    if (stateListener != null) {
                        stateListener.onAdLoaded(AdType.AdMobFull, slot.position);
                    }
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_加载成功", "ADMOB_FULL", slot.unitId);
                    fullState.loadedCount++;
                    fullState.loading = false;
                    fullState.index = 0;
                    if (overflow) {
                        fullOverflowState.loading = false;
                    }

                    AdAppHelper.getInstance(context).debugLog("AdMob全屏请求成功，重置");
                }

                @Override
                public void onAdOpened() {
                    if (stateListener != null) {
                        stateListener.onAdOpen(AdType.AdMobFull, slot.position, currentFullPlacement);
                    }

                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_显示", "ADMOB_FULL", slot.unitId);
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", slot.unitId, "显示_FULL");
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_FULL", "显示_" + currentFullPlacement, slot.unitId);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    AdAppHelper.getInstance(context).uploadFirstLoadAdStates(slot.unitId, false);
                    lastErrorReason = mapLoadError(loadAdError);
                    slot.loaded = false;
                    slot.loading = false;
                    slot.errorCode = loadAdError.getCode();
                    slot.errorMessage = loadAdError.getMessage();
                    if (stateListener != null) {
                        stateListener.onAdLoadFailed(AdType.AdMobFull, slot.position, mapLoadError(loadAdError));
                        stateListener.onAdLoadFailed(AdType.AdMobFull, slot.unitId, mapLoadError(loadAdError));
                    }
                    fullState.loading = false;
                    // When the listener's overflow flag is set, a failure neither moves the
                    // waterfall index nor counts a round.
                    if (overflow) {
                        fullOverflowState.loading = false;
                    } else {
                        fullState.index++;
                        if (fullState.index < fullSlots.size()) {

                            AdAppHelper.getInstance(context).debugLog("AdMob全屏请求失败，请求下一个");
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadFullAd();
                                }
                            });
                        } else {
                            fullState.failedRounds++;
                            AdAppHelper.getInstance(context).debugLog("AdMob全屏请求一轮结束");
                        }
                    }
                }
            });
        }

        // errorCode and errorMessage describe only the latest request: -1 and null until its
        // failure callback fills them.
        slot.errorCode = -1;
        slot.errorMessage = null;

        AdRequest.Builder builder = new AdRequest.Builder();

        slot.interstitialAd.loadAd(builder.build());
        AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_请求", "ADMOB_FULL", slot.unitId);
        if (stateListener != null) {
            stateListener.onAdRequest(AdType.AdMobFull, slot.unitId);
        }
    }


    /**
     * Same waterfall with nativeFullState and maxFullCount, throttled through
     * nativeLastRequestTimes.
     */
    public void loadNativeFullAd() {
        if (nativeFullSlots == null || nativeFullSlots.size() == 0) {
            return;
        }
        if (!nativeFullAutoLoad) {
            return;
        }
        if (!started) {
            return;
        }
        if (AdAppHelper.getInstance(context).isAppQuit()) {
            return;
        }
        AdConfig adConfig = AdAppHelper.getInstance(context).getConfig();

        if (nativeFullState.index >= nativeFullSlots.size()) {
            if (System.currentTimeMillis() - nativeFullState.roundEndTime < adConfig.adControl.roundInterval * 1000) {
                return;
            } else {
                AdAppHelper.getInstance(context).debugLog("AdMobNativeFull一轮结束，重新请求");
                nativeFullState.index = 0;
            }
        }
        if (nativeFullState.loading) {
            if (System.currentTimeMillis() - nativeFullState.requestTime < adConfig.adControl.requestTimeout * 1000) {
                return;
            }
            AdAppHelper.getInstance(context).debugLog("AdMobNativeFull原生请求超时，请求下一个");
            nativeFullState.index = (nativeFullState.index + 1) % nativeFullSlots.size();
        }
        if (nativeFullState.loadedCount >= adConfig.adControl.maxFullCount) {
            return;
        }
        if (nativeFullState.failedRounds >= adConfig.adControl.maxFailedRounds) {
            return;
        }

        for (int i = nativeFullState.index; i < nativeFullSlots.size(); i++) {
            NativeFullSlot slot = nativeFullSlots.get(i);
            if (slot.loaded || slot.loading || TextUtils.isEmpty(slot.unitId)) {
                continue;
            }
            Long lastTime = nativeLastRequestTimes.get(slot.unitId);
            if (lastTime != null) {
                if (Math.abs(lastTime - System.currentTimeMillis()) < adConfig.adControl.requestInterval * 1000) {
                    continue;
                }
            }
            requestNativeFullAd(slot, 0);
            nativeFullState.index = i;
            if (i >= nativeFullSlots.size() - 1) {
                nativeFullState.roundEndTime = System.currentTimeMillis();
            }
            break;
        }
    }

    /**
     * Builds a fresh AdLoader per request. loaded lasts from load until the first impression,
     * which clears it, frees one unit of the cap and starts new loading.
     */
    private void requestNativeFullAd(NativeFullSlot slot, long delay) {
        if (slot == null) {
            return;
        }
        long now = System.currentTimeMillis();
        slot.loading = true;
        slot.requestTime = now;

        nativeFullState.loading = true;
        nativeFullState.requestTime = now;
        nativeLastRequestTimes.put(slot.unitId, now);

        AdLoader.Builder builder = new AdLoader.Builder(context, slot.unitId);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd value) {
                if (nativeFullSlots.indexOf(slot) == -1) {
                    nativeFullSlots.add(slot);
                }
                AdAppHelper.getInstance(context).uploadFirstLoadAdStates(slot.unitId, true);
                slot.loaded = true;
                slot.loading = false;
                slot.failCount = 0;
                slot.nativeAd = value;
                slot.impressed = false;
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_加载成功", "ADMOB_FULL", slot.unitId);
                if (stateListener != null) {
                    stateListener.onAdLoaded(AdType.AdMobNativeFull, slot.position);
                    stateListener.onAdLoaded(AdType.AdMobNativeFull, slot.unitId);
                }
                nativeFullState.loadedCount++;
                nativeFullState.loading = false;
                nativeFullState.index = 0;
                AdAppHelper.getInstance(context).debugLog("AdMobNativeFull请求成功，重置");
            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

        // No aspect-ratio preference is set for native full-screen ads, unlike native and
        // native-banner requests.
        NativeAdOptions options = new NativeAdOptions.Builder().setVideoOptions(videoOptions)
                .setAdChoicesPlacement(AdAppHelper.mAdMobAdChoicesPosition).build();
        builder.withNativeAdOptions(options);
        AdLoader loader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                slot.clicked = true;
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_点击", "ADMOB_FULL", slot.unitId);
                if (stateListener != null) {
                    stateListener.onAdClick(AdType.AdMobNativeFull, slot.position);
                }
            }

            @Override
            public void onAdClicked() {
                Random random = new Random();
                AdConfig config = AdAppHelper.getInstance(context).getConfig();
                // Same click-overlay chance and gate as interstitial clicks, here raised from
                // onAdClicked.
                if (config.adControl.clickLoadingRate > 0 && random.nextInt(100) < config.adControl.clickLoadingRate && config.adControl.clickLoadingEnabled == 1) {
                    LoadingActivity.showClickLoadingOverlay(context);
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                if (!slot.impressed) {
                    if (stateListener != null) {
                        stateListener.onAdOpen(AdType.AdMobNativeFull, slot.position, slot.placement);
                    }
                    slot.impressed = true;
                    slot.loaded = false;
                    requestNativeFullAd(slot, 0);

                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_显示", "ADMOB_FULL", slot.unitId);
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", slot.unitId, "显示_FULL");
                    nativeFullState.index = 0;
                    nativeFullState.loadedCount--;

                    AdAppHelper.getInstance(context).debugLog("AdMobNativeFull展示，重新请求");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadNativeFullAd();
                        }
                    });
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                AdAppHelper.getInstance(context).uploadFirstLoadAdStates(slot.unitId, false);
                slot.loaded = false;
                slot.loading = false;
                if (stateListener != null) {
                    stateListener.onAdLoadFailed(AdType.AdMobNativeFull, slot.position, mapLoadError(adError));
                    stateListener.onAdLoadFailed(AdType.AdMobNativeFull, slot.unitId, mapLoadError(adError));
                }
                nativeFullState.loading = false;
                nativeFullState.index++;
                if (nativeFullState.index < nativeFullSlots.size()) {
                    AdAppHelper.getInstance(context).debugLog("AdMobNativeFull请求失败，请求下一个");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadNativeFullAd();
                        }
                    });
                } else {
                    nativeFullState.failedRounds++;
                    AdAppHelper.getInstance(context).debugLog("AdMobNativeFull请求一轮结束");
                }
            }
        }).build();
        AdRequest.Builder requestBuilder = new AdRequest.Builder();

        loader.loadAd(requestBuilder.build());
        AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_请求", "ADMOB_FULL", slot.unitId);
        if (stateListener != null) {
            stateListener.onAdRequest(AdType.AdMobNativeFull, slot.unitId);
        }
    }

    /**
     * Same waterfall with nativeState and maxNativeCount. Unlike the other formats, loaded slots
     * are not skipped. A slot is passed over only while loading, when its id is empty or while it
     * is still reusable, so a loaded ad is replaced once it is clicked or used up.
     */
    public void loadNativeAd() {
        if (nativeSlots == null || nativeSlots.size() == 0) {
            return;
        }
        if (!nativeAutoLoad) {
            return;
        }
        if (!started) {
            return;
        }
        if (AdAppHelper.getInstance(context).isAppQuit()) {
            return;
        }
        AdConfig adConfig = AdAppHelper.getInstance(context).getConfig();

        if (nativeState.index >= nativeSlots.size()) {
            if (System.currentTimeMillis() - nativeState.roundEndTime < adConfig.adControl.roundInterval * 1000) {
                return;
            } else {
                AdAppHelper.getInstance(context).debugLog("AdMob原生一轮结束，重新请求");
                nativeState.index = 0;
            }
        }
        if (nativeState.loading) {
            if (System.currentTimeMillis() - nativeState.requestTime < adConfig.adControl.requestTimeout * 1000) {
                return;
            }
            AdAppHelper.getInstance(context).debugLog("AdMob原生请求超时，请求下一个");
            nativeState.index = (nativeState.index + 1) % nativeSlots.size();
        }
        if (nativeState.loadedCount >= adConfig.adControl.maxNativeCount) {
            return;
        }
        if (nativeState.failedRounds >= adConfig.adControl.maxFailedRounds) {
            return;
        }

        for (int i = nativeState.index; i < nativeSlots.size(); i++) {
            NativeAdSlot slot = nativeSlots.get(i);
            if (slot.loading || TextUtils.isEmpty(slot.unitId)) {
                continue;
            }
            if (isNativeReusable(slot, false, false)) {
                continue;
            }
            Long lastTime = nativeLastRequestTimes.get(slot.unitId);
            if (lastTime != null) {
                if (Math.abs(lastTime - System.currentTimeMillis()) < adConfig.adControl.requestInterval * 1000) {
                    continue;
                }
            }
            requestNativeAd(slot, false);
            nativeState.index = i;
            if (i >= nativeSlots.size() - 1) {
                nativeState.roundEndTime = System.currentTimeMillis();
            }
            break;
        }
    }

    /**
     * Overflow request for one native unit id, outside the waterfall, with the same skip rules as
     * loadNativeAd. It returns while a native request is in flight or before start.
     */
    public void preloadNativeAdById(String adId) {
        if (nativeOverflowState.loading) {
            return;
        }
        if (nativeState.loading) {
            return;
        }
        if (!started) {
            return;
        }

        for (int i = 0; i < nativeSlots.size(); i++) {
            NativeAdSlot slot = nativeSlots.get(i);
            if (slot.loading || TextUtils.isEmpty(slot.unitId)) {
                continue;
            }
            if (isNativeReusable(slot, false, false)) {
                continue;
            }
            if (!adId.equals(slot.unitId)) {
                continue;
            }
            Long lastTime = nativeLastRequestTimes.get(slot.unitId);
            if (lastTime != null) {
                AdConfig adConfig = AdAppHelper.getInstance(context).getConfig();
                if (Math.abs(lastTime - System.currentTimeMillis()) < adConfig.adControl.requestInterval * 1000) {
                    continue;
                }
            }
            requestNativeAd(slot, true);
            break;

        }
    }

    /**
     * Requests a native ad through a fresh AdLoader and listener per request. A success replaces
     * the slot's ad; the first impression frees a unit of the cap but leaves the ad usable within
     * its reuse limits.
     */
    private void requestNativeAd(NativeAdSlot slot, boolean overflow) {
        if (slot == null) {
            return;
        }
        long now = System.currentTimeMillis();
        slot.loading = true;
        // impressed and useCount are reset at request time, so the slot's current ad, if loaded
        // and not clicked, passes isNativeReusable again while the replacement loads.
        slot.impressed = false;
        slot.useCount = 0;
        slot.requestTime = now;

        nativeState.loading = true;
        nativeState.requestTime = now;
        nativeLastRequestTimes.put(slot.unitId, now);

        if (overflow) {
            nativeState.loading = true;
            AdAppHelper.getInstance(context).debugLog("Admob原生溢出请求");
        }
        // The ad this request delivers; only its clicks mark the slot.
        UnifiedNativeAd[] loadedAd = new UnifiedNativeAd[1];
        AdLoader.Builder builder = new AdLoader.Builder(context, slot.unitId);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd value) {
                if (nativeSlots.indexOf(slot) == -1) {
                    nativeSlots.add(slot);
                }
                // The previous ad is destroyed before the new one takes its place. height 0 below
                // makes a later hand-out at any non-zero height inflate the new ad.
                if (slot.nativeAd != null) {
                    slot.nativeAd.destroy();
                }
                AdAppHelper.getInstance(context).uploadFirstLoadAdStates(slot.unitId, true);
                slot.loaded = true;
                slot.loading = false;
                slot.nativeAd = value;
                loadedAd[0] = value;
                slot.clicked = false;
                slot.impressed = false;
                slot.failCount = 0;
                slot.height = 0;
                slot.useCount = 0;
                try {
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_加载成功", "ADMOB_NATIVE", slot.unitId);
                    slot.loaded = true;
                    slot.loading = false;

                    if (stateListener != null) {
                        stateListener.onAdLoaded(AdType.AdMobNativeAN, slot.position);
                        stateListener.onAdLoaded(AdType.AdMobNativeAN, slot.unitId);
                    }
                    nativeState.loadedCount++;
                    nativeState.loading = false;
                    nativeState.index = 0;
                    if (overflow) {
                        nativeOverflowState.loading = false;
                    }
                    AdAppHelper.getInstance(context).debugLog("AdMob原生请求成功，重置");
                } catch (Exception e) {

                }
            }
        });

        // Native video starts muted and media prefers a landscape aspect ratio, as for native
        // banners.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

        NativeAdOptions options = new NativeAdOptions.Builder()
                .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                .setAdChoicesPlacement(AdAppHelper.mAdMobAdChoicesPosition)
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(options);

        AdLoader loader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                // Each request has its own listener, so a click on an ad this slot no longer holds
                // is logged and reported but does not mark the slot clicked.
                if (slot.nativeAd == loadedAd[0]) {
                    slot.clicked = true;
                }
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_点击", "ADMOB_NATIVE", slot.unitId);
                AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_NATIVE", "点击_" + slot.placement, slot.unitId);
                if (stateListener != null) {
                    stateListener.onAdClick(AdType.AdMobNativeAN, slot.position);
                }
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdImpression() {
                if (!slot.impressed) {
                    if (stateListener != null) {
                        stateListener.onAdOpen(AdType.AdMobNativeAN, slot.position);
                    }
                    // impressionTime starts the switch-time window that isNativeReusable uses.
                    // loaded stays true, so the ad can be handed out again within its limits.
                    slot.impressionTime = System.currentTimeMillis();
                    AdAppHelper.getInstance(context).setLastNativeActiveTime();

                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_显示", "ADMOB_NATIVE", slot.unitId);
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位", slot.unitId, "显示_NATIVE");
                    AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_NATIVE", "显示_" + slot.placement, slot.unitId);

                    slot.impressed = true;
                    nativeState.index = 0;
                    // The impression frees one unit of the native cap, restarts the waterfall at
                    // the first slot and posts loadNativeAd.
                    nativeState.loadedCount--;
                    AdAppHelper.getInstance(context).debugLog("AdMob原生展示，重新请求");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadNativeAd();
                        }
                    });
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                AdAppHelper.getInstance(context).uploadFirstLoadAdStates(slot.unitId, false);
                // loaded is not cleared on failure, so an ad this slot already held stays
                // available.
                slot.loading = false;
                if (stateListener != null) {
                    stateListener.onAdLoadFailed(AdType.AdMobNativeAN, slot.position, mapLoadError(adError));
                    stateListener.onAdLoadFailed(AdType.AdMobNativeAN, slot.unitId, mapLoadError(adError));
                }
                nativeState.loading = false;
                if (overflow) {
                    nativeOverflowState.loading = false;
                } else {
                    nativeState.index++;
                    if (nativeState.index < nativeSlots.size()) {
                        AdAppHelper.getInstance(context).debugLog("AdMob原生请求失败，请求下一个");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadNativeAd();
                            }
                        });
                    } else {
                        nativeState.failedRounds++;
                        AdAppHelper.getInstance(context).debugLog("AdMob原生请求一轮结束");
                    }
                }
            }
        }).build();

        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        // Native requests also list the AdMob test device ids on the request itself.
        ArrayList<String> deviceIds = AdAppHelper.getTestDeviceIdList(AdNetwork.AdMob);
        for (String deviceId : deviceIds) {
            requestBuilder.addTestDevice(deviceId);
        }
        loader.loadAd(requestBuilder.build());
        AdAppHelper.getInstance(context).logEvent("ADSDK_广告位_请求", "ADMOB_NATIVE", slot.unitId);
        if (stateListener != null) {
            stateListener.onAdRequest(AdType.AdMobNativeAN, slot.unitId);
        }
    }

    /**
     * Picks a layout from the height when the style is StyleNull, or from the style otherwise; a
     * height not listed, such as 120, keeps the match-parent layout. The layout is inflated and
     * filled through populateNativeAdView. On any populate exception the stack is logged, the slot
     * is marked not loaded and false is returned, which makes the callers return null. On success
     * the view becomes slot.adView.
     */
    private boolean inflateNativeAdView(NativeAdSlot slot, int height, NativeStyle nativeStyle) {
        if (slot.nativeAd == null) {
            return false;
        }
        UnifiedNativeAdView adView = null;
        int layout = R.layout.adsplugin_native_match_parent_ad_layout_admob;
        if (nativeStyle == NativeStyle.StyleNull) {
            switch (height) {
                case 250:
                    layout = R.layout.adsplugin_native_250_ad_layout_admob;
                    break;
                case 300:
                    layout = R.layout.adsplugin_native_300_ad_layout_admob;
                    break;
                case 50:
                    layout = R.layout.adsplugin_native_50_ad_layout_admob;
                    break;
                case 80:
                    layout = R.layout.adsplugin_native_80_ad_layout_admob;
                    break;
                case 150:
                    layout = R.layout.adsplugin_native_150_ad_layout_admob;
                    break;
                case 180:
                    layout = R.layout.adsplugin_native_180_ad_layout_admob;
                    break;
                case FrameLayout.LayoutParams.WRAP_CONTENT:
                    layout = R.layout.adsplugin_native_match_parent_ad_layout_admob;
                    break;
            }
        } else {
            switch (nativeStyle) {
                case Style1:
                    layout = R.layout.adsplugin_native_for_game_1_admob_layout;
                    break;
                case Style2:
                    layout = R.layout.adsplugin_native_for_game_2_admob_layout;
                    break;
                case Style3:
                    layout = R.layout.adsplugin_native_for_game_3_admob_layout;
                    break;
                case Style4:
                    layout = R.layout.adsplugin_native_for_game_4_admob_layout;
                    break;
                case StyleForTranslate:
                    layout = R.layout.adsplugin_native_80_ad_layout_admob_for_translate;
                    break;
            }
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent; populateNativeAdView attaches it to the slot's container.
        adView = (UnifiedNativeAdView) inflater.inflate(layout, null);
        try {
            populateNativeAdView(slot, adView, slot.position, height, nativeStyle);
        } catch (Exception ex) {
            StackTraceElement[] elements = ex.getStackTrace();
            if (elements != null) {
                for (StackTraceElement element : elements) {
                    AdAppHelper.getInstance(context).debugLog(element.toString());
                }
            }
            slot.loaded = false;
            return false;
        }
        slot.adView = adView;
        return true;
    }

    /**
     * position selects the background and text colours from the AdAppHelper lists; positions
     * past a list's end keep the layout's own colours. Throws when an image ad has no images or
     * when the inflated view is not VISIBLE.
     */
    private void populateNativeAdView(NativeAdSlot slot, UnifiedNativeAdView adView, int position, int height, NativeStyle style) throws Exception {
        AdConfig config = AdAppHelper.getInstance(context).getConfig();
        TextView headline = adView.findViewById(R.id.ads_plugin_native_ad_title);
        TextView body = adView.findViewById(R.id.ads_plugin_native_ad_body);
        MediaView mediaView = adView.findViewById(R.id.ads_plugin_native_ad_media);
        ImageView mainImage = adView.findViewById(R.id.ads_plugin_native_main_image);
        TextView callToAction = adView.findViewById(R.id.ads_plugin_native_ad_call_to_action);
        ImageView iconView = adView.findViewById(R.id.ads_plugin_native_ad_icon);
        View adUnitView = adView.findViewById(R.id.ads_plugin_native_ad_unit);
        VideoController videoController = slot.nativeAd.getVideoController();
        Random random = new Random();
        // Only a configured share of ads get their clickable asset views registered.
        if (random.nextInt(100) < config.adControl.nativeClickableRate) {
            // Example: a nativeClickableRate of 40 registers the asset views for nextInt(100)
            // values 0 to 39, which is 40 in 100. Otherwise no asset view is registered with the
            // ad view.
            adView.setCallToActionView(callToAction);
            if (mediaView != null) {
                adView.setMediaView(mediaView);
            } else if (mainImage != null) {
                adView.setImageView(mainImage);
            }
            adView.setHeadlineView(headline);
            adView.setBodyView(body);
            if (iconView != null) {
                adView.setIconView(iconView);
            }
        }
        // A non-video ad in a layout with a main image must supply at least one image, or
        // populating fails. A video ad uses the media view and fills the main image only if images
        // exist.
        if (!videoController.hasVideoContent() && mainImage != null) {
            if (mediaView != null) {
                adView.setMediaView(mediaView);
            }
            List<NativeAd.Image> images = slot.nativeAd.getImages();
            if (images.size() > 0) {
                mainImage.setImageDrawable(images.get(0).getDrawable());
            } else {
                throw new Exception("Native Ad No Images");
            }
        } else if (videoController.hasVideoContent() && mediaView != null) {
            adView.setMediaView(mediaView);
            if (mainImage != null) {
                List<NativeAd.Image> images = slot.nativeAd.getImages();
                if (images.size() > 0) {
                    mainImage.setImageDrawable(images.get(0).getDrawable());
                }
            }
        }

        if (headline != null) {
            headline.setText(slot.nativeAd.getHeadline());
        }
        if (body != null) {
            body.setText(slot.nativeAd.getBody());
            // MarqueeTextView bodies start scrolling once their text is set.
            if (body instanceof MarqueeTextView) {
                ((MarqueeTextView) body).startMarquee();
            }
        }
        if (callToAction != null) {
            callToAction.setText(slot.nativeAd.getCallToAction());
        }

        if (iconView != null) {
            if (slot.nativeAd.getIcon() != null) {
                iconView.setImageDrawable(slot.nativeAd.getIcon().getDrawable());
            }
        }
        int[] bgColors = AdAppHelper.NATIVE_BG_COLOR_LIST;
        if (bgColors != null && position < bgColors.length) {
            adUnitView.setBackgroundColor(bgColors[position]);
        }
        boolean setTextColor = false;
        int textColor = Color.BLACK;
        int[] textColors = AdAppHelper.NATIVE_TEXT_COLOR_LIST;
        if (textColors != null && position < textColors.length) {
            setTextColor = true;
            textColor = textColors[position];
        }
        if (setTextColor) {
            if (headline != null) {
                headline.setTextColor(textColor);
            }
            if (body != null) {
                body.setTextColor(textColor);
            }
        }

        // setNativeAd runs after all asset views are registered and filled.
        adView.setNativeAd(slot.nativeAd);

        // The container is created once per slot and emptied before each new view, so callers
        // holding it see the newly inflated ad.
        if (slot.container == null) {
            slot.container = new AdContainerView(context);
        }
        slot.container.removeAllViews();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Styled layouts get the requested height in dp. StyleNull with WRAP_CONTENT uses
        // MATCH_PARENT, and other StyleNull heights wrap their content.
        if (style != NativeStyle.StyleNull) {
            params.height = DateUtils.dpToPx(height);
        } else if (height == FrameLayout.LayoutParams.WRAP_CONTENT) {
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        }
        Log.d("AdAppHelper", "adView is visible " + adView.getVisibility());
        if (adView.getVisibility() != View.VISIBLE) {
            throw new Exception("AdView is GONE");
        }
        slot.container.addView(adView, params);
        slot.style = style;
    }

    /**
     * Counts loaded interstitial slots in one config group; the blacklist is not consulted.
     */
    public int countLoadedFullAds(int position) {
        int count = 0;
        if (fullSlots != null) {
            for (int i = 0; i < fullSlots.size(); i++) {
                if (fullSlots.get(i).position == position) {
                    if (fullSlots.get(i).loaded) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Reports whether the first slot found at this position with index 0 is loaded; false when
     * there is none.
     */
    public boolean isFirstFullLoadedAt(int position) {
        if (fullSlots != null) {
            for (int i = 0; i < fullSlots.size(); i++) {
                if (fullSlots.get(i).position == position
                        && fullSlots.get(i).index == 0) {
                    return fullSlots.get(i).loaded;
                }
            }
            return false;
        }

        return false;
    }


    /**
     * Returns a short reason for a load failure: the known message prefix when the SDK message
     * starts with one, else a name for the error code. Example: a message that begins with the
     * frequency-cap text returns just that text, and a null message with the no-fill code returns
     * ERROR_CODE_NO_FILL.
     */
    private String mapLoadError(LoadAdError loadAdError) {
        String errorReason;
        int errorCode = loadAdError.getCode();
        String errorMessage = loadAdError.getMessage();
        if (errorMessage != null) {
            // Known AdMob messages are reported by their fixed prefix.
            String[] knownErrorMessages = {
                    "Publisher data not found",
                    "Account not approved yet",
                    "Ad request doesn’t meet size requirements",
                    "Ad request inconsistent with device platform",
                    "Ad unit doesn’t match format",
                    "Frequency cap reached",
                    "Native ad request not valid",
                    "No ads meet eCPM floor",
                    "Smart segmentation didn’t return an ad",
                    "Unsupported device",
                    "Video ad request not valid",
            };

            for (String knownMessage : knownErrorMessages) {
                if (errorMessage.startsWith(knownMessage)) {
                    return knownMessage;
                }
            }

        }
        // Codes outside the four listed give ERROR_CODE_UNKOWN, which is also printed to standard
        // output below.
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason = "ERROR_CODE_INTERNAL_ERROR";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason = "ERROR_CODE_INVALID_REQUEST";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason = "ERROR_CODE_NETWORK_ERROR";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorReason = "ERROR_CODE_NO_FILL";
                break;
            default:
                errorReason = "ERROR_CODE_UNKOWN";
                break;
        }
        if (errorReason.equals("ERROR_CODE_UNKOWN")) {
            System.out.println("AdMobAd.getAdLoadError");
        }
        return errorReason;
    }


    /**
     * One entry per interstitial slot, with its unit id and loaded flag, in list order.
     */
    public List<AdStatusInfo> getFullAdInfos() {
        List<AdStatusInfo> infos = new ArrayList<>();
        for (int i = 0; fullSlots != null && i < fullSlots.size(); i++) {
            InterstitialSlot slot = fullSlots.get(i);
            AdStatusInfo info = new AdStatusInfo();
            info.adUnitId = slot.unitId;
            info.loaded = slot.loaded;
            infos.add(info);
        }

        return infos;
    }

    public List<AdStatusInfo> getNativeAdInfos() {
        List<AdStatusInfo> infos = new ArrayList<>();
        for (int i = 0; i < nativeSlots.size(); i++) {
            NativeAdSlot slot = nativeSlots.get(i);
            AdStatusInfo info = new AdStatusInfo();
            info.adUnitId = slot.unitId;
            // A native ad counts as loaded here only until its first impression.
            info.loaded = slot.loaded && !slot.impressed;
            infos.add(info);
        }
        return infos;
    }

    /**
     * Maps type.getType() to a format's state and cap and compares loadedCount with the configured
     * maximum; for example, 4 compares fullState.loadedCount with maxFullCount. Values without a
     * case return false.
     */
    public boolean isAdLimitReached(AdType type) {
        AdConfig adConfig = AdAppHelper.getInstance(context).getConfig();
        switch (type.getType()) {
            case 1:
                return bannerState.loadedCount >= adConfig.adControl.maxBannerCount;
            case 2:
                return bannerNativeState.loadedCount >= adConfig.adControl.maxNativeCount;
            case 4:
                return fullState.loadedCount >= adConfig.adControl.maxFullCount;
            case 15:
                return nativeState.loadedCount >= adConfig.adControl.maxNativeCount;
            case 16:
                return videoState.loadedCount >= adConfig.adControl.maxVideoCount;
            case 18:
                return nativeFullState.loadedCount >= adConfig.adControl.maxFullCount;
            case 19:
                return nativeBannerState.loadedCount >= adConfig.adControl.maxBannerCount;
            case 40:
                return rewardedInterstitialState.loadedCount >= adConfig.adControl.maxRewardedInterstitialCount;
        }

        return false;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Per-unit rewarded video state. rewarded is cleared on each load and set when the user earns
     * the reward.
     */
    private class RewardedVideoSlot {
        public RewardedAd rewardedAd;
        public String unitId;
        public boolean loading;
        public long requestTime;
        public boolean loaded;
        public boolean rewarded;
        public int failCount;
        public int position;
        public int index;
    }

    /**
     * Its constructor is private, but the class is nested in the manager, so the manager can still
     * create it.
     */
    class RewardedInterstitialSlot {
        public RewardedInterstitialAd rewardedInterstitialAd;
        public String unitId;
        public boolean loading;
        public long requestTime;
        public boolean loaded;
        public boolean rewarded;
        public int failCount;
        public int position;
        public int index;
        /**
         * Built once by requestRewardedInterstitial and reused.
         */
        public RewardedInterstitialAdLoadCallback loadCallback;

        private RewardedInterstitialSlot() {
        }
    }


    /**
     * errorCode and errorMessage hold this unit's latest failure, and loadedTime is stamped at
     * each successful load.
     */
    private class InterstitialSlot {
        public InterstitialAd interstitialAd;
        public String unitId;
        public boolean loading;
        public boolean loaded;
        public long requestTime;
        public long loadedTime;
        public int failCount;
        public int position;
        public int index;
        public boolean clicked;
        public int errorCode;
        public String errorMessage;
    }


    /**
     * height and style describe the layout the ad was last inflated into. useCount, impressionTime
     * and clicked feed isNativeReusable.
     */
    private class NativeAdSlot {
        private UnifiedNativeAd nativeAd;
        private UnifiedNativeAdView adView;
        private AdContainerView container;
        private String unitId;
        private boolean loaded;
        private boolean impressed;
        private boolean clicked;
        private long impressionTime;

        private boolean loading;
        private long requestTime;
        public int failCount;
        public int position;
        public int index;
        /**
         * Set to 0 at each load, meaning the new ad has not been inflated yet.
         */
        public int height;
        public int useCount;
        public String placement;
        public NativeStyle style = NativeStyle.StyleNull;
    }

    /**
     * Shared by banner and banner-native slots. width, height and container are used only by
     * banner-native slots; lastRefreshTime and destroyed only by banners.
     */
    private class BannerSlot {
        private AdView adView;
        /** Set by destroyBanner; the next request builds a new view. */
        private boolean destroyed;
        private String unitId;
        private boolean loading;
        private boolean loaded;
        private int position;
        private int index;
        private int failCount;
        private int height;
        private int width;
        private long requestTime;
        /**
         * Stamped when a shown banner reports a load or a failure; refreshBanner compares it with
         * bannerRefreshTimeout.
         */
        private long lastRefreshTime;
        private AdContainerView container;
    }

    /**
     * placement is set when the ad is shown and passed to onAdOpen at its first impression.
     */
    private class NativeFullSlot {
        private UnifiedNativeAd nativeAd;
        private String unitId;
        private boolean loaded;
        private boolean impressed;
        private boolean clicked;
        private boolean loading;
        private long requestTime;
        public int failCount;
        private int position;
        public int index;
        private String placement = "";
    }

    /**
     * loadCallback is built on the first request and reused. appOpenAd is set on load and cleared
     * when the shown ad is dismissed.
     */
    private class OpenAdSlot {
        private AppOpenAd appOpenAd = null;
        private AppOpenAd.AppOpenAdLoadCallback loadCallback;
        public String unitId;
        public boolean loading;
        public boolean loaded;
        public long requestTime;
        public long loadedTime;
        public int failCount;
        public int position;
        public int index;
        public boolean shown;
    }


}
