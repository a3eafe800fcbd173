/*
 * Classifies where an install came from using the referrer extra of an install-referrer broadcast,
 * stores the result once under install_source_campaign in the ad_app_helper preferences and
 * reports it to Firebase. Before it classifies, it hands the same intent to every other receiver
 * in this package that the package manager lists for that action. The stored key is shared with
 * InstallReferrerHelper, and both check it before doing any work, so the first non-empty value
 * written fixes the source. After a referrer broadcast it asks AdAppHelper to reload its config.
 */
package com.welvelio.adsplugin.ads.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.welvelio.adsplugin.ads.AdAppHelper;
import com.welvelio.adsplugin.utils.Check;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstallMyMultipleReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        SharedPreferences preferences = context.getSharedPreferences("ad_app_helper", Context.MODE_PRIVATE);

        // A non-empty value means a source was already recorded, so the method returns before
        // forwarding or classifying, and the first recorded source is never overwritten here.
        String oldInstallSource = preferences.getString("install_source_campaign", "");
        if (!Check.isEmpty(oldInstallSource)) {
            return;
        }

        List<ResolveInfo> receiverInfoList = context.getPackageManager().queryBroadcastReceivers(new Intent("com.android.vending.INSTALL_REFERRER"), 0);

        // Forward the referrer broadcast to the app's other receivers registered for it
        for (ResolveInfo info : receiverInfoList) {
            if (info.activityInfo.packageName.equals(context.getPackageName())) {
                if ("com.android.vending.INSTALL_REFERRER".equals(action)) {
                    // Skipping this class avoids an endless loop, since a new instance would query
                    // and forward again.
                    if (!this.getClass().getName().equals(info.activityInfo.name)) {
                        try {
                            // Needs the listed class to have a public no-argument constructor; any
                            // failure is swallowed so the remaining receivers are still reached.
                            BroadcastReceiver receiver = (BroadcastReceiver)Class.forName(info.activityInfo.name).newInstance();
                            receiver.onReceive(context, intent);
                        } catch (Throwable e) {
                        }
                    }
                }
            }
        }

        if ("com.android.vending.INSTALL_REFERRER".equals(action)) {
            String rawReferrer = intent.getStringExtra("referrer");
            if (rawReferrer != null && !rawReferrer.isEmpty()) {
                // Matches only this exact string; values are compared as received, still
                // percent-encoded.
                if ("utm_source=(not%20set)&utm_medium=(not%20set)".equals(rawReferrer)) {
                    preferences.edit().putString("install_source_campaign", "Facebook").apply();
                    AdAppHelper.getInstance(context).getFireBase().logEvent("ADSDK_广告", "install_source", "source=facebook");
                    AdAppHelper.getInstance(context).getFireBase().setUserProperty("install_source", "source=facebook");
                } else if (rawReferrer.startsWith("http://a.com")) {
                    preferences.edit().putString("install_source_campaign", "recommend").apply();
                    AdAppHelper.getInstance(context).getFireBase().logEvent("ADSDK_广告", "install_source", "source=recommend");
                    AdAppHelper.getInstance(context).getFireBase().setUserProperty("install_source", "source=recommend");
                } else {
                    // Splits on & and then =, keeping only pairs with exactly two non-empty parts:
                    // for a=1&campaignid=77&b&c=d=e only a and campaignid survive, since b yields
                    // one part and c=d=e yields three.
                    Map<String, String> params = new HashMap<>();
                    String[] pairs = rawReferrer.split("&");
                    if (pairs != null && pairs.length > 0) {
                        for (int i = 0; i < pairs.length; i++) {
                            String[] keyValue = pairs[i].split("=");
                            if (keyValue != null && keyValue.length == 2) {
                                String key = keyValue[0];
                                String value = keyValue[1];
                                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                                    params.put(key, value);
                                }
                            }
                        }
                    }
                    String campaignType = params.get("campaigntype");
                    String campaignId = params.get("campaignid");
                    // With no campaignid nothing is stored, so the key stays empty and a later
                    // broadcast or InstallReferrerHelper can still classify the install.
                    if (!TextUtils.isEmpty(campaignId)) {
                        preferences.edit().putString("install_source_campaign", campaignId).apply();
                        AdAppHelper.getInstance(context).getFireBase().logEvent("ADSDK_广告", "install_source", "source=adwords;campaignId=" + campaignId);
                        AdAppHelper.getInstance(context).getFireBase().setUserProperty("install_source", "source=adwords;campaignId=" + campaignId);
                    }
                }
                // Logged for every non-empty referrer, including the recognized ones.
                AdAppHelper.getInstance(context).logEvent("install", "referrer", rawReferrer);
            } else {
                // A missing or empty referrer extra counts as organic.
                preferences.edit().putString("install_source_campaign", "organic").apply();
                AdAppHelper.getInstance(context).getFireBase().logEvent("ADSDK_广告", "install_source", "source=organic");
                AdAppHelper.getInstance(context).getFireBase().setUserProperty("install_source", "source=organic");
            }
            AdAppHelper.getInstance(context).reloadConfig();
        }
    }
}
