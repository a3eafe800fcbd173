package com.syvetia.blazers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseNotiMsgSend {

    /**
     * Used below API 26 only. Hands the push message's data (the intent's extras, as a JSON object)
     * to the game: UnitySendMessage("FirebaseMessaging", "OnMessageReceived", json).
     */
    public static void sendNotiMsgToUnity(Context context, Intent intent) {
        JSONObject json = new JSONObject();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            try {
                for (String key : extras.keySet()) {
                    json.put(key, JSONObject.wrap(extras.get(key)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        UnityPlayer.UnitySendMessage("FirebaseMessaging", "OnMessageReceived", json.toString());
    }
}
