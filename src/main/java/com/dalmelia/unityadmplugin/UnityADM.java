/*
 * Static helpers that Unity calls to register and unregister with Amazon Device Messaging, query
 * the registration ID and switch status-bar notifications. Each call builds a new ADM instance on
 * Unity's current activity. Registration results arrive later through UnityADMMessageHandler,
 * which uses sendMessage to pass them to the Unity object named ADMReceiver.
 */
package com.dalmelia.unityadmplugin;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.amazon.device.messaging.ADM;
import com.unity3d.player.UnityPlayer;

public class UnityADM {

    private static final String RECEIVER_NAME = "ADMReceiver";

    private static final String TAG = UnityADM.class.getSimpleName();

    /**
     * Read by UnityADMMessageHandler.onMessage. When false, incoming messages still reach Unity,
     * but no status-bar notification is shown.
     */
    public static boolean notificationsEnabled = true;

    /**
     * Kick off the process of registering for ADM messages.
     */
    public static void register() throws Exception {
        try {
            Activity unityActivity = UnityPlayer.currentActivity;
            final ADM adm = new ADM(unityActivity);
            if (adm.isSupported()) {
                // A null registration ID means the device is not registered. startRegister then
                // runs asynchronously, and the outcome arrives through onRegistered or
                // onRegistrationError.
                if (adm.getRegistrationId() == null) {
                    Log.v(TAG, "ADM not yet registered, startRegister");
                    try {
                        adm.startRegister();
                    } catch (Exception e) {
                        Log.v(TAG, "ADM adm.startRegister() failed.");
                        throw e;
                    }
                } else {
                    Log.v(TAG, "ADM already registered, getRegistrationId(): " + adm.getRegistrationId());
                }
            } else {
                Log.v(TAG, "ADM not supported on this device.");
            }
        } catch (Exception e) {
            // Any exception lands here, is logged and is rethrown to the caller. A failing
            // startRegister is therefore logged twice.
            Log.v(TAG, "ADM encountered exception while attempting to register: " + e.getMessage());
            e.printStackTrace();
            throw e;
        }
    }

    public static void unregister() {
        Activity unityActivity = UnityPlayer.currentActivity;
        final ADM adm = new ADM(unityActivity);
        // Asynchronous. Completion is reported through UnityADMMessageHandler.onUnregistered.
        adm.startUnregister();
    }

    public static boolean isRegistered()
    {
        Activity unityActivity = UnityPlayer.currentActivity;
        final ADM adm = new ADM(unityActivity);
        // Only reports whether a registration ID is stored. A registration still in progress
        // counts as not registered.
        return adm.getRegistrationId() != null;
    }

    public static String getRegistrationId()
    {
        Activity unityActivity = UnityPlayer.currentActivity;
        final ADM adm = new ADM(unityActivity);
        return adm.getRegistrationId();
    }

    public static void setNotificationsEnabled(boolean val) {
        Log.v(TAG, "setNotificationsEnabled: " + val);
        notificationsEnabled = val;
    }

    /**
     * Sends the call to the method named methodName on the Unity object named ADMReceiver. A null
     * or empty message arrives as "".
     */
    public static void sendMessage(String methodName, String message) {
        try {
            if (TextUtils.isEmpty(message))
                UnityPlayer.UnitySendMessage(RECEIVER_NAME, methodName, "");
            else
                UnityPlayer.UnitySendMessage(RECEIVER_NAME, methodName, message);
        }
        catch (UnsatisfiedLinkError e) {
            // UnitySendMessage is native. If its library is unavailable, the error is caught and
            // the message is dropped, so the caller does not crash.
            e.printStackTrace();
        }
    }

    public static void showToast(final String message) {
        // Toasts must be created on the UI thread, so the work is posted to the current Unity
        // activity.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable () {
            @Override
            public void run() {
                Toast.makeText(UnityPlayer.currentActivity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
