/*
 * Shows the native ad held in the static nativeAd field as a full-screen screen without a title
 * bar, and finishes at once if no ad is set. onCreate inflates the AdMob native layout and fills
 * the headline, body, call to action and icon from the ad. Where the colour lists reach this
 * position, it tints the background and texts. It then registers the asset views with the
 * UnifiedNativeAdView before setNativeAd binds the ad. The static fields must be set before the
 * activity starts.
 */
package com.welvelio.adsplugin.ads.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.welvelio.adsplugin.R;
import com.welvelio.adsplugin.ads.AdAppHelper;
import com.welvelio.adsplugin.views.MarqueeTextView;

/**
 * Shows an AdMob native ad full screen. AdMobManager sets the static fields just before starting
 * it; impressions and clicks reach the manager's own listener through setNativeAd. Back closes it.
 */
public class AdmobAdActivity extends Activity {
    /**
     * Read once in onCreate. If it is null the screen closes without a layout.
     */
    public static UnifiedNativeAd nativeAd;
    public static String adUnitId;
    /**
     * Indexes both colour lists. A position past a list's end keeps the layout's own colour.
     */
    public static int position;
    public static int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which comes last in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        UnifiedNativeAd ad = nativeAd;
        if (ad == null) {
            finish();
            return;
        }
        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.adsplugin_native_match_parent_ad_layout_admob, null);
        TextView headline = adView.findViewById(R.id.ads_plugin_native_ad_title);
        TextView body = adView.findViewById(R.id.ads_plugin_native_ad_body);
        TextView callToAction = adView.findViewById(R.id.ads_plugin_native_ad_call_to_action);
        ImageView iconView = adView.findViewById(R.id.ads_plugin_native_ad_icon);
        MediaView mediaView = adView.findViewById(R.id.ads_plugin_native_ad_media);

        headline.setText(ad.getHeadline());
        body.setText(ad.getBody());
        ((MarqueeTextView) body).startMarquee();
        callToAction.setText(ad.getCallToAction());
        // A native ad may have no icon, and then the layout's own image stays.
        if (ad.getIcon() != null) {
            iconView.setImageDrawable(ad.getIcon().getDrawable());
        }
        // Same per-position colours as the manager's native views.
        if (AdAppHelper.NATIVE_BG_COLOR_LIST != null && position < AdAppHelper.NATIVE_BG_COLOR_LIST.length) {
            adView.findViewById(R.id.ads_plugin_native_ad_unit).setBackgroundColor(AdAppHelper.NATIVE_BG_COLOR_LIST[position]);
        }
        // Example: with a three-entry text colour list, position 2 colours the headline and body,
        // while position 3 is skipped.
        if (AdAppHelper.NATIVE_TEXT_COLOR_LIST != null && position < AdAppHelper.NATIVE_TEXT_COLOR_LIST.length) {
            headline.setTextColor(AdAppHelper.NATIVE_TEXT_COLOR_LIST[position]);
            body.setTextColor(AdAppHelper.NATIVE_TEXT_COLOR_LIST[position]);
        }
        // The asset views are registered before setNativeAd binds the ad, so the ad view knows
        // which views belong to which asset.
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(callToAction);
        adView.setIconView(iconView);
        adView.setMediaView(mediaView);
        adView.setNativeAd(ad);
        setContentView(adView);
    }
}
