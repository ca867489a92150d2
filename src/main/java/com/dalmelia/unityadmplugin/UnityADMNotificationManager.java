/*
 * Hands each ADM message's title, text and ticker to NotificationService under one fixed id, so
 * callers pass no id or sound and need only a Context.
 */
package com.dalmelia.unityadmplugin;

import android.content.Context;

import com.dalmelia.localnotifications.NotificationService;

/**
 * Shows an ADM message in the status bar through NotificationService, with the default sound. Each
 * message replaces the last one shown.
 */
public class UnityADMNotificationManager {

    private static final int NOTIFICATION_ID = 1002;

    public static void showNotification(Context context, String contentTitle, String contentText, String ticker) {
        NotificationService.ShowNotification(context, contentTitle, contentText, ticker, "", NOTIFICATION_ID);
    }
}
