/*
 * Runs the plug-ins' whole flow once: schedules two local notifications and cancels one, fires the
 * alarms, registers with ADM, takes one message and unregisters, with Host.runSystem after each
 * step so its broadcasts and services have run. It asserts nothing; what it shows is the live log
 * and two summaries.
 */
package com.dalmelia;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.dalmelia.localnotifications.AndroidNativeBridge;
import com.dalmelia.unityadmplugin.UnityADM;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The example that the README starts: it does the Unity game's part, calling the plug-ins as a
 * script would, lets the system run, and prints what Unity received and which notifications show.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        // Streams log lines to standard output as the steps run.
        ShadowLog.stream = System.out;
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

        AndroidNativeBridge.SetMainActivity(activity);
        AndroidNativeBridge.ScheduleNotification(1, 30, "Daily reward", "Your reward is waiting", "chime.wav");
        AndroidNativeBridge.ScheduleNotification(2, 60, "Energy full", "Come back and play", null);
        // Cancelling id 2 before the alarms fire leaves only id 1, so Daily reward shows and
        // Energy full does not.
        AndroidNativeBridge.CancelNotification(2, 60, "Energy full", "Come back and play", null);
        Host.runSystem();
        Host.fireAlarms();

        UnityADM.register();
        Host.runSystem();
        // The ADM server's part: a message for this app.
        activity.sendBroadcast(new Intent("com.amazon.device.messaging.intent.RECEIVE")
                .setPackage(activity.getPackageName())
                .putExtra("content_title", "New season")
                .putExtra("content_text", "Season 2 has started"));
        Host.runSystem();
        UnityADM.unregister();
        Host.runSystem();

        // Stops the live log so the summaries are not mixed with log lines.
        ShadowLog.stream = null;
        System.out.println("\n== What the Unity object received");
        // In order: OnRegistered with the new id, OnMessage with the extras as JSON, then
        // OnUnregistered with that id.
        for (String call : Host.unityReceived()) {
            System.out.println(call);
        }
        System.out.println("== Notifications shown");
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        for (StatusBarNotification shown : nm.getActiveNotifications()) {
            Notification n = shown.getNotification();
            System.out.println("#" + shown.getId() + " " + n.extras.getString(Notification.EXTRA_TITLE) + ": "
                    + n.extras.getString(Notification.EXTRA_TEXT));
        }
    }
}
