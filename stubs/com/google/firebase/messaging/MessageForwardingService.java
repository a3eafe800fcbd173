// Stand-in for Firebase messaging's com.google.firebase.messaging.MessageForwardingService, the
// service that passes a push message on to the game. Here it logs what it was handed.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class MessageForwardingService extends Service {

    /**
     * Logs "action=... extras={key=value, ...}" (extras sorted by key) and stops.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Map<String, Object> extras = new TreeMap<>();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                extras.put(key, bundle.get(key));
            }
        }
        Log.i("MessageForwardingService", "action=" + intent.getAction() + " extras=" + extras);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
