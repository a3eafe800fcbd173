// Stand-in for Unity's com.unity3d.player.UnityPlayer (the engine's view, from Unity's classes.jar).
// It draws nothing; UnitySendMessage logs each message the game would receive.
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Context context) {
        super(context);
    }

    /**
     * Hands a message to the game object's method. Here: one log line per message, tag "Unity",
     * text "obj.method: msg".
     */
    public static void UnitySendMessage(String obj, String method, String msg) {
        Log.i("Unity", obj + "." + method + ": " + msg);
    }

    /**
     * Stops the engine: the player leaves the screen.
     */
    public void quit() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
