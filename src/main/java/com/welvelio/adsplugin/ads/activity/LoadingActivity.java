/*
 * Shows a full-screen loading screen for a randomized delay, either as an activity or as a view
 * added straight to the window manager. The delay comes from the loading settings in the shared
 * AdAppHelper config. A non-positive value falls back to a base, then a random extra span is
 * added, and any exception while reading resets it to the plain base. When the activity's timer
 * fires, it calls and clears the loading listener held by AdAppHelper before finishing, so that
 * listener is one-shot state shared with whoever set it. The two static overlay methods need no
 * activity, and they return false when the overlay permission is missing or any step throws.
 */
package com.welvelio.adsplugin.ads.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welvelio.adsplugin.R;
import com.welvelio.adsplugin.ads.AdAppHelper;
import com.welvelio.adsplugin.ads.AdConfig;
import com.welvelio.adsplugin.ads.listener.LoadingFinishListener;
import com.welvelio.adsplugin.views.GifView;

import java.util.Random;

/**
 * Timed loading screen that closes itself; the caller starts it and may register a listener on
 * AdAppHelper beforehand to learn when it ends.
 */
public class LoadingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.adsplugin_loading_activity);
        Random random = new Random();
        AdConfig config = AdAppHelper.getInstance(getApplicationContext()).getConfig();
        // Example: loadingDelay 1500 gives 1500 to 2499 ms, since nextInt(1000) yields 0 to 999. A
        // value of 0 or below gives 2000 to 2999 ms, and a null config or settings object lands in
        // the catch with exactly 2000 ms.
        int delay = 2000;
        try {
            delay = config.loadingSettings.loadingDelay;
            if (delay <= 0) delay = 2000;
            delay = delay + random.nextInt(1000);
        } catch (Exception ex) {
            delay = 2000;
        }
        GifView gif = findViewById(R.id.gif1);
        // The finish timer is posted on the gif view's handler, so it is scheduled only when the
        // layout contains gif1.
        if (gif != null) {
            // gifStyle 1 picks the 321 animation; every other value, including 0, picks the
            // default loading animation.
            if (config.loadingSettings.gifStyle == 1) {
                gif.setGifResource(R.drawable.adsplugin_gif_321);
            } else {
                gif.setGifResource(R.drawable.adsplugin_gif_loading);
            }
            gif.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The listener is read at fire time, not at creation, so one set while the
                    // screen is already showing is still called.
                    LoadingFinishListener listener = AdAppHelper.getInstance(getApplicationContext()).getFacebookLoadingListener();
                    if (listener != null) {
                        listener.onFinished();
                        // Clearing it right after the call makes each registration fire once; a
                        // later loading screen calls a listener only if one is set again.
                        AdAppHelper.getInstance(getApplicationContext()).setFacebookLoadingListener(null);
                    }
                    // Finish comes after the listener so that it runs while this screen is still
                    // in front.
                    finish();
                }
            }, delay);
        }
    }

    /**
     * Back is swallowed, so only the timer in onCreate closes this screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Adds the loading layout as a full-screen overlay window and removes it after the randomized
     * delay. Returns true once the view has been added, and false when the inflater is null,
     * overlay permission is denied, or any step throws.
     */
    public static boolean showLoadingOverlay(Context context) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            if (inflater == null)
                return false;
            // Below Android 6.0 no runtime check is made, and a failing addView is caught by the
            // outer catch instead.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // Drawing over other apps needs the overlay permission
                if (!Settings.canDrawOverlays(context)) {
                    return false;
                }
            }
            final View overlayView = inflater.inflate(R.layout.adsplugin_loading_activity, null);
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Android 8.0 and later only accept TYPE_APPLICATION_OVERLAY for app overlay windows;
            // older releases use TYPE_SYSTEM_ALERT.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            params.format = PixelFormat.RGBA_8888;
            // The overlay dims what is behind it, lays out over the whole screen including the
            // status bar area, hears touches outside its bounds, and may appear above the lock
            // screen.
            params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
            params.gravity = Gravity.START | Gravity.TOP;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            windowManager.addView(overlayView, params);

            // Same delay rule as onCreate: loadingDelay plus 0 to 999 ms, a base of 2000 when it
            // is not positive, and exactly 2000 on an exception.
            Random random = new Random();
            AdConfig config = AdAppHelper.getInstance(context).getConfig();
            int delay = 2000;
            try {
                delay = config.loadingSettings.loadingDelay;
                if (delay <= 0) delay = 2000;
                delay = delay + random.nextInt(1000);
            } catch (Exception ex) {
                delay = 2000;
            }
            // Removal is posted on the gif view, so it is scheduled only when the inflated layout
            // contains gif1.
            GifView gif = overlayView.findViewById(R.id.gif1);
            if (gif != null) {
                if (config.loadingSettings.gifStyle == 1) {
                    gif.setGifResource(R.drawable.adsplugin_gif_321);
                } else {
                    gif.setGifResource(R.drawable.adsplugin_gif_loading);
                }
                gif.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // windowManager and overlayView are final so that this Runnable can
                        // capture them and remove the same view that was added.
                        windowManager.removeView(overlayView);
                    }
                }, delay);
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Same overlay flow as showLoadingOverlay, but with the click loading layout, a shorter delay
     * and no GIF choice.
     */
    public static boolean showClickLoadingOverlay(Context context) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            if (inflater == null)
                return false;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // Drawing over other apps needs the overlay permission
                if (!Settings.canDrawOverlays(context)) {
                    return false;
                }
            }
            final View overlayView = inflater.inflate(R.layout.adsplugin_click_loading_activity, null);
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            params.format = PixelFormat.RGBA_8888;
            params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
            params.gravity = Gravity.START | Gravity.TOP;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            windowManager.addView(overlayView, params);

            Random random = new Random();
            AdConfig config = AdAppHelper.getInstance(context).getConfig();
            // Example: clickLoadingDelay 300 gives 300 to 799 ms. A value of 0 or below gives 500
            // to 999 ms, and an exception gives exactly 500 ms.
            int delay = 500;
            try {
                delay = config.loadingSettings.clickLoadingDelay;
                if (delay <= 0) delay = 500;
                delay = delay + random.nextInt(500);
            } catch (Exception ex) {
                delay = 500;
            }
            // The removal timer uses the handler of the view with id loading and is posted only
            // when that view exists.
            View view = overlayView.findViewById(R.id.loading);
            if (view != null) {
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        windowManager.removeView(overlayView);
                    }
                }, delay);
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

}
