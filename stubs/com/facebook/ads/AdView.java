package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

// Stand-in for the Audience Network class AdView (banner): a loaded banner shows a plain
// placeholder TextView naming its placement.
public class AdView extends RelativeLayout implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private AdListener listener;
    private boolean destroyed;
    // Set by each fill; the impression is reported once the banner is attached to a window.
    private boolean impressionDue;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public String getPlacementId() {
        return placementId;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
        impressionDue = false;
        removeAllViews();
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    // Each load (also a refresh) answers once, posted (see MainLooper.answerLoad); a destroyed view
    // does not load.
    public void loadAd(AdViewLoadConfig config) {
        if (destroyed) {
            return;
        }
        listener = config.listener;
        MainLooper.answerLoad(this, placementId, listener, this::showPlaceholder);
    }

    private void showPlaceholder() {
        TextView placeholder = new TextView(getContext());
        placeholder.setText("Test ad: " + placementId);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.LTGRAY);
        AdListener l = listener;
        placeholder.setOnClickListener(v -> l.onAdClicked(this));
        int height = (int) (adSize.height * getResources().getDisplayMetrics().density);
        removeAllViews();
        addView(placeholder, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        impressionDue = true;
        // Runs after onAdLoaded, because this runnable is posted.
        MainLooper.post(this::reportImpression);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MainLooper.post(this::reportImpression);
    }

    private void reportImpression() {
        if (impressionDue && isAttachedToWindow()) {
            impressionDue = false;
            listener.onLoggingImpression(this);
        }
    }

    public static class AdViewLoadConfigBuilder {
        private AdListener listener;

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(listener);
        }
    }

    public static class AdViewLoadConfig {
        private final AdListener listener;

        private AdViewLoadConfig(AdListener listener) {
            this.listener = listener;
        }
    }
}
