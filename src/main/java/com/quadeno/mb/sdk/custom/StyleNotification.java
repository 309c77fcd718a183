/*
 * Downloads an optional image in the background and then posts a high-priority notification with
 * title, text, icons, action buttons and a tap intent. getInstance resets the shared static
 * settings and returns a fresh task. The setters fill in those statics and return the same task
 * for chaining, and execute starts it. doInBackground fetches imageUrl, and onPostExecute builds
 * and posts the notification on the main thread with the resulting bitmap. Because every setting
 * is static, a task reads the values from the latest getInstance and setter calls.
 */
package com.quadeno.mb.sdk.custom;

import android.annotation.TargetApi;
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
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.m6.guestlogin.helper.Constants;
import com.quadeno.mb.sdk.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class StyleNotification extends AsyncTask<String, Void, Bitmap> {

    /**
     * All settings are static and shared between instances; the constructor stores nothing.
     */
    private static StyleNotification instance;
    private static Context mContext;
    private static String mTitle;
    private static String mMessage;
    private static String imageUrl;
    /**
     * -1 means unset, and then the app icon or mto_app_icon is used instead.
     */
    private static int mSmallIcon = -1;
    private static int mLargeIcon = -1;
    private static boolean mBigText = false;
    private static Intent mNotificationIntent = null;
    private static List<StyleNotificationButton> lNotificationButton = null;

    /**
     * Ignores its arguments; getInstance copies them into the static fields.
     */
    private StyleNotification(Context context, String title, String message) {
    }

    /**
     * Replaces the empty list getInstance created; a null list means no action buttons are added.
     */
    public StyleNotification setNotificationButton(List<StyleNotificationButton> notificationButtons) {
        lNotificationButton = notificationButtons;
        return this;
    }

    /**
     * A non-empty URL makes onPostExecute use the picture style and the task-stack tap intent.
     */
    public StyleNotification setImageUrl(String url) {
        imageUrl = url;
        return this;
    }

    public StyleNotification setSmallIcon(int smallIcon) {
        mSmallIcon = smallIcon;
        return this;
    }

    public StyleNotification setLargeIcon(int largeIcon) {
        mLargeIcon = largeIcon;
        return this;
    }

    public StyleNotification setNotificationIntent(Intent notificationIntent) {
        mNotificationIntent = notificationIntent;
        return this;
    }

    /**
     * Takes effect only when no image URL is set, because the picture style applied later replaces
     * it.
     */
    public StyleNotification setBigTextStyle(boolean isBigText) {
        mBigText = isBigText;
        return this;
    }

    /**
     * A new instance is made on every call, because an AsyncTask runs only once. Every call resets
     * the title, message, icons, buttons and intent. imageUrl and mBigText are not reset and carry
     * over from the previous call.
     */
    public static StyleNotification getInstance(Context context, String title, String message) {

        instance = new StyleNotification(context, title, message);

        /* Init all store data */
        mContext = context;
        mTitle = title;
        mMessage = message;
        mSmallIcon = -1;
        mLargeIcon = -1;
        lNotificationButton = new ArrayList<>();
        mNotificationIntent = null;

        return instance;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // params are ignored and the URL comes from the static imageUrl. A null or malformed URL,
        // a network error or undecodable data all end in null, and any opened connection is
        // disconnected in the finally block.
        HttpURLConnection connection = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                // decodeStream returns null when the bytes are not an image; the stream is closed
                // either way.
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) connection.disconnect();
        }
        return null;

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        try {
            // Nothing is posted for an empty message or for the literal text null in any letter
            // case.
            if (TextUtils.isEmpty(mMessage) || mMessage.equalsIgnoreCase("null")) {
                return;
            }
            String pkg = mContext.getPackageName();
            Intent notificationIntent = mContext.getPackageManager().getLaunchIntentForPackage(pkg);
            // With these flags, an already running launch activity is brought to the front instead
            // of a new one being stacked.
            if (notificationIntent != null) notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            PendingIntent contentIntent;
            // An intent from setNotificationIntent takes priority over the launch intent, both
            // here and in the task stack below.
            if (mNotificationIntent == null) {
                contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);
            } else {
                contentIntent = PendingIntent.getActivity(mContext, 0, mNotificationIntent, 0);
            }
            Bitmap notificationLargeIconBitmap = null;

            // With no large icon set, the app icon is used. If that icon is not a BitmapDrawable,
            // the cast throws and the bundled mto_app_icon is used instead.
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

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
            if (mNotificationIntent == null) {
                stackBuilder.addNextIntent(notificationIntent);
            } else {
                stackBuilder.addNextIntent(mNotificationIntent);
            }

            // Used only when an image URL is set, where it replaces contentIntent as the tap
            // action.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

            // Android 8 and later drop a notification whose channel does not exist.
            String channelId = mContext.getString(R.string.default_notification_channel_id);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                        new NotificationChannel(channelId, mTitle, NotificationManager.IMPORTANCE_HIGH));
            }
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, channelId)
                    .setLargeIcon(notificationLargeIconBitmap).setColor(Color.argb(255, 243, 111, 33))
                    .setContentTitle(mTitle)
                    .setAutoCancel(true).setPriority(Notification.PRIORITY_HIGH)
                    .setSound(alarmSound)
                    .setContentIntent(contentIntent)
                    .setContentText(mMessage);
            if(mBigText) mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(mMessage));
            if (mSmallIcon == -1) {
                mBuilder.setSmallIcon(R.drawable.mto_app_icon);
            } else {
                mBuilder.setSmallIcon(mSmallIcon);
            }
            if (lNotificationButton != null) {
                // Buttons are added in list order, each with its icon, label and PendingIntent.
                for (int i = 0; i < lNotificationButton.size(); i++) {
                    StyleNotificationButton button = lNotificationButton.get(i);
                    mBuilder.addAction(button.getDrawableIcon(), button.getText(), button.getPendingIntent());
                }
            }
            if (!TextUtils.isEmpty(imageUrl)) {
                NotificationCompat.BigPictureStyle pictureStyle = new NotificationCompat.BigPictureStyle().bigPicture(result);
                pictureStyle.setSummaryText(mMessage);
                mBuilder.setStyle(pictureStyle);
                mBuilder.setContentIntent(resultPendingIntent);
            }
            // StyleNotificationWithoutImage also posts with id 100, so each post replaces any
            // notification from either class that is still showing.
            final int NOTIFICATION_ID = 100;
            NotificationManager mNotifyMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notif = mBuilder.build();
            mNotifyMgr.notify(NOTIFICATION_ID, notif);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // getIdentifier returns 0 when the framework has no view id named right_icon, and
                // then nothing is hidden; otherwise that view is set to GONE in each layout the
                // built notification carries.
                int smallIconViewId = mContext.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());

                if (smallIconViewId != 0) {

                    if (notif.contentView != null)
                        notif.contentView.setViewVisibility(smallIconViewId, View.GONE);

                    if (notif.headsUpContentView != null)
                        notif.headsUpContentView.setViewVisibility(smallIconViewId, View.GONE);

                    if (notif.bigContentView != null)
                        notif.bigContentView.setViewVisibility(smallIconViewId, View.GONE);
                }
            }
        } catch (Exception e) {
            // Any failure while building or posting is only logged at debug level; String.valueOf
            // turns a null exception message into the text null.
            Log.d(Constants.VNG_LOGTAG, String.valueOf(e.getMessage()));
        }
    }

}
