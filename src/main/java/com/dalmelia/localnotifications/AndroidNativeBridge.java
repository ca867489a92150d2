/*
 * Static entry points that Unity calls into the Java layer. SetMainActivity must run first,
 * because every other call except LogTest uses the stored activity or context. Schedule and cancel
 * requests go straight to NotificationService's static methods, and toasts are posted on the
 * activity's UI thread.
 */
package com.dalmelia.localnotifications;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class AndroidNativeBridge {
	/**
	 * Stays null until SetMainActivity runs. Until then, toasts, scheduling and cancelling fail
	 * with a NullPointerException.
	 */
	private static Activity _mainActivity; 

	/**
	 * The application context, not the activity itself, is used to create toasts.
	 */
	private static Context _context;

	public static void SetMainActivity(Activity mainActivity) {
	    Log.d("Unity", "SetMainActivity called, storing context reference");
		_mainActivity = mainActivity;
		_context = _mainActivity.getApplicationContext();

	    if(_context == null)
	        Log.d("Unity", "Context is null");
	    else
	        Log.d("Unity", "We have context!");
	}

	public static void ShowToastNotification(final String text, final boolean durationLong){
	    // Toasts need the UI thread; Unity calls in from its own thread.
	    _mainActivity.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	            Toast toast = Toast.makeText(_context,
	                                         text, 
	                                         durationLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
	            toast.show();
	        }
	    });
	}

	public static void LogTest(String message) {
	    Log.d("Unity", message);
	}

    /**
     * minutesToAdd is the delay from now until the alarm fires. A later call with the same ID
     * replaces the earlier pending alarm.
     */
    public static void ScheduleNotification(int ID,
                                            int minutesToAdd,
                                            String title,
                                            String message,
                                            String sound) {

        NotificationService.ScheduleNotification(_mainActivity,
                ID,
                minutesToAdd,
                title,
                message,
                sound);
    }

    /**
     * Only ID decides which alarm and posted notification are cancelled. The alarm's PendingIntent
     * is matched on ID and action, not on extras, so the other arguments only fill unused extras.
     */
    public static void CancelNotification(int ID,
                                            int minutesToAdd,
                                            String title,
                                            String message,
                                            String sound) {

        NotificationService.CancelNotification(_mainActivity,
                ID,
                minutesToAdd,
                title,
                message,
                sound);
    }
}
