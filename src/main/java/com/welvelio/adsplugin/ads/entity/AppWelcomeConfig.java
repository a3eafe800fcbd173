package com.welvelio.adsplugin.ads.entity;

import android.content.Intent;

/**
 * What WelcomeActivity shows: texts, colours, logo and button background, and where to go after
 * Start. Built by AdAppHelper.getTermConfig.
 */
public class AppWelcomeConfig {
    /** Drawable resource for the Start button background. */
    public int startBtnBg;
    /** Colour values (not resource ids). */
    public int startBtnColor;
    public int backGroundColor;
    public int titleColor;
    public int subTitleColor;
    /** Colour of links and of ticked checkboxes. */
    public int textLinkColor;
    /** Colour of unticked checkboxes. */
    public int checkOffColor;
    /** Drawable resource for the logo. */
    public int appIcon;
    public CharSequence appName;
    public CharSequence appDesc;
    /** Agreement text and the two links; their links must be URLSpans (e.g. from Html.fromHtml). */
    public CharSequence termText;
    public CharSequence termLink;
    public CharSequence privacyLink;
    /** Started after acceptance; null just closes the welcome screen. */
    public Intent mainIntent;
    /** Back on the welcome screen ends the process instead of closing the screen. */
    public boolean backPressKill;
}
