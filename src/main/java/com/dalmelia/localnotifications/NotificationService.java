/*
 * Schedules and cancels local notifications through AlarmManager and posts them. The static
 * ScheduleNotification/CancelNotification pack their arguments into extras, set an action and
 * start this IntentService. onHandleIntent then runs the matching instance method on the service's
 * worker thread. A scheduled alarm broadcasts the same extras to AlarmReceiver, which calls
 * ShowNotification. The ID extra links all of these: it is the alarm request code and the
 * notification id.
 */
package com.dalmelia.localnotifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;

public class NotificationService extends IntentService {

	public static final String TAG = "LocalNotifications";
    
    public NotificationService() {
    	// The name is handed to IntentService, which uses it for its worker thread.
    	super(NotificationService.class.getName());
    	Log.d(TAG, "NotificationService created with name: "+NotificationService.class.getName());
    }

 
    @Override
    protected void onHandleIntent(Intent notificationIntent) {
    	// An intent with any other action is ignored.
    	if(kAction_ScheduleNotification.equals(notificationIntent.getAction()))
        {
            ScheduleNotification(notificationIntent);
        }
        else if (kAction_CancelNotification.equals(notificationIntent.getAction()))
        {
            CancelNotification(notificationIntent);
        }
	}

    static final String kAction_ScheduleNotification = "com.dalmelia.localnotifications.notificationservice.SCHEDULE_NOTIFICATION";
    static final String kAction_CancelNotification = "com.dalmelia.localnotifications.notificationservice.CANCEL_NOTIFICATION";
	
    void ScheduleNotification(Intent notificationIntent) {
        // Defaults to 1 minute when the extra is missing. For example, minutes=5 requested at
        // 10:00 sets the alarm for 10:05 device time. A negative value gives a past time, and
        // AlarmManager fires past alarms right away.
        int minutes = notificationIntent.getIntExtra("minutes", 1);

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, minutes);

        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = CreateAlarmPendingIntent(notificationIntent);
        // RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
    }


    /**
     * The PendingIntent is keyed by ID as request code plus the fixed action. Any call with the
     * same ID therefore gets the same PendingIntent, and FLAG_UPDATE_CURRENT swaps in the newest
     * extras. A missing ID becomes -1.
     */
    PendingIntent CreateAlarmPendingIntent(Intent notificationIntent) {
        int ID = notificationIntent.getIntExtra("ID", -1);

        // The broadcast has no explicit component, so it reaches receivers registered for
        // AlarmReceiver.kAction in the manifest.
        Intent alarmIntent = new Intent(AlarmReceiver.kAction);
        // All extras are copied, including bundleID, which AlarmReceiver checks before showing
        // anything.
        alarmIntent.putExtras(notificationIntent.getExtras());
        return PendingIntent.getBroadcast(this, ID, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    void CancelNotification(Intent notificationIntent) {
        // Rebuilding the PendingIntent from the same ID makes it match the one passed to set, so
        // the cancel below removes that alarm.
        PendingIntent pi = CreateAlarmPendingIntent(notificationIntent);

        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        am.cancel(pi);

        // if the notification is in the status bar, remove it.
        int ID = notificationIntent.getIntExtra("ID", -1);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same id that ShowNotification gave to notify, so an already posted notification
        // is cleared too.
        nm.cancel(ID);
    }

    public static void ScheduleNotification(Activity sourceActivity,
    										int ID,
    										int minutesToAdd,
    										String title,
    										String message,
    										String sound) {

        Intent serviceIntent = CreateNotificationIntent(sourceActivity, 
        		ID, 
        		minutesToAdd, 
        		title, 
        		message, 
        		sound);

        serviceIntent.setAction(kAction_ScheduleNotification);
        sourceActivity.startService(serviceIntent);
    }

    /**
     * These extra keys must match the ones read by this service and AlarmReceiver: "ID",
     * "minutes", "title", "body", "sound" and "bundleID".
     */
    static Intent CreateNotificationIntent(Activity sourceActivity,
            int ID,
            int minutesToAdd,
            String title,
            String message,
            String sound) {
        Intent serviceIntent = new Intent(sourceActivity, NotificationService.class);
        serviceIntent.putExtra("ID", ID);
        serviceIntent.putExtra("minutes", minutesToAdd);
        serviceIntent.putExtra("title", title);
        serviceIntent.putExtra("body", message);
        serviceIntent.putExtra("sound", sound);
        serviceIntent.putExtra("bundleID", sourceActivity.getPackageName());
        return serviceIntent;
    }

    public static void CancelNotification(Activity sourceActivity,
            int ID,
            int minutesToAdd,
            String title,
            String message,
            String sound) {

    	Log.d(TAG, "Cancel notification with ID "+ID);
        Intent serviceIntent = CreateNotificationIntent(sourceActivity, 
        		ID, 
        		minutesToAdd, 
        		title, 
        		message, 
        		sound);
        serviceIntent.setAction(kAction_CancelNotification);
        sourceActivity.startService(serviceIntent);
    }

    /**
     * All notifications share one fixed request code, so they all use a single launch
     * PendingIntent, refreshed on each call.
     */
    private final static int REQUEST_CODE_UNITY_ACTIVITY = 1001;
    /**
     * Shows a notification that opens the app's launch activity when tapped.
     * @param sound raw resource name; any extension is stripped
     */
    public static void ShowNotification(Context context, String contentTitle, String contentText, String ticker, String sound, int id) {

        Log.v(TAG, "showNotification");

        PendingIntent contentIntent = null;
        // The package name is used three times: to look up the app label and launch intent, to
        // find the raw sound, and to build the sound URI.
        String packageName = context.getApplicationContext().getPackageName();

        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // A null or empty title is replaced by the app's label.
            if (contentTitle == null || contentTitle.length() == 0) {
                contentTitle = context.getPackageManager().getApplicationLabel(ai).toString();
            }

            Log.i(TAG, "Finding Main Launcher: " + ai.packageName);
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(ai.packageName);
            contentIntent = PendingIntent.getActivity(context, REQUEST_CODE_UNITY_ACTIVITY, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            } catch (PackageManager.NameNotFoundException e) {
                // If the package can't be found, nothing is posted.
                Log.e(TAG, "Couldn't retreive Application Info so won't show notification: " + contentText);
                e.printStackTrace();
                return;
            }

            // Lights and vibration always use the system defaults. The default sound is added only
            // when no sound name is given.
            int defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
            if (sound == null || sound.length() == 0) {
                defaults |= Notification.DEFAULT_SOUND;
            }

            Resources res = context.getResources();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());

            builder.setContentIntent(contentIntent);
            builder.setTicker(ticker);
            builder.setContentText(contentText);
            builder.setContentTitle(contentTitle);

            // Only the part before the first dot is kept, so "chime.wav" becomes "chime", matching
            // the raw resource name.
            if(sound != null && sound.indexOf(".") != -1){
                sound = sound.substring(0, sound.indexOf("."));
            }
            // getIdentifier returns 0 when no raw resource has that name, as with a null or empty
            // sound. The URI then ends in "/0".
            int soundResId = res.getIdentifier(sound == null ? "" : sound, "raw", packageName);

            final String uriPath = "android.resource://" + packageName + "/" + soundResId;
            Log.d(TAG, "Notification sound:" + sound + "  uri: " + uriPath);
            builder.setSound(Uri.parse(uriPath));

            builder.setWhen(System.currentTimeMillis());
            // The small icon is looked up as the drawable named "notification".
            builder.setSmallIcon(res.getIdentifier("notification", "drawable", context.getPackageName()));
            builder.setDefaults(defaults);

            NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting with an id already on screen replaces that notification instead of adding
            // another.
            nm.notify(id, builder.build());

    }
}
