/*
 * Tests UnityADM end to end: register and unregister are answered by a REGISTRATION broadcast, and
 * a message is a RECEIVE broadcast the test sends itself. Each path is checked in what reached the
 * Unity object ADMReceiver, read through Host.unityReceived, and in the notifications posted.
 * Every delivery is followed by Host.runSystem so the receiver, handler service and Unity call
 * have all run before the asserts.
 */
package com.dalmelia.unityadmplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.Toast;

import com.dalmelia.Host;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnityADMTest {

    private UnityPlayerActivity activity;

    @Before
    public void startUnity() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /**
     * Turns notifications back on after each test, since one test switches them off through this
     * static call.
     */
    @After
    public void enableNotifications() {
        UnityADM.setNotificationsEnabled(true);
    }

    /** Plays the ADM service: a broadcast to this app. */
    private void deliver(Intent intent) throws Exception {
        // setPackage limits the broadcast to this app's receivers.
        activity.sendBroadcast(intent.setPackage(activity.getPackageName()));
        Host.runSystem();
    }

    /**
     * Takes key, value pairs: ("level", "3") puts the extra level=3; an odd count throws on the
     * missing value.
     */
    private void deliverMessage(String... keysAndValues) throws Exception {
        Intent message = new Intent("com.amazon.device.messaging.intent.RECEIVE");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        deliver(message);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf(activity.getSystemService(NotificationManager.class));
    }

    @Test
    public void registerReportsANewIdOnlyWhenNotRegistered() throws Exception {
        UnityADM.register();
        Host.runSystem();
        String id = UnityADM.getRegistrationId();
        assertTrue(UnityADM.isRegistered());
        assertEquals(Arrays.asList("ADMReceiver.OnRegistered(" + id + ")"), Host.unityReceived());
        // A second register while registered keeps the id and makes no new Unity call, so the
        // count stays at 1.
        UnityADM.register();
        Host.runSystem();
        assertEquals(id, UnityADM.getRegistrationId());
        assertEquals(1, Host.unityReceived().size());
    }

    @Test
    public void unregisterReportsTheOldIdAndForgetsIt() throws Exception {
        UnityADM.register();
        Host.runSystem();
        String id = UnityADM.getRegistrationId();
        UnityADM.unregister();
        Host.runSystem();
        // Index 1 because index 0 is register's OnRegistered call.
        assertEquals("ADMReceiver.OnUnregistered(" + id + ")", Host.unityReceived().get(1));
        assertFalse(UnityADM.isRegistered());
    }

    @Test
    public void messageReachesUnityAndShowsANotification() throws Exception {
        // Every extra reaches Unity in one JSON object; the notification takes content_title as
        // title and ticker, with empty text when content_text is absent.
        deliverMessage("content_title", "Sale", "level", "3");
        String call = Host.unityReceived().get(0);
        assertTrue(call.startsWith("ADMReceiver.OnMessage("));
        // The JSON is what lies between the first '(' and the final ')': in
        // ADMReceiver.OnMessage({...}) that is {...}.
        JSONObject json = new JSONObject(call.substring(call.indexOf('(') + 1, call.length() - 1));
        assertEquals("Sale", json.getString("content_title"));
        assertEquals("3", json.getString("level"));
        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Sale", notification.tickerText.toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void noNotificationWithoutContentTitleOrWhileDisabled() throws Exception {
        // A message without content_title, and one sent while notifications are disabled, both
        // reach Unity but post nothing; after re-enabling, the same message posts one.
        deliverMessage("level", "3");
        UnityADM.setNotificationsEnabled(false);
        deliverMessage("content_title", "Sale");
        assertEquals(2, Host.unityReceived().size());
        assertEquals(0, notifications().size());
        UnityADM.setNotificationsEnabled(true);
        deliverMessage("content_title", "Sale");
        assertEquals(1, notifications().size());
    }

    @Test
    public void registrationErrorReachesUnity() throws Exception {
        // An error extra on a REGISTRATION broadcast reaches Unity as OnError with the error text.
        deliver(new Intent("com.amazon.device.messaging.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
        assertEquals(Arrays.asList("ADMReceiver.OnError(SERVICE_NOT_AVAILABLE)"), Host.unityReceived());
    }

    @Test
    public void sendMessageCallsTheMethodWithNullAsEmpty() {
        // A null argument is passed on as an empty one, giving OnCustom().
        UnityADM.sendMessage("OnCustom", null);
        UnityADM.sendMessage("OnCustom", "x");
        assertEquals(Arrays.asList("ADMReceiver.OnCustom()", "ADMReceiver.OnCustom(x)"), Host.unityReceived());
    }

    @Test
    public void showToastShowsAShortToast() {
        UnityADM.showToast("Hi");
        // The toast is read only after the main looper has run what showToast posted.
        ShadowLooper.idleMainLooper();
        assertEquals("Hi", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }
}
