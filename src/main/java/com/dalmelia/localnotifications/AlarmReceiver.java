/*
 * Shows the notification described by an alarm broadcast from NotificationService, while a partial
 * wake lock keeps the CPU running. Alarms whose bundleID extra names another package are dropped.
 * An unexpected action is only logged, and the intent is still handled.
 */
package com.dalmelia.localnotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

    public final static String kAction = "com.dalmelia.localnotifications.AlarmReceiver.ALARM_FIRED";

    public static String TAG = "LocalNotifications";

	@Override
	public void onReceive(Context context, Intent intent) {
        String actualAction = intent.getAction();

        if(!actualAction.equals(kAction)) {
            //we got the wrong intent!
            Log.e(TAG, "Expected action of " + kAction + 
                    ". Is the manifest setup correctly?");
        }
		
		// ignore alarms that were scheduled by other apps
		String bundleId = intent.getStringExtra("bundleID");
		// A missing bundleID extra (null) is not rejected, so the alarm is still shown.
		if(bundleId != null && bundleId.equals(context.getPackageName()) == false)
			return;

		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
		// The wake lock is released right after ShowNotification returns, so it is held only while
		// the notification is built and posted.
		wl.acquire();
		
		// ID defaults to 0 here. It becomes the notification id, so a later NotificationManager
		// cancel with the same ID removes this notification.
		int ID = intent.getIntExtra("ID", 0);
		String title = intent.getStringExtra("title");
		String body = intent.getStringExtra("body");
		String sound = intent.getStringExtra("sound");
		
		Log.d(TAG, "Alarm Received, title: "+title+" body: "+body);
		NotificationService.ShowNotification(context, title, body, null, sound, ID);
		wl.release();
	}
}
