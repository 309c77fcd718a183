/*
 * Turns an incoming Firebase push message into a shown notification, off the main thread. Callers
 * enqueue an intent that carries the RemoteMessage under Constants.FCM_REMOTE_MSG. onHandleWork
 * reads the message back, and handlePushMessage chooses the text: it prefers the data payload's
 * message and title and falls back to the notification body. sendNotification fills a blank or
 * "null" title with the app name and hands title and message to NotificationUIHelper, which posts
 * the notification.
 */
package com.quadeno.mb.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;
import android.util.Log;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.utils.Utilities;
import com.google.firebase.messaging.RemoteMessage;

public class GTNotificationJobIntentService extends JobIntentService {

    private static final String TAG = "GTNotificationJobIntent";
    /**
     * Job id that JobIntentService uses for this class; all work enqueued for one service class
     * must use the same id.
     */
    private static final int JOB_ID = 1000;

    public static void enqueueWork(Context ctx, Intent intent) {
        enqueueWork(ctx, GTNotificationJobIntentService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Runs on a background thread, not on the UI thread.
        Log.d(TAG, "onHandleWork() called with: intent = [" + intent + "]");
        // This is null when the intent lacks the extra, and handlePushMessage then does nothing.
        RemoteMessage remoteMessage = intent.getParcelableExtra(Constants.FCM_REMOTE_MSG);
        handlePushMessage(remoteMessage);
    }

    private void handlePushMessage(RemoteMessage remoteMessage) {
        if (remoteMessage != null) {
            Log.d(TAG, "From: " + remoteMessage.getFrom());
            // Check if message contains a data payload.
            if (remoteMessage.getData().size() > 0) {
                Log.d(TAG, "Message data payload: " + remoteMessage.getData());
                String message = remoteMessage.getData().get("message");
                String title = remoteMessage.getData().get("title");
                if(TextUtils.isEmpty(title)) {
                    title = Utilities.getAppName(getApplicationContext());
                }
                // An empty message falls through to the notification body below, and the data
                // title is then dropped. For example, data {title: "Sale"} with notification body
                // "Hi" shows the app name and "Hi".
                if(!TextUtils.isEmpty(message)) {
                    sendNotification(title, message);
                    return;
                }
            }

            if (remoteMessage.getNotification() != null) {
                Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
                String notiBody = remoteMessage.getNotification().getBody();
                if(notiBody != null) {
                    sendNotification(null, notiBody);
                }
            }
        }
    }

    private void sendNotification(String title, @NonNull String msg) {
        if(TextUtils.isEmpty(title) || "null".equalsIgnoreCase(title)) {
            title = Utilities.getAppName(getApplicationContext());
        }
        try {
            // A message that is the literal text "null" is only printed and is never shown.
            if(!msg.equalsIgnoreCase("null")) {
                final NotificationUIHelper builder = new NotificationUIHelper(title, msg);
                builder.show(getApplicationContext());
            }else{
                System.out.println("Push Notification Value: "+msg);
            }
        } catch (Exception e) {
            System.out.println("Error in push notification: " + e.getMessage());
        }
    }
}
