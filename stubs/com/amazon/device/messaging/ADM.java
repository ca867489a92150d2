/*
 * Stand-in for Amazon Device Messaging, which is not served here. The registration id is kept in
 * this app's SharedPreferences. Registering and unregistering are answered as the service would: by
 * a REGISTRATION broadcast to this app, which its ADMMessageReceiver hands to the message handler.
 * Messages come from the ADM server, which is not built: whoever plays it sends a RECEIVE broadcast
 * whose extras are the message.
 */
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class ADM {
    static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    private final Context context;
    private final SharedPreferences preferences;

    public ADM(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("com.amazon.device.messaging", Context.MODE_PRIVATE);
    }

    public boolean isSupported() {
        // Always true here, unlike ADM itself, which gives false on a device without ADM support.
        return true;
    }

    public String getRegistrationId() {
        return preferences.getString(EXTRA_REGISTRATION_ID, null);
    }

    public void startRegister() {
        String id = UUID.randomUUID().toString();
        preferences.edit().putString(EXTRA_REGISTRATION_ID, id).apply();
        deliver(EXTRA_REGISTRATION_ID, id);
    }

    public void startUnregister() {
        String oldId = getRegistrationId();
        preferences.edit().remove(EXTRA_REGISTRATION_ID).apply();
        deliver(EXTRA_UNREGISTERED, oldId);
    }

    private void deliver(String key, String value) {
        Intent intent = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName());
        context.sendBroadcast(intent.putExtra(key, value));
    }
}
