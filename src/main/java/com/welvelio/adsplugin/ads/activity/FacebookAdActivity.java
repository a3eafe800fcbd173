/*
 * Shows the Facebook native ad held in the static nativeAd field full screen without a title bar,
 * and finishes at once if no ad is set. onCreate inflates the match-parent layout and fills the
 * title, body and call to action. Where the colour lists reach this position, it applies the
 * per-position colours. It then adds the AdChoices view and registers the layout for interaction,
 * with the call-to-action button as the only clickable view. The static fields must be set before
 * the activity is started.
 */
package com.welvelio.adsplugin.ads.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.welvelio.adsplugin.R;
import com.welvelio.adsplugin.ads.AdAppHelper;
import com.welvelio.adsplugin.views.MarqueeTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a Facebook native ad full screen. FacebookAdManager sets the static fields just before
 * starting it; the ad's own listener in the manager receives impressions and clicks. Back closes
 * it.
 */
public class FacebookAdActivity extends Activity {
    /**
     * Read once in onCreate. If it is null the screen closes without showing anything.
     */
    public static NativeAd nativeAd;
    public static String placementId;
    /**
     * Indexes the colour lists. Out of range, the layout's colours stay.
     */
    public static int position;
    public static int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which runs last.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        NativeAd ad = nativeAd;
        if (ad == null) {
            finish();
            return;
        }
        View adView = getLayoutInflater().inflate(R.layout.adsplugin_native_match_parent_ad_layout, null);
        NativeAdLayout nativeAdLayout = adView.findViewById(R.id.ads_plugin_native_ad_container);
        // The icon is a MediaView that registerViewForInteraction fills, so no icon is set by hand
        // here.
        MediaView iconView = adView.findViewById(R.id.ads_plugin_native_ad_icon);
        MediaView mediaView = adView.findViewById(R.id.ads_plugin_native_ad_media);
        TextView title = adView.findViewById(R.id.ads_plugin_native_ad_title);
        TextView body = adView.findViewById(R.id.ads_plugin_native_ad_body);
        Button callToAction = adView.findViewById(R.id.ads_plugin_native_ad_call_to_action);
        LinearLayout adChoicesContainer = adView.findViewById(R.id.ads_plugin_ad_choices_container);

        title.setText(ad.getAdHeadline());
        body.setText(ad.getAdBodyText());
        ((MarqueeTextView) body).startMarquee();
        callToAction.setText(ad.getAdCallToAction());
        // Same per-position colours as the manager's native views.
        if (AdAppHelper.NATIVE_BG_COLOR_LIST != null && position < AdAppHelper.NATIVE_BG_COLOR_LIST.length) {
            adView.findViewById(R.id.ads_plugin_native_ad_unit).setBackgroundColor(AdAppHelper.NATIVE_BG_COLOR_LIST[position]);
        }
        // Example: with a two-entry text colour list, position 1 colours the title and body, while
        // position 2 leaves them as laid out.
        if (AdAppHelper.NATIVE_TEXT_COLOR_LIST != null && position < AdAppHelper.NATIVE_TEXT_COLOR_LIST.length) {
            title.setTextColor(AdAppHelper.NATIVE_TEXT_COLOR_LIST[position]);
            body.setTextColor(AdAppHelper.NATIVE_TEXT_COLOR_LIST[position]);
        }
        // The AdChoices view is built from the same ad and the NativeAdLayout found inside adView.
        adChoicesContainer.addView(new AdOptionsView(this, ad, nativeAdLayout));
        // Only the call-to-action button is passed as clickable, so only taps on it count as ad
        // clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(callToAction);
        // Registers adView with the media and icon views, which receive the ad's media and icon
        // here, before the view becomes the content.
        ad.registerViewForInteraction(adView, mediaView, iconView, clickableViews);
        setContentView(adView);
    }
}
