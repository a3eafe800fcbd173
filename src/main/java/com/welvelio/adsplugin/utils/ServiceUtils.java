package com.welvelio.adsplugin.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;

/**
 * Starts services while working within the background-start limits on O and later, by queuing
 * intents for a later flush.
 */
public class ServiceUtils {

    /**
     * Guarded by the class lock: adding and flushing both synchronize on ServiceUtils.class.
     */
    private static ArrayList<Intent> pendingIntents = new ArrayList<Intent>();

    public static synchronized void addPendingIntent(Intent intent) {
        pendingIntents.add(intent);
    }

    /**
     * Below O this does nothing, and nothing is ever queued there. An intent whose start throws is
     * skipped; the others still start and the queue is cleared.
     */
    public static void startAllPendingIntents(Context context) {
        synchronized (ServiceUtils.class) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                for (Intent intent : pendingIntents) {
                    try {
                        Log.d("ServiceUtils", "startService, " + intent);
                        context.startService(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                pendingIntents.clear();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void startService(Context context, Intent intent) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Background service starts are restricted on O+, so defer unless started from an Activity
                if (context instanceof Activity) {
                    context.startService(intent);
                } else {
                    // Held until startAllPendingIntents runs. Failures of immediate starts are
                    // swallowed.
                    addPendingIntent(intent);
                }
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {

        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void startForeground(Service service) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            }
        } catch (Exception e) {}
    }
}
