/*
 * Runs a welcome screen styled from AdAppHelper's term config that asks for two consent checkboxes
 * before opening the host's main screen. The accepted state lives in default SharedPreferences
 * under adsplugin_privacy_accepted. onCreate reads it to hide or show the consent block, the Start
 * handler writes it, and the end of the fade-in reads it again so returning users skip straight
 * ahead. Links in the agreement texts are rebuilt as click spans that log an analytics event
 * through the helper's Firebase wrapper and then open the URL. The config has to be loaded before
 * bindViews, and bindViews has to run before setupAgreementText, because each step reads fields
 * the one before it filled.
 */
package com.welvelio.adsplugin.ads.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.welvelio.adsplugin.R;
import com.welvelio.adsplugin.ads.AdAppHelper;
import com.welvelio.adsplugin.ads.entity.AppWelcomeConfig;
import com.welvelio.adsplugin.views.ClickableUrlSpan;
import com.welvelio.adsplugin.views.widget.checkbox.SmoothCheckBox;

public class WelcomeActivity extends Activity {
    ImageView logoView;
    RelativeLayout rootLayout;
    TextView appNameView;
    TextView detailView;
    Button startButton;
    TextView privacyContentView;
    TextView termLinkView;
    TextView privacyLinkView;
    RelativeLayout privacyLayout;
    SmoothCheckBox privacyCheck, termCheck;
    /**
     * Read once in onCreate; all styling, the main intent and the Back behaviour come from it.
     */
    AppWelcomeConfig config;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Fetched before bindViews because bindViews styles every view straight from this config.
        config = AdAppHelper.getInstance(this).getTermConfig();
        setContentView(R.layout.adsplugin_activity_welcome);
        bindViews();
        // Runs after bindViews, which assigns the text view fields this method writes to.
        setupAgreementText();
        // A returning user who already accepted never sees the checkboxes; the fade-in end then
        // opens the main screen.
        boolean privacyAccepted = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("adsplugin_privacy_accepted", false);
        if (privacyAccepted) {
            privacyLayout.setVisibility(View.GONE);
        } else {
            privacyLayout.setVisibility(View.VISIBLE);
        }
        fadeInRoot();
    }
    void bindViews() {
        logoView = findViewById(R.id.iv_logo);
        rootLayout = findViewById(R.id.rl_root);
        appNameView = findViewById(R.id.tv_app_name);
        detailView = findViewById(R.id.tv_detail);
        startButton = findViewById(R.id.start_btn);
        // startBtnBg and appIcon are used as resource ids, while startBtnColor and the other
        // colors are used as color ints.
        startButton.setBackgroundResource(config.startBtnBg);
        startButton.setTextColor(config.startBtnColor);
        startButton.setOnClickListener(this::onStartClicked);
        logoView.setImageResource(config.appIcon);
        appNameView.setText(config.appName);
        detailView.setText(config.appDesc);
        rootLayout.setBackgroundColor(config.backGroundColor);
        appNameView.setTextColor(config.titleColor);
        detailView.setTextColor(config.subTitleColor);


        privacyContentView = findViewById(R.id.privacy_content);
        termLinkView = findViewById(R.id.check_textagreement);
        privacyLinkView = findViewById(R.id.check_textprivacy);
        privacyLayout = findViewById(R.id.privacy_rl);
        privacyCheck = findViewById(R.id.privacy_check);
        termCheck = findViewById(R.id.term_check);
        // Checked boxes use the link color so they match the link text; unchecked boxes use
        // checkOffColor.
        termCheck.setColorOn(config.textLinkColor);
        privacyCheck.setColorOn(config.textLinkColor);
        termCheck.setColorOff(config.checkOffColor);
        privacyCheck.setColorOff(config.checkOffColor);
        privacyLinkView.setLinkTextColor(config.textLinkColor);
        privacyContentView.setLinkTextColor(config.textLinkColor);
        termLinkView.setLinkTextColor(config.textLinkColor);
    }

    private void onStartClicked(View view) {
        if (privacyCheck.isChecked() && termCheck.isChecked()) {
            // commit writes synchronously, so the flag is stored before openMain finishes this
            // activity and a fast restart skips the consent.
            PreferenceManager.getDefaultSharedPreferences(WelcomeActivity.this).edit().putBoolean("adsplugin_privacy_accepted", true).commit();
            AdAppHelper.getInstance(WelcomeActivity.this).getFireBase().logEvent("ADSDK_广告", "Welcome" + "点击" + "Start", "成功");
            openMain();
        } else {
            AdAppHelper.getInstance(WelcomeActivity.this).getFireBase().logEvent("ADSDK_广告", "Welcome" + "点击" + "Start", "失败");
            // Each unchecked box gets its own toast, so with neither box checked both messages are
            // queued one after the other.
            if (!privacyCheck.isChecked()) {
                Toast.makeText(this, getResources().getString(R.string.adsplugin_agree_policy), Toast.LENGTH_SHORT).show();
            }
            if (!termCheck.isChecked()) {
                Toast.makeText(this, getResources().getString(R.string.adsplugin_agree_term), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setupAgreementText() {
        privacyContentView.setText(config.termText);
        termLinkView.setText(config.termLink);
        privacyLinkView.setText(config.privacyLink);
        privacyContentView.setTextColor(config.subTitleColor);
        privacyLinkView.setTextColor(config.subTitleColor);
        termLinkView.setTextColor(config.subTitleColor);
        // Each text view is linkified after its text is set, since linkifyText rebuilds spans from
        // whatever text the view holds now. The long text passes an empty value; with two or more
        // links it goes unused and the span index picks the event label instead.
        linkifyText(privacyContentView, "");
        linkifyText(termLinkView, "点击TermsService");
        linkifyText(privacyLinkView, "点击PrivacyPolicy");
    }

    /**
     * Replaces each URLSpan in the view's text with a ClickableUrlSpan over the same range,
     * keeping the characters. Text that is not Spannable is left unchanged.
     */
    private void linkifyText(TextView textView, String value) {
        // Set first, because a TextView with a movement method keeps its text as a Spannable,
        // which lets the check below succeed and lets taps reach the spans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) textView.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // Removes every copied span, including the old URLSpans and any styling, so only the
            // new click spans stay on the text.
            style.clearSpans();
            int arrayPosition = 0;
            for (URLSpan url: urls) {
                String urlValue = url.getURL();
                // The index is copied into an effectively final local for the lambda, while
                // arrayPosition keeps counting in the order getSpans returned.
                int position = arrayPosition;
                ClickableUrlSpan clickableSpan = new ClickableUrlSpan(urlValue, v -> onLinkClicked(url, urls, position, "点击Link", value, v));
                style.setSpan(clickableSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                arrayPosition++;
            }
            textView.setText(style);
        }
    }

    /**
     * With two or more links, index 0 logs as terms and index 1 as privacy. Higher indexes log
     * nothing. A single link logs value. The link then opens via ACTION_VIEW, and a failure such
     * as no handler app is caught and printed.
     */
    private void onLinkClicked(URLSpan url, URLSpan[] urls, int position, String label, String value, View v) {
        try {
            Uri uri = Uri.parse(url.getURL());
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            if (urls.length >= 2) {
                if (position == 0) {
                    AdAppHelper.getInstance(WelcomeActivity.this).getFireBase().logEvent("ADSDK_广告", label, "点击长文本TermsService");
                } else if (position == 1) {
                    AdAppHelper.getInstance(WelcomeActivity.this).getFireBase().logEvent("ADSDK_广告", label, "点击长文本PrivacyPolicy");

                }
            } else {
                AdAppHelper.getInstance(WelcomeActivity.this).getFireBase().logEvent("ADSDK_广告", label, value);
            }
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void fadeInRoot() {
        // Fades the root from transparent to opaque over 1000 ms; the listener makes the root
        // visible when the animation starts.
        ObjectAnimator animator = ObjectAnimator.ofFloat(rootLayout, "alpha", 0.0f, 1.0f).setDuration(1000L);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                rootLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The flag is checked here so that only users who accepted earlier skip ahead.
                // First-time users stay until Start; one who pressed it already is on the way out.
                boolean privacyAccepted = PreferenceManager.getDefaultSharedPreferences(WelcomeActivity.this).getBoolean("adsplugin_privacy_accepted", false);
                if (privacyAccepted && !isFinishing()) {
                    openMain();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * With a null mainIntent the screen only closes; otherwise the main screen starts first and
     * this one finishes behind it.
     */
    protected void openMain() {
        Intent intent = config.mainIntent;
        if (intent != null) {
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // With backPressKill set, Back ends the whole app process instead of only closing this
        // screen; otherwise the default Back behaviour finishes it.
        if (config.backPressKill) {
            Process.killProcess(Process.myPid());
            System.exit(0);
        } else {
            super.onBackPressed();
        }
    }
}
