/*
 * Builds and posts a notification with no picture, synchronously, from static settings filled in
 * by getInstance and the chained setters. getInstance keeps one instance per Context, resets every
 * setting except the big-text flag, and returns that instance. execute picks a builder by Android
 * version and creates a channel on Android 8 and later. It then attaches the tap intent, icons and
 * auto-cancel, and posts the notification under NOTIFICATION_ID. Any exception inside execute is
 * logged and swallowed.
 */
package com.quadeno.mb.sdk.custom;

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
import android.text.TextUtils;
import android.util.Log;

import com.android.m6.guestlogin.helper.Constants;
import com.quadeno.mb.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class StyleNotificationWithoutImage {

    /**
     * Settings live in static fields, so the instance only serves as the target of the chained
     * calls.
     */
    private static StyleNotificationWithoutImage instance;
    private static Context mContext;
    private static String mTitle;
    private static String mMessage;
    private static int mSmallIcon = -1;
    private static int mLargeIcon = -1;
    private static boolean mBigText = false;
    private static Intent mNotificationIntent = null;
    private static List<StyleNotificationButton> lNotificationButton = null;
    /**
     * StyleNotification also posts with id 100, so the two classes replace each other's
     * notification.
     */
    public static final int NOTIFICATION_ID = 100;
    /**
     * Fixed channel id for Android 8 and later; the channel's name and description come from the
     * title and message of each post.
     */
    private static String CHANNEL_ID = "noti_channel_id_1234";

    private StyleNotificationWithoutImage(Context context, String title, String message) {
    }

    public StyleNotificationWithoutImage setNotificationButton(List<StyleNotificationButton> notificationButtons) {
        lNotificationButton = notificationButtons;
        return this;
    }

    public StyleNotificationWithoutImage setSmallIcon(int smallIcon) {
        mSmallIcon = smallIcon;
        return this;
    }

    public StyleNotificationWithoutImage setLargeIcon(int largeIcon) {
        mLargeIcon = largeIcon;
        return this;
    }

    public StyleNotificationWithoutImage setNotificationIntent(Intent notificationIntent) {
        mNotificationIntent = notificationIntent;
        return this;
    }

    public StyleNotificationWithoutImage setBigTextStyle(boolean isBigText) {
        mBigText = isBigText;
        return this;
    }

    public static StyleNotificationWithoutImage getInstance(Context context, String title, String message) {

        // On the first call instance is null, so the check never reaches mContext.equals while
        // mContext is still null. A new instance is made only when the context differs from the
        // last one.
        if (instance == null || !mContext.equals(context)) { /** Double-check locking */
            synchronized (StyleNotificationWithoutImage.class) {
                if (instance == null || !mContext.equals(context)) {
                    instance = new StyleNotificationWithoutImage(context, title, message);
                }
            }
        }

        /* Init all store data */
        mContext = context;
        mTitle = title;
        mMessage = message;
        // mBigText is not reset here and carries over from earlier calls.
        mSmallIcon = -1;
        mLargeIcon = -1;
        lNotificationButton = new ArrayList<>();
        mNotificationIntent = null;

        return instance;
    }

    public void execute() {

        try {
            // Skips posting for an empty message or for the text null in any letter case.
            if (TextUtils.isEmpty(mMessage) || mMessage.equalsIgnoreCase("null")) {
                return;
            }
            String pkg = mContext.getPackageName();
            Intent notificationIntent = mContext.getPackageManager().getLaunchIntentForPackage(pkg);
            if (notificationIntent != null) notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (mNotificationIntent == null) {
                PendingIntent.getActivity(mContext, 0, notificationIntent, 0);
            } else {
                PendingIntent.getActivity(mContext, 0, mNotificationIntent, 0);
            }
            Bitmap notificationLargeIconBitmap = null;

            // With no large icon set, the app icon is used. If that icon is not a BitmapDrawable,
            // the cast throws and the code falls back to mto_app_icon.
            if (mLargeIcon == -1) {
                try {
                    notificationLargeIconBitmap = ((BitmapDrawable) mContext.getApplicationInfo()
                            .loadIcon(mContext.getPackageManager())).getBitmap();
                } catch (Exception ignored) {
                }
                if (notificationLargeIconBitmap == null) {
                    notificationLargeIconBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                            R.drawable.mto_app_icon);
                }
            } else {
                notificationLargeIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), mLargeIcon);
            }
            NotificationCompat.Builder mBuilder = null;
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);


            // Three builders by version: above Jelly Bean and below Android 8; Android 8 and later
            // with a channel; and Jelly Bean or older with a title and big-text style.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

                mBuilder = new NotificationCompat.Builder(mContext)
                        .setSmallIcon(R.drawable.mto_app_icon)
                        .setSound(alarmSound)
                        .setWhen(System.currentTimeMillis())
                        .setContentText(mMessage);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, mTitle, importance);
                mChannel.setDescription(mMessage);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                // Creating a channel whose id already exists does not fail, so this call is safe
                // to repeat on every post.
                notificationManager.createNotificationChannel(mChannel);
                mBuilder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                        .setNumber(1)
                        .setSound(alarmSound)
                        .setColor(255)
                        .setContentText(mMessage)
                        .setWhen(System.currentTimeMillis());

            } else {
                mBuilder = new NotificationCompat.Builder(mContext)
                        .setSmallIcon(R.drawable.mto_app_icon)
                        .setContentTitle(mTitle)
                        .setContentText(mMessage)
                        .setSound(alarmSound)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(mMessage));
            }

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
            // An intent set through setNotificationIntent replaces the app's launch intent as the
            // tap target.
            if (mNotificationIntent == null) {
                stackBuilder.addNextIntent(notificationIntent);
            } else {
                stackBuilder.addNextIntent(mNotificationIntent);
            }

            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);
            // The small icon is set here for every version, including the Android 8 branch, whose
            // builder does not set one.
            mBuilder.setSmallIcon(R.drawable.mto_app_icon);
            if (notificationLargeIconBitmap != null) {
                mBuilder.setLargeIcon(notificationLargeIconBitmap);
            }
            mBuilder.setAutoCancel(true);
            // When the flag is set, this style overrides any style set in the branches above.
            if (mBigText) mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(mMessage));
            Notification notif = mBuilder.build();
            notificationManager.notify(NOTIFICATION_ID, notif);
        } catch (Exception e) {
            // A failure is logged at debug level, and the notification is not posted.
            Log.d(Constants.VNG_LOGTAG, String.valueOf(e.getMessage()));
        }
    }
}
