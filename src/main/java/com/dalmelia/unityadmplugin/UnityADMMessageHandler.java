/*
 * Handles Amazon Device Messaging callbacks and forwards them to Unity through
 * UnityADM.sendMessage. MessageAlertReceiver routes ADM broadcasts to this handler. onMessage
 * first sends all extras to Unity as one JSON object. If UnityADM.notificationsEnabled is true, it
 * then builds a status-bar notification from that JSON's content_title, content_text and ticker
 * keys.
 */
package com.dalmelia.unityadmplugin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityADMMessageHandler extends ADMMessageHandlerBase {

    private static final String TAG = "UnityADMMessageHandler";
    private static final String ON_MESSAGE = "OnMessage";
    private static final String ON_ERROR = "OnError";
    private static final String ON_REGISTERED = "OnRegistered";
    private static final String ON_UNREGISTERED = "OnUnregistered";

    public UnityADMMessageHandler() {
        // ADM creates the handler through this no-argument constructor, and the class name is
        // passed to the base class.
        super(UnityADMMessageHandler.class.getName());
    }

    public UnityADMMessageHandler(String className) {
        super(className);
    }

    public static class MessageAlertReceiver extends ADMMessageReceiver {
        public MessageAlertReceiver() {
            // Points the ADM broadcast receiver at this handler class, so ADM intents are
            // delivered to its callbacks.
            super(UnityADMMessageHandler.class);
        }
    }

    @Override
    protected void onMessage(Intent intent) {
        Log.v(TAG, "onMessage");
        final Bundle extras = intent.getExtras();

        Set<String> keys = extras.keySet();
        JSONObject json = new JSONObject();

        try {
            for (String key : keys) {
                Log.v(TAG, key + ": " + extras.get(key));
                // Each extra is copied under its own key. If a put throws, the catch below skips
                // the Unity message, but keys already added remain for the notification step.
                json.put(key, extras.get(key));
            }
            UnityADM.sendMessage(ON_MESSAGE, json.toString());
        } catch (JSONException e) {
            Log.v(TAG, "No content_title specified, not showing anything in Android status bar");
            e.printStackTrace();
        }

        // Unity has already received the JSON at this point. The flag only controls the status-bar
        // notification.
        if(!UnityADM.notificationsEnabled) {
            Log.v(TAG, "Notifications are disabled.");
            return;
        }

        try
        {
            // content_title is required. If it is missing, getString throws and the outer catch
            // skips the notification.
            final String contentTitle = json.getString("content_title");
            Log.v(TAG, "Constructing Notification: " + contentTitle);

            // content_text is optional and defaults to an empty string.
            String contentText = "";
            try
            {
                contentText = json.getString("content_text");
            }
            catch (final JSONException e)
            {
            }
            Log.v(TAG, "Constructing Notification: " + contentText);

            // The ticker defaults to the title. For example, {"content_title":"Hi"} gives text ""
            // and ticker "Hi".
            String ticker = contentTitle;
            try
            {
                ticker = json.getString("ticker");
            }
            catch (final JSONException e)
            {
            }
            Log.v(TAG, "Constructing Notification: " + ticker);
            Log.v(TAG, "Sending notification: " + contentTitle + ", " + contentText);
            UnityADMNotificationManager.showNotification(this, contentTitle, contentText, ticker);

        }
        catch (final JSONException e)
        {
            Log.v(TAG, "No content_title specified, not showing anything in Android status bar");
        }
    }

    @Override
    protected void onRegistrationError(String error) {
        Log.e(TAG, "SampleADMMessageHandler:onRegistrationError " + error);
        // The ADM error string is passed to Unity's OnError unchanged. A null or empty value
        // arrives as "".
        UnityADM.sendMessage(ON_ERROR, error);
    }

    @Override
    protected void onRegistered(final String newRegistrationId) {
        Log.i(TAG, "ADM onRegistered callback fired. registrationId: " + newRegistrationId);
        UnityADM.sendMessage(ON_REGISTERED, newRegistrationId);
    }

    @Override
    protected void onUnregistered(final String oldRegistrationId) {
        Log.i(TAG, "ADM onRegistered callback fired. registrationId: " + oldRegistrationId);
        // The old registration ID goes to Unity's OnUnregistered, so the game can drop it.
        UnityADM.sendMessage(ON_UNREGISTERED, oldRegistrationId);
    }
}
