package com.syvetia.blazers;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The one analytics wrapper: events and user properties go to Firebase Analytics.
 * AdAppHelper.getFireBase() returns this same object.
 */
public class Firebase {
    private static Firebase instance;
    private final FirebaseAnalytics analytics;

    private Firebase(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    /** Only the application context is kept. */
    public static synchronized Firebase getInstance(Context context) {
        if (instance == null) {
            instance = new Firebase(context.getApplicationContext());
        }
        return instance;
    }

    /** Logs event eventId with params "label" and "value". */
    public void logEvent(String eventId, String label, String value) {
        Bundle params = new Bundle();
        params.putString("label", label);
        params.putString("value", value);
        analytics.logEvent(eventId, params);
    }

    /** Logs event eventId with param "label". */
    public void logEvent(String eventId, String label) {
        Bundle params = new Bundle();
        params.putString("label", label);
        analytics.logEvent(eventId, params);
    }

    public void setUserProperty(String name, String value) {
        analytics.setUserProperty(name, value);
    }
}
