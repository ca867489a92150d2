/*
 * Tests AndroidNativeBridge, the calls a Unity script makes for toasts, logging and scheduled
 * notifications, together with AlarmReceiver, which posts the notification when its alarm fires.
 * Each test starts a UnityPlayerActivity and passes it to SetMainActivity before any bridge call.
 * Scheduled notifications are checked end to end: schedule, Host.runSystem, Host.fireAlarms, then
 * read the notification posted under the same id.
 */
package com.dalmelia.localnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.dalmelia.Host;
import com.unity3d.player.UnityPlayerActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest {

    private UnityPlayerActivity activity;
    private String packageName;

    @Before
    public void startUnity() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        packageName = activity.getPackageName();
        AndroidNativeBridge.SetMainActivity(activity);
    }

    /**
     * Null when nothing is shown under that id, which the cancel and dropped-alarm tests rely on.
     */
    private Notification shown(int id) {
        return shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(id);
    }

    private static String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    private static boolean logged(String tag, String message) {
        // Matches by contains, not equals, so a logged message only has to include the text.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(message));
    }

    @Test
    public void toastShowsTheTextLongOrShort() throws InterruptedException {
        AndroidNativeBridge.ShowToastNotification("Saved", true);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        AndroidNativeBridge.ShowToastNotification("Saved", false);
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        // Unity calls in from its own thread, which has no looper.
        Thread unityThread = new Thread(() -> AndroidNativeBridge.ShowToastNotification("Sent", false));
        unityThread.start();
        unityThread.join();
        // Idling the main looper lets anything the call posted there run before the latest toast
        // is read.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("Sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logTestLogsUnderTheUnityTag() {
        AndroidNativeBridge.LogTest("hello from C#");
        assertTrue(logged("Unity", "hello from C#"));
    }

    @Test
    public void scheduleSetsOneWakeupAlarmPerId() throws Exception {
        AndroidNativeBridge.ScheduleNotification(5, 90, "First", "one", null);
        // Scheduling id 5 again replaces its alarm: after 90 then 10 minutes only one alarm
        // remains, set for now plus 10 × 60 000 ms, and firing it shows Second.
        AndroidNativeBridge.ScheduleNotification(5, 10, "Second", "two", null);
        Host.runSystem();
        List<ScheduledAlarm> alarms = Host.alarms();
        assertEquals(1, alarms.size());
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.get(0).getType());
        // The delay is in minutes, so 10 gives 600 000 ms; the 60 000 ms tolerance allows for time
        // passing before this check.
        assertEquals(System.currentTimeMillis() + 10 * 60_000, alarms.get(0).getTriggerAtMs(), 60_000);
        Host.fireAlarms();
        assertEquals("Second", title(shown(5)));
    }

    @Test
    public void firedAlarmShowsTheNotification() throws Exception {
        // chime.wav is looked up as the raw resource chime, without its extension, and set as an
        // android.resource URI, so DEFAULT_SOUND stays clear.
        AndroidNativeBridge.ScheduleNotification(7, 1, "Reward", "Come back", "chime.wav");
        Host.runSystem();
        Host.fireAlarms();
        Notification notification = shown(7);
        assertEquals("Reward", title(notification));
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
        // The small icon is the app's drawable named notification.
        int icon = activity.getResources().getIdentifier("notification", "drawable", packageName);
        assertEquals(icon, notification.getSmallIcon().getResId());
        int chime = activity.getResources().getIdentifier("chime", "raw", packageName);
        assertEquals(Uri.parse("android.resource://" + packageName + "/" + chime), notification.sound);
        assertEquals(0, notification.defaults & Notification.DEFAULT_SOUND);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void emptyTitleShowsTheAppLabelAndNoSoundTheDefault() throws Exception {
        // An empty title falls back to the app's label and a null sound to the default sound flag.
        AndroidNativeBridge.ScheduleNotification(3, 1, "", "text", null);
        Host.runSystem();
        Host.fireAlarms();
        Notification notification = shown(3);
        assertEquals(activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString(), title(notification));
        assertEquals(Notification.DEFAULT_SOUND, notification.defaults & Notification.DEFAULT_SOUND);
    }

    @Test
    public void alarmOfAnotherAppIsDroppedAndAWrongActionOnlyLogged() {
        Intent alarm = new Intent(AlarmReceiver.kAction).putExtra("ID", 4).putExtra("title", "Other");
        // An alarm carrying another app's bundleID shows nothing, while the copy below, which has
        // no bundleID, is shown.
        new AlarmReceiver().onReceive(activity, new Intent(alarm).putExtra("bundleID", "com.other.game"));
        assertNull(shown(4));
        // A wrong action is only logged, with the expected one named; the notification is still
        // shown.
        new AlarmReceiver().onReceive(activity, new Intent(alarm).setAction("wrong"));
        assertTrue(logged(AlarmReceiver.TAG, "Expected action of " + AlarmReceiver.kAction));
        assertEquals("Other", title(shown(4)));
    }

    @Test
    public void cancelRemovesThatIdsAlarmAndNotificationOnly() throws Exception {
        AndroidNativeBridge.ScheduleNotification(1, 1, "A", "a", null);
        AndroidNativeBridge.ScheduleNotification(2, 1, "B", "b", null);
        Host.runSystem();
        // Both alarms stay listed after firing, so the single alarm left after the cancel shows
        // that only id 1's was removed, along with its shown notification.
        Host.fireAlarms();
        AndroidNativeBridge.CancelNotification(1, 1, "A", "a", null);
        Host.runSystem();
        assertNull(shown(1));
        assertNotNull(shown(2));
        List<ScheduledAlarm> alarms = Host.alarms();
        assertEquals(1, alarms.size());
        assertEquals(2, shadowOf(alarms.get(0).operation).getSavedIntent().getIntExtra("ID", -1));
    }
}
