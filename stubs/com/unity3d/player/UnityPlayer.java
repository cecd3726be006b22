/*
 * Stand-in for the Unity engine's player (the engine is not rebuilt). It holds the activity the
 * game runs in and logs each message the app sends to the game, so a run or a test can read it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    private static final String TAG = "UnityPlayer";

    public static Activity currentActivity;

    public static void UnitySendMessage(String object, String method, String message) {
        Log.i(TAG, "UnitySendMessage " + object + " " + method + " " + message);
    }
}
