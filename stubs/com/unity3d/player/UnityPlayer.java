/*
 * Stand-in for Unity's UnityPlayer: the engine that loads these plug-ins is not built here. It holds
 * the current activity and logs each UnitySendMessage under the tag "Unity", where the engine would
 * hand it to the named object's script.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
