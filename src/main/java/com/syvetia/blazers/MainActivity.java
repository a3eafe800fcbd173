/*
 * Connects a Unity game to Android. Unity scripts call this activity's public methods to show
 * banner, interstitial, rewarded, rewarded-interstitial and open ads through the AdAppHelper
 * singleton, read remote control values, share an image or open the store page. Results go back
 * later through UnityPlayer.UnitySendMessage to named game objects (JobWorker, OpenAdUnity,
 * DesignColorStyle, GameControl) as short strings such as yes/no or true/false. Most ad work is
 * posted with runOnUiThread, where views are changed and ads are shown. Lifecycle callbacks pass
 * resume state to the ad helper and tell Unity when to show or close a pause panel, and each
 * intent passes notification extras and push messages into the game.
 */
package com.syvetia.blazers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.welvelio.adsplugin.ads.AdAppHelper;
import com.welvelio.adsplugin.ads.listener.RewardedListener;
import com.welvelio.adsplugin.ads.listener.ShowFullAdCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.MessageForwardingService;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;

import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class MainActivity extends UnityPlayerActivity  {
    SharedPreferences sp;
    SharedPreferences.Editor edit;
    /**
     * Holds the placement name of the most recent showVideoAds request.
     */
    String videoName = "";
    AnimationDrawable animationDrawable = null;
    String TAG = "Mainactivity";
    /**
     * Stays null until the first showBanner creates it and attaches it to the window's decor view,
     * so it floats above the Unity view; visibilityBanner and hideBanner do nothing while it is
     * null.
     */
    private FrameLayout mBannerLayout;
    long fullFirsttime = 0;
    /**
     * Cache of the last isVideoReady answer, rewritten on every call.
     */
    boolean videoFlog = false;
    /**
     * Created in onCreate on the main thread, so its posts run there; onResume uses it for a
     * delayed Unity message.
     */
    Handler handler;
    Handler customConfigHandle;
    /**
     * Filled lazily by getFirebaseAnalytics and stays null if creation throws.
     */
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * The path remembered by shared, so that onRequestPermissionsResult can finish the share after
     * the permission dialog.
     */
    private String sharePath = "";
    /**
     * Both storage permissions are requested together in a single dialog.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Request code that onRequestPermissionsResult matches to resume a pending share.
     */
    private static int REQUEST_PERMISSION_CODE = 1;

    @Override
    protected void onCreate(Bundle bundle) {
        // 在父类创建新的 UnityPlayer 之前先释放已存在的实例
        if (mUnityPlayer != null) {
            mUnityPlayer.quit();
            mUnityPlayer = null;
        }
        // The Handler and the intent handling come after super.onCreate, so they run once the
        // Unity player set up by the parent exists.
        super.onCreate(bundle);
        handler = new Handler();

        // The launch intent goes through onNewIntent, so a cold start from a notification delivers
        // the same target, daily and push extras as a warm start.
        onNewIntent(getIntent());
    }

    /**
     * Cache of the last isRewardedInterstitialReady answer, rewritten on every call.
     */
    boolean rewardedInterstitialFlog;

    //显示banner
    public void showBanner() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The holder is added to the decor view only once; later calls reuse it and make
                // it visible again after a hideBanner.
                if (mBannerLayout == null) {
                    mBannerLayout = new FrameLayout(MainActivity.this);
                    ((ViewGroup) getWindow()
                            .getDecorView())
                            .addView(
                                    mBannerLayout,
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    mBannerLayout.setVisibility(View.VISIBLE);
                }
                // The banner height for the current orientation comes from the ad helper and is
                // converted by Utils.dip2px into the pixel height used for both the holder and the
                // banner view.
                int height =
                        Utils.dip2px(
                                MainActivity.this,
                                AdAppHelper.getInstance(MainActivity.this)
                                        .getBannerHeightByCurrentOrientation());
                // Fraction of the screen height that the banner takes; for example, a 150 px
                // banner on a 2400 px tall screen gives 0.0625.
                float heightPercent =
                        height
                                * 1.0f
                                / getResources().getDisplayMetrics().heightPixels; // 广告条高度占屏幕高度的比例
                // The width wraps the banner and the height is fixed; with top-center gravity the
                // banner sits at the top middle of the screen.
                FrameLayout.LayoutParams params =
                        new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, height);
                params.gravity = Gravity.CENTER | Gravity.TOP;
                mBannerLayout.setLayoutParams(params);
                // The old banner is removed first, because a View can have only one parent and
                // repeated calls would otherwise stack banners.
                mBannerLayout.removeAllViews();
                // A new load is requested, but getBanner is read straight after, so what this call
                // shows depends on what the helper can return at that moment.
                AdAppHelper.getInstance(getApplicationContext()).loadNewBanner();
                View bottomBanner = AdAppHelper.getInstance(getApplicationContext()).getBanner();
                if (bottomBanner != null) {
                    mBannerLayout.addView(
                            bottomBanner,
                            new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.WRAP_CONTENT, height));

                    // Unity receives "yes;" followed by the fraction, for example "yes;0.0625",
                    // and can reserve that part of the screen.
                    UnityPlayer.UnitySendMessage("JobWorker", "DoBannerCallback", "yes;" + heightPercent);
                    logEvent("首页banner加载成功", "首页banner加载成功", "");
                    Utils.Log("bottomBanner", "展示bottomBanner成功");
                } else {
                    logEvent("首页banner加载失败", "首页banner加载失败", "");
                    // A failure still sends the fraction after "no;", so Unity always gets the
                    // height value in either case.
                    UnityPlayer.UnitySendMessage("JobWorker", "DoBannerCallback", "no;" + heightPercent);
                    Utils.Log("bottomBanner", "展示bottomBanner失败");
                }
            }
        });
    }

    /**
     * Shows the existing holder again without loading anything new.
     */
    public void visibilityBanner() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBannerLayout != null) {
                    Utils.Log("visibilityBanner", "visibilityBanner");
                    mBannerLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Hides the holder but keeps the loaded banner inside it, so visibilityBanner can bring it
     * back without another load.
     */
    public void hideBanner() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBannerLayout != null) {
                    Utils.Log("hideBanner", "hideBanner");
                    mBannerLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String target = intent.getStringExtra("target");
        String dailyType = intent.getStringExtra("dailyCollection");
        // If a Unity send throws, it is only printed, so the push forwarding below still runs.
        try {
            // A missing or empty extra sends nothing to Unity.
            if (target != null && !"".equals(target)) {
                UnityPlayer.UnitySendMessage("DesignColorStyle", "setNoticeTarget", target);
            }
            if (dailyType != null && !"".equals(dailyType)) {
                UnityPlayer.UnitySendMessage("DesignColorStyle", "setNoticeDaily", dailyType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String googleMessageId = extras.getString("google.message_id");

                String messageId = extras.getString("google.message_id");
                if (messageId == null) {
                    messageId = extras.getString("message_id");
                }
                // Forwarding happens only when the intent carries google.message_id.
                if ((googleMessageId != null) && (messageId != null)) {
                    System.out.println("messageId = " + messageId);

                    Intent forwardIntent = new Intent(this, MessageForwardingService.class);

                    // Gives the forwarded intent the message-receive action and copies the
                    // original extras and data, so the push payload travels with it.
                    forwardIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
                    forwardIntent.putExtras(intent);
                    forwardIntent.setData(intent.getData());

                    // On Android 8 and later the intent is started as a service; on older versions
                    // it goes to FirebaseNotiMsgSend instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startService(forwardIntent);
                    } else {
                        FirebaseNotiMsgSend.sendNotiMsgToUnity(this, forwardIntent);
                    }
                }
                // setIntent makes later getIntent calls return this newest intent; this happens
                // only when the intent has extras.
                setIntent(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void testDevelper(final boolean testMode) {//测试切换环境，后台配置
        // Test mode is switched first. In test mode a local config named recommend_ctrl is also
        // set, all before loadTestConfig runs.
        AdAppHelper.getInstance(getApplicationContext()).setTestMode(testMode);
        if (testMode) {
            String customConfig = "recommend_ctrl";
            String customContent = "{exe=1}," +
                    "{home_count=1}," +
                    "{home_ad1=1|com.example.cards|http://images.example/games/sample_full.jpg|http://images.example/games/sample_banner.png|market://details?id=com.example.cards|2|3|3}";
            AdAppHelper.getInstance(getApplicationContext()).setLocalTestConfig(customConfig, customContent);
        }
        AdAppHelper.getInstance(getApplicationContext()).loadTestConfig();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads one control value on the UI thread and logs it as a quick check of the
                // loaded config; b is the default passed in for the key aaa.
                String value = AdAppHelper.getInstance(getApplicationContext()).getCustomCtrlValue("aaa", "b");
                Utils.Log("testDevelper", "value=" + value);
            }
        });
    }

    /**
     * Shows no ad: it sends true to JobWorker.DoCallBack at once, so Unity carries on as if an
     * interstitial had finished; where is not used.
     */
    public void showFullScreen(final String where) {
        UnityPlayer.UnitySendMessage("JobWorker", "DoCallBack", "true");
        return;
    }

    public void showFullScreenGameover(final String where) {
        AdAppHelper.getInstance(this).getCustomCtrlValue("ad_chances", "nothing");
        Log.e("tester", "显示全屏1");
        // A new interstitial load is requested before the show call. The callback's success flag
        // reaches Unity as "true" or "false" on DoCallBack, the same channel that showFullScreen
        // uses.
        AdAppHelper.getInstance(getApplicationContext()).loadNewInterstitial();
        AdAppHelper.getInstance(getApplicationContext())
                .showFullAd(
                        where,
                        new ShowFullAdCallback() {
                            @Override
                            public void finish(boolean success) {
                                // Exceptions from the Unity send are caught so they do not travel
                                // back into the ad SDK callback.
                                try {
                                    Log.e("tester", "显示全屏2, " + success);
                                    UnityPlayer.UnitySendMessage(
                                            "JobWorker", "DoCallBack", "" + success);//通知unity
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

    }

    /**
     * Checks rewarded-video slot 0, the same slot that showVideoAds loads and checks.
     */
    public boolean isVideoReady() {
        if (AdAppHelper.getInstance(getApplicationContext()).isVideoReady(0) == true) {
            videoFlog = true;

        } else {
            videoFlog = false;
        }
        return videoFlog;


    }



    /**
     * Every call ends in one DoVideoCallBack path: yes or no from the listener after a show, or an
     * immediate no when no ad is ready.
     */
    public void showVideoAds(final String where) {

        videoName = where;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                System.out.println("点击观看video视频广告:" + where);
                // The listener is set again on every call, before showing, so this display's
                // reward or cancel reaches Unity as yes or no.
                AdAppHelper.getInstance(getApplicationContext()).setRewardedListener(new RewardedListener() {
                    @Override
                    public void onReward() {
                        Utils.Log("showVideoAds ", "showVideoAds close");
                        UnityPlayer.UnitySendMessage("JobWorker", "DoVideoCallBack", "yes");
                        Utils.Log("激励视频观看完成", "激励视频观看完成");
                        logEvent("激励视频观看完成", "激励视频观看完成", "1");
                    }

                    @Override
                    public void onRewardCancel() {
                        Utils.Log("showVideoAds ", "showVideoAds close onRewardCancel");
                        UnityPlayer.UnitySendMessage("JobWorker", "DoVideoCallBack", "no");
                        logEvent("激励视频中途关闭", "激励视频中途关闭", "1");
                    }
                });

                // A new load is requested, but the readiness check right after it decides whether
                // this call shows an ad.
                AdAppHelper.getInstance(getApplicationContext()).loadNewRewardedVideoAd(0);
                // Logged with value 0 on every request, before the outcome is known, while the
                // show and not-ready events use 1.
                logEvent("激励视频机会数", "激励视频机会数", "0");
                if (AdAppHelper.getInstance(getApplicationContext()).isVideoReady(0) == true) {
                    AdAppHelper.getInstance(getApplicationContext()).showVideoAd(MainActivity.this, where);

                    Utils.Log("激励视频展示数", "激励视频展示数  成功");
                    logEvent("激励视频展示数", "激励视频展示数", "1");
                } else {
                    Utils.Log("激励视频没准备好", "激励视频没准备好");
                    // When no ad is ready Unity still gets no on the same callback, so it is not
                    // left waiting.
                    UnityPlayer.UnitySendMessage("JobWorker", "DoVideoCallBack", "no");
                    logEvent("激励视频没准备好", "激励视频没准备好", "1");

                }
            }
        });
    }


    /**
     * Integer.parseInt is used, so a stored value or default that is not numeric throws
     * NumberFormatException to the caller; for example, a stored "5" returns 5.
     */
    public int ReturnConfigInt(String configName, String defaultContent) {
        int configContent = Integer.parseInt(AdAppHelper.getInstance(this).getCustomCtrlValue(configName, defaultContent));
        Utils.Log("ConfigContent", "ConfigContent = " + configContent);
        return configContent;
    }
    /**
     * Returns the raw control value, or defaultContent when the helper falls back to it.
     */
    public String ReturnConfigString(String configName, String defaultContent) {
        String configContent = AdAppHelper.getInstance(this).getCustomCtrlValue(configName, defaultContent);
        Utils.Log("ConfigContent", "ConfigContent = " + configContent);
        return configContent;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public boolean isOpenAdLoaded() {
        boolean load = AdAppHelper.getInstance(getApplicationContext()).isOpenAdLoaded();
        Log.d("MainActivity:showOpenAd", "-------------------- load " + load);
        return load;
    }

    /**
     * A load is requested and a show is attempted at once; the result given to the callback is
     * sent as text to OpenAdUnity.OpenAdCallback.
     */
    public void showOpenAd(final String where) {
        Log.d("MainActivity:showOpenAd", "--------------------");
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        AdAppHelper.getInstance(getApplicationContext()).loadNewOpenAd();
                        AdAppHelper.getInstance(getApplicationContext())
                                .showOpenAd(
                                        MainActivity.this,
                                        where,
                                        result -> {
                                            Log.d(
                                                    "MainActivity:showOpenAd",
                                                    "-------------------- 2 " + result);
                                            UnityPlayer.UnitySendMessage(
                                                    "OpenAdUnity", "OpenAdCallback", "" + result);
                                        });
                    }
                });

    }

    /**
     * Unlike isVideoReady, a false answer also logs two analytics events, so each not-ready check
     * is counted as a display attempt with no ad.
     */
    public boolean isRewardedInterstitialReady() {
        if (AdAppHelper.getInstance(getApplicationContext()).isRewardedInterstitialAdLoaded() == true) {
            rewardedInterstitialFlog = true;
            System.out.println("激励全屏准备好:");

        } else {
            rewardedInterstitialFlog = false;
            System.out.println("激励全屏没准备好:");
            logEvent("ADSDK_广告位_激励全屏", "调用显示", "");
            logEvent("ADSDK_广告位_激励全屏", "广告没有准备好", "");
        }
        return rewardedInterstitialFlog;


    }

    /**
     * Works like showVideoAds, but uses its own listener, load and show calls, and answers on
     * DoRewardedInterstitialCallBack.
     */
    public void showRewardedInterstitialAds(final String where) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                System.out.println("点击观看激励全屏广告:" + where);
                AdAppHelper.getInstance(getApplicationContext()).setRewardedInterstitialListener(new RewardedListener() {
                    @Override
                    public void onReward() {
                        Utils.Log("showRewardedInterstitialAds ", "showRewardedInterstitialAds close");
                        UnityPlayer.UnitySendMessage("JobWorker", "DoRewardedInterstitialCallBack", "yes");
                        Utils.Log("激励全屏观看完成", "激励全屏观看完成");
                        logEvent("激励全屏观看完成", "激励全屏观看完成", "1");
                    }

                    @Override
                    public void onRewardCancel() {
                        Utils.Log("showRewardedInterstitialAds ", "showRewardedInterstitialAds close onRewardCancel");
                        UnityPlayer.UnitySendMessage("JobWorker", "DoRewardedInterstitialCallBack", "no");
                        logEvent("激励全屏中途关闭", "激励全屏中途关闭", "1");
                    }
                });

                // As with video, the readiness check straight after this load request decides
                // whether this call shows an ad.
                AdAppHelper.getInstance(getApplicationContext()).loadNewRewardedInterstitialAd();
                logEvent("激励全屏机会数", "激励全屏机会数", "0");
                if (AdAppHelper.getInstance(getApplicationContext()).isRewardedInterstitialAdLoaded() == true) {
                    AdAppHelper.getInstance(getApplicationContext()).showRewardedInterstitial(MainActivity.this, where);

                    Utils.Log("激励全屏展示数", "激励全屏展示数  成功");
                    logEvent("激励全屏展示数", "激励全屏展示数", "1");
                } else {
                    Utils.Log("激励全屏没准备好", "激励全屏没准备好");
                    // A not-ready ad still answers no, so Unity is not left waiting.
                    UnityPlayer.UnitySendMessage("JobWorker", "DoRewardedInterstitialCallBack", "no");
                    logEvent("激励全屏没准备好", "激励全屏没准备好", "1");

                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("tag:Main","onPause");
        // When the helper allows a resume ad, Unity is told to show its pause panel (1), unless
        // MyApplication.isPurchaseActivityOpened is true.
        if (AdAppHelper
                .getInstance(getApplicationContext())
                .allowResumeAd()) {
            Log.d("tag:Main","onPause allowResumeAd");
            if(!MyApplication.isPurchaseActivityOpened){
                UnityPlayer.UnitySendMessage("OpenAdUnity", "ShowPausePanel", "1");
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("tag:Main","onResume");
        // When resume ads are allowed, nothing is sent here; otherwise the pause panel is closed
        // with 0 after a 500 ms delay on the main-thread handler.
        if (AdAppHelper
                .getInstance(getApplicationContext())
                .allowResumeAd()) {
            Log.d("tag:Main","onResume allowResumeAd");
        }else{
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UnityPlayer.UnitySendMessage("OpenAdUnity", "ShowPausePanel", "0");
                }
            },500);
        }

        // The ad helper's onResume is called on every resume, whichever branch ran.
        AdAppHelper.getInstance(getApplicationContext()).onResume();
    }

    /**
     * Opens this app's own store page and limits the intent to the Play Store package; if that app
     * is missing, startActivity throws ActivityNotFoundException, which is caught, and the call
     * does nothing.
     */
    public void startGooglePlay() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationInfo().packageName));
        intent.setPackage("com.android.vending");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * killProcess ends this process at once; System.exit runs only if the process is still alive
     * afterwards.
     */
    public void quitSelf() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Creates the instance on first use; if getInstance throws, the field stays null and null is
     * returned.
     */
    private FirebaseAnalytics getFirebaseAnalytics() {

        if (firebaseAnalytics == null) {
            try {
                firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            } catch (Exception e) {
            }
        }
        return firebaseAnalytics;

    }
    /**
     * Passes the event id, label and value to the Firebase wrapper; callers here use "1" or "0" as
     * values and "" when there is none.
     */
    public void logEvent(String eventId, String label, String value) {
        Firebase.getInstance(this).logEvent(eventId,label,value);
    }

    /**
     * Same as the three-argument form but with no value.
     */
    public void logEvent(String eventId, String label) {
        Firebase.getInstance(this).logEvent(eventId,label);
    }

    /**
     * On API levels above Lollipop (22 and up), it checks write permission. If that is missing, it
     * asks for both storage permissions, and the share resumes in onRequestPermissionsResult using
     * sharePath; otherwise the share starts at once.
     */
    public void shared(String image) {
        sharePath = image;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE);
            } else {
                sharedImage(image);
            }
        } else {
            sharedImage(image);
        }
    }

    /**
     * Builds a file Uri from the given path and opens a send screen for any image type.
     */
    public void sharedImage(String image) {
        Uri imageUri = Uri.fromFile(new File(image));
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);                                  // 设置分享行为
        share.putExtra(Intent.EXTRA_STREAM, imageUri);                        // 添加分享内容
        share.setType("image/*");                                             // 设置分享内容的类型
        startActivityForResult(share, 2); // ActivityForResult 是获取分享成功后的回调
    }

    public String getAdControlParams(String version) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Each switch is read as an integer: 1 becomes true and any other number false. For
            // example, an unset ad_exit uses default 0 and becomes false.
            boolean adNewGame =
                    (Integer.parseInt(AdAppHelper.getInstance(getApplicationContext()).getCustomCtrlValue("ad_new_game", "1"))) == 1 ? true : false;
            boolean adExit = (Integer.parseInt(AdAppHelper.getInstance(getApplicationContext()).getCustomCtrlValue("ad_exit", "0"))) == 1 ? true : false;
            boolean adReplay = (Integer.parseInt(AdAppHelper.getInstance(getApplicationContext()).getCustomCtrlValue("ad_replay", "1"))) == 1 ? true : false;
            boolean adStatistics = (Integer.parseInt(AdAppHelper.getInstance(getApplicationContext()).getCustomCtrlValue("ad_statistics", "1"))) == 1 ? true : false;
            boolean adOptions = (Integer.parseInt(AdAppHelper.getInstance(getApplicationContext()).getCustomCtrlValue("ad_options", "1"))) == 1 ? true : false;
            boolean adTheme = (Integer.parseInt(AdAppHelper.getInstance(getApplicationContext()).getCustomCtrlValue("ad_theme", "1"))) == 1 ? true : false;
            boolean ad3Cards = (Integer.parseInt(AdAppHelper.getInstance(getApplicationContext()).getCustomCtrlValue("ad_3_cards", "0"))) == 1 ? true : false;
            boolean adDaily = (Integer.parseInt(AdAppHelper.getInstance(getApplicationContext()).getCustomCtrlValue("ad_daily", "1"))) == 1 ? true : false;
            boolean adDailyPlay = (Integer.parseInt(AdAppHelper.getInstance(getApplicationContext()).getCustomCtrlValue("ad_daily_play", "1"))) == 1 ? true : false;
            boolean adScore = (Integer.parseInt(AdAppHelper.getInstance(getApplicationContext()).getCustomCtrlValue("ad_score", "1"))) == 1 ? true : false;
            boolean adWinGame = (Integer.parseInt(AdAppHelper.getInstance(getApplicationContext()).getCustomCtrlValue("ad_win_game", "1"))) == 1 ? true : false;
            // Plain integers are passed through unchanged; the defaults are 5, 10 and 3.
            int adUndoHitInterval = (Integer.parseInt(AdAppHelper.getInstance(getApplicationContext()).getCustomCtrlValue("ad_undo_hit_interval", "5")));
            int coldLoading = Integer.parseInt(AdAppHelper.getInstance(getApplicationContext()).getCustomCtrlValue("cold_loading", "10"));//冷启动界面等待时间
            int hotLoading = Integer.parseInt(AdAppHelper.getInstance(getApplicationContext()).getCustomCtrlValue("hot_loading", "3"));//热启动界面等待时间
            // Keys are renamed for Unity, for example ad_3_cards becomes threeCards and
            // ad_undo_hit_interval becomes undoHitInterval.
            jsonObject.put("newGame", adNewGame);
            jsonObject.put("exit", adExit);
            jsonObject.put("replay", adReplay);
            jsonObject.put("statistics", adStatistics);
            jsonObject.put("options", adOptions);
            jsonObject.put("theme", adTheme);
            jsonObject.put("threeCards", ad3Cards);
            jsonObject.put("daily", adDaily);
            jsonObject.put("dailyPlay", adDailyPlay);
            jsonObject.put("winGame", adWinGame);
            jsonObject.put("score", adScore);
            jsonObject.put("undoHitInterval", adUndoHitInterval);
            jsonObject.put("coldLoading", coldLoading);
            jsonObject.put("hotLoading", hotLoading);

            // With all defaults the output is
            // {"newGame":true,"exit":false,"replay":true,…,"undoHitInterval":5,"coldLoading":10,"hotLoading":3}.
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when any value fails to parse or put throws; Unity then gets an empty string,
        // not partial JSON.
        return "";

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) { // 对应 `sharedImage` 函数调用 `startActivityForResult` 时传的参数
            // resultCode is not checked, so Unity gets success whenever the share screen returns,
            // whether the share went through or was cancelled.
            UnityPlayer.UnitySendMessage("GameControl", "shareFinish", "success");
        }
    }

    public void logSwitch(boolean isLog) {
        // Sets the static flag Utils.logFlog from the Unity side.
        Utils.logFlog = isLog;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_PERMISSION_CODE) {
            // Logs each permission with its result code, where 0 means granted and -1 means denied
            // under the PackageManager constants.
            for (int i = 0; i < permissions.length; i++) {
                Log.i("MainActivity", "申请的权限为：" + permissions[i] + ",申请结果：" + grantResults[i]);
            }
            // The share goes ahead with the remembered path whenever any result comes back;
            // grantResults is not checked.
            if (permissions.length > 0) {
                sharedImage(sharePath);
            }
        }
    }

    /**
     * The answer comes from Utils.isAvilible for this context and the given package name.
     */
    public boolean checkIphonePackageName(String packageName) {
        return Utils.isAvilible(this, packageName);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Logs an analytics event each time the activity goes to the background.
        logEvent("退出_进入后台进程", "进入后台进程", "");

    }
}
