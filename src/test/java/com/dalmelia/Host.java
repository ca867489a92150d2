/*
 * Drives a Robolectric run until it is quiet: runSystem delivers queued broadcasts and runs every
 * service they start, and fireAlarms sends each scheduled alarm's PendingIntent and then calls
 * runSystem so the broadcast it sends is handled. Call runSystem after any step that broadcasts or
 * starts a service, or its effect is still queued when the test checks. unityReceived reads the
 * calls back from the log.
 */
package com.dalmelia;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the system's part under Robolectric: delivers broadcasts, runs started services and fires
 * scheduled alarms, and reads what reached the Unity object "ADMReceiver".
 */
public final class Host {

    public static void runSystem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLooper.idleMainLooper();
        // Idling the main looper after each service lets broadcasts it sent start further
        // services, so the loop ends only when no started service is left.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ShadowLooper.idleMainLooper()) {
            Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
            // An IntentService handles the intent on its own thread: wait until that is done.
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
        }
    }

    public static List<ScheduledAlarm> alarms() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    public static void fireAlarms() throws Exception {
        for (ScheduledAlarm alarm : alarms()) {
            // Sending the PendingIntent only queues its broadcast; the runSystem call below
            // delivers it.
            alarm.operation.send();
        }
        runSystem();
    }

    public static List<String> unityReceived() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // Keeps only calls addressed to ADMReceiver, as UnityPlayer logs them in the form
            // Object.Method(message).
            if (item.msg.startsWith("ADMReceiver.")) {
                calls.add(item.msg);
            }
        }
        return calls;
    }
}
