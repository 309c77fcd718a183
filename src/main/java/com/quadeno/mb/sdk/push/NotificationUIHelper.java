/*
 * Builds and posts one notification from a title and a message. Chained setters can set a large
 * icon and a tap target before show is called. show picks the tap target, which is the given
 * intent or else the package's launch intent, and loads a large icon. On Android O and later it
 * makes sure the notification channel exists. It posts under a fixed id, so each new notification
 * replaces the previous one from this helper. Every failure inside show is caught and logged.
 */
package com.quadeno.mb.sdk.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.quadeno.mb.sdk.R;

public class NotificationUIHelper {
    private static final String TAG = "NotificationUIHelper";
    private String mTitle, mMessage;
    private int mSmallIcon = -1;
    /**
     * -1 means no large icon was chosen, so show uses the app's own icon instead.
     */
    private int mLargeIcon = -1;
    private boolean mBigText = false;
    private Intent mNotificationIntent = null;
    /**
     * Fixed id for every posted notification, so a second show replaces the first instead of
     * adding a new entry.
     */
    private static final int NOTIFICATION_ID = 100;

    public NotificationUIHelper(String title, String message) {
        this.mTitle = title;
        this.mMessage = message;
    }
    public NotificationUIHelper setSmallIcon(int resId) {
        mSmallIcon = resId;
        return this;
    }
    public NotificationUIHelper setLargeIcon(int resId) {
        mLargeIcon = resId;
        return this;
    }


    /**
     * An intent given here becomes the tap target instead of the launch intent. It also lets show
     * post when the package has no launcher activity.
     */
    public NotificationUIHelper setNotificationIntent(Intent intent) {
        mNotificationIntent = intent;
        return this;
    }
    public NotificationUIHelper setBigTextStyle(boolean enable) {
        mBigText = enable;
        return this;
    }
    public void show(Context context) {
        try {
            // Messages that are empty or the literal text "null" are dropped without posting
            // anything.
            if (!TextUtils.isEmpty(mMessage) && !mMessage.equalsIgnoreCase("null")) {
                String packageName = context.getPackageName();
                // This is null when the package has no launcher activity, and then nothing is
                // posted unless an intent was given through setNotificationIntent.
                Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if(notificationIntent != null || mNotificationIntent != null) {
                    // SINGLE_TOP with CLEAR_TOP brings an existing launcher activity forward and
                    // closes the activities above it, instead of stacking a new copy.
                    if(notificationIntent != null) notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Uri alarmSound = RingtoneManager
                            .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                    Bitmap notificationLargeIconBitmap = null;
                    if (mLargeIcon == -1) {
                        // Use default application icon as large icon for notification.
                        try {
                            // The cast throws when the icon is not a BitmapDrawable, such as an
                            // adaptive icon. The exception is ignored, and the bundled drawable is
                            // decoded below.
                            notificationLargeIconBitmap = ((BitmapDrawable) context.getApplicationInfo().loadIcon(context.getPackageManager())).getBitmap();
                        }catch(Exception ex) {}
                        if(notificationLargeIconBitmap == null) {
                            notificationLargeIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mto_app_icon);
                        }
                    }else {
                        // Use a specific resource id for notification large icon.
                        notificationLargeIconBitmap = BitmapFactory.decodeResource(context.getResources(), mLargeIcon);
                    }
                    NotificationManager mNotificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if(mNotificationManager != null) {
                        String channelId = context.getString(R.string.default_notification_channel_id);
                        // Notification channels exist only from API 26, and creating a channel
                        // again with the same id does not add a second one. The channel takes the
                        // current title as its name and the message as its description.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            int importance = NotificationManager.IMPORTANCE_HIGH;
                            NotificationChannel mChannel = new NotificationChannel(channelId, mTitle, importance);
                            mChannel.setDescription(mMessage);
                            mChannel.enableLights(true);
                            mChannel.setLightColor(Color.RED);
                            mNotificationManager.createNotificationChannel(mChannel);
                        }
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId)
                                .setSmallIcon(R.drawable.mto_app_icon) // notification icon
                                .setLargeIcon(notificationLargeIconBitmap)
                                .setSound(alarmSound)
                                .setWhen(System.currentTimeMillis())
                                .setContentText(mMessage)
                                .setColor(ContextCompat.getColor(context,R.color.colorNotification))
                                .setContentTitle(mTitle) // title for notification
                                .setAutoCancel(true); // clear notification after click
                        // The back stack holds only the tap target. getPendingIntent with request
                        // code 0 and FLAG_UPDATE_CURRENT reuses one pending intent across calls
                        // and replaces its extras with those of the latest intent.
                        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                        if (mNotificationIntent == null) {
                            stackBuilder.addNextIntent(notificationIntent);
                        } else {
                            stackBuilder.addNextIntent(mNotificationIntent);

                        }
                        PendingIntent resultPendingIntent =
                                stackBuilder.getPendingIntent(
                                        0,
                                        PendingIntent.FLAG_UPDATE_CURRENT
                                );
                        mBuilder.setContentIntent(resultPendingIntent);
                        Notification notif = mBuilder.build();

                        // Unique notification ID which helps to update notification.
                        mNotificationManager.notify(NOTIFICATION_ID, notif);
                    }
                }
            }
        } catch (Exception e) {
            // Errors are only logged, so callers get no signal that nothing was posted.
            Log.w(TAG, "NotificationUIHelper failed to show notification. Message: " + e.getMessage());
        }
    }
}
