/*
 * Asks the Play Install Referrer service for the install referrer and records the install source
 * under install_source_campaign in the ad_app_helper preferences, the same key
 * InstallMyMultipleReceiver writes. The constructor creates a client only while that key is empty,
 * and fetchInstallReferrer does nothing without one. The connection callback classifies the
 * referrer with the receiver's rules plus a utm_medium rule, reports the outcome to Firebase or
 * AdAppHelper's logs, then clears the connecting flag and ends the connection.
 */
package com.welvelio.adsplugin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.welvelio.adsplugin.ads.AdAppHelper;

import java.util.HashMap;
import java.util.Map;

public class InstallReferrerHelper {

    /**
     * Same ad_app_helper file the receiver uses, so sources stored by either are visible here.
     */
    private SharedPreferences preferences;
    /**
     * Stays null when a source was already recorded at construction time.
     */
    private InstallReferrerClient referrerClient;
    private Context context;

    /**
     * True from the start of a connection until the setup or disconnect callback runs; while set,
     * further fetch calls do nothing.
     */
    private boolean connecting = false;


    public InstallReferrerHelper(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("ad_app_helper", Context.MODE_PRIVATE);

        // The check happens only here; a source stored later does not remove an existing client.
        String oldInstallSource = preferences.getString("install_source_campaign", "");
        if (Check.isEmpty(oldInstallSource)) {
            referrerClient = InstallReferrerClient.newBuilder(this.context).build();
        }
    }


    public void fetchInstallReferrer() {
        try {
            // Calls with no client or with a connection already in progress return at once.
            if (referrerClient != null && !connecting) {
                connecting = true;
                referrerClient.startConnection(new InstallReferrerStateListener() {
                    @Override
                    public void onInstallReferrerSetupFinished(int responseCode) {
                        switch (responseCode) {
                            case InstallReferrerClient.InstallReferrerResponse.OK:

                                try {
                                    // Read while the connection is still open; endConnection runs
                                    // only after the switch.
                                    String referrer = referrerClient.getInstallReferrer().getInstallReferrer();
                                    if (!Check.isEmpty(referrer)) {
                                        // These two branches write with commit, so the value is on
                                        // disk before Firebase is told; the others use apply.
                                        if ("utm_source=(not%20set)&utm_medium=(not%20set)".equals(referrer)) {
                                            preferences.edit().putString("install_source_campaign", "Facebook").commit();
                                            AdAppHelper.getInstance(context).getFireBase().logEvent("ADSDK_广告", "install_source", "source=facebook");
                                            AdAppHelper.getInstance(context).getFireBase().setUserProperty("install_source", "source=facebook");
                                        } else if (referrer.startsWith("http://a.com")) {
                                            preferences.edit().putString("install_source_campaign", "recommend").commit();
                                            AdAppHelper.getInstance(context).getFireBase().logEvent("ADSDK_广告", "install_source", "source=recommend");
                                            AdAppHelper.getInstance(context).getFireBase().setUserProperty("install_source", "source=recommend");
                                        } else {
                                            // Same parsing as the receiver: for
                                            // campaignid=9&utm_medium=x the map holds both keys,
                                            // and the campaignid branch wins.
                                            Map<String, String> params = new HashMap<>();
                                            String[] pairs = referrer.split("&");
                                            if (pairs != null && pairs.length > 0) {
                                                for (int index = 0; index < pairs.length; index++) {
                                                    String[] keyValue = pairs[index].split("=");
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
                                            if (!TextUtils.isEmpty(campaignId)) {
                                                preferences.edit().putString("install_source_campaign", campaignId).apply();
                                                AdAppHelper.getInstance(context).getFireBase().logEvent("ADSDK_广告", "install_source", "source=adwords;campaignId=" + campaignId);
                                                AdAppHelper.getInstance(context).getFireBase().setUserProperty("install_source", "source=adwords;campaignId=" + campaignId);
                                            } else {
                                                // Without campaignid, a non-empty utm_medium marks
                                                // the install organic; if neither is present nothing
                                                // is stored and the key stays empty.
                                                String utm_medium = params.get("utm_medium");
                                                String utm_source = params.get("utm_source");
                                                if (!Check.isEmpty(utm_medium)) {
                                                    preferences.edit().putString("install_source_campaign", "organic").apply();
                                                    AdAppHelper.getInstance(context).getFireBase().logEvent("ADSDK_广告", "install_source", "source=organic");
                                                    AdAppHelper.getInstance(context).getFireBase().setUserProperty("install_source", "source=organic");
                                                }
                                            }
                                        }
                                        // Sent for every non-empty referrer, whichever branch ran.
                                        AdAppHelper.getInstance(context).logEvent("install", "referrer", referrer);
                                    } else {
                                        // A referrer that Check.isEmpty judges empty counts as
                                        // organic.
                                        preferences.edit().putString("install_source_campaign", "organic").apply();
                                        AdAppHelper.getInstance(context).getFireBase().logEvent("ADSDK_广告", "install_source", "source=organic");
                                        AdAppHelper.getInstance(context).getFireBase().setUserProperty("install_source", "source=organic");
                                    }
                                } catch (RemoteException e) {
                                    // A failed remote read stores nothing, leaving the key empty.
                                    e.printStackTrace();
                                    AdAppHelper.getInstance(context).debugLog("AppRefer: get refer error:" + e.getMessage());
                                    AdAppHelper.getInstance(context).logEvent("ADSDK_REFER_ERROR", "error", "remote_error");
                                }
                                break;
                            // This and the unavailable case store nothing; codes not listed here
                            // fall through with no logging at all.
                            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                                AdAppHelper.getInstance(context).debugLog("AppRefer: play not support");
                                AdAppHelper.getInstance(context).logEvent("ADSDK_REFER_ERROR", "error", "play_not_support");
                                break;
                            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                                AdAppHelper.getInstance(context).debugLog("AppRefer: play service unavailable");
                                AdAppHelper.getInstance(context).getFireBase().logEvent("ADSDK_广告", "error", "play_unavailable");
                                break;
                        }
                        // Reset before ending the connection so a new fetch is accepted even if
                        // endConnection throws.
                        connecting = false;
                        try {
                            referrerClient.endConnection();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onInstallReferrerServiceDisconnected() {
                        // Only clears the flag; no retry is started here, so a later
                        // fetchInstallReferrer call must reconnect.
                        connecting = false;
                        AdAppHelper.getInstance(context).debugLog("AppRefer: disconnect play service");
                    }
                });
            }
        } catch (Exception e) {
            // Failures while starting the connection are printed and otherwise ignored.
            e.printStackTrace();
        }
    }
}
