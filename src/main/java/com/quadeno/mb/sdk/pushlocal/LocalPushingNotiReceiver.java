/*
 * Shows a scheduled local push when its alarm fires, then schedules the same push again one day
 * later. onReceive rebuilds the LocalPushData from the byte array that SetAlarmNextNotify put
 * under the "data" extra. sendNotification builds a notification whose layout depends on the API
 * level, posts it under an id taken from a count kept through FileUtils, and stores the new count.
 * Rescheduling goes back through SetAlarmNextNotify.run, so the daily repeat continues only while
 * local pushes are enabled there.
 */
package com.quadeno.mb.sdk.pushlocal;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.android.m6.guestlogin.utils.FileUtils;
import com.android.m6.guestlogin.utils.ParcelableUtil;
import com.quadeno.mb.sdk.R;

public class LocalPushingNotiReceiver extends BroadcastReceiver {

    private Context mContext;
    private String NUMBER_NOTIFY = "Number_Notify";
    private String storedCount = "";
    /**
     * Starts at 1 and is replaced by the stored count plus one in sendNotification. On Android O
     * and later it also names the notification channel.
     */
    private int id = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        String packageName = mContext.getPackageName();
        PackageManager pm = mContext.getPackageManager();
        // The byte array is the marshalled LocalPushData written by SetAlarmNextNotify.run.
        byte[] rawData = intent.getExtras().getByteArray("data");
        Parcel parcel = ParcelableUtil.unmarshall(rawData);
        LocalPushData data = null;
        if(parcel!=null) {
            data = new LocalPushData(parcel);
        }
        // Pushes with empty content are dropped here. Because rescheduling happens in
        // sendNotification, they also stop repeating.
        if(data != null && !TextUtils.isEmpty(data.getContent())) {
            sendLocalPushNoti(mContext, pm, data, packageName);
        }
    }

    private void sendLocalPushNoti(Context context, PackageManager pm, LocalPushData data, String packageName) {
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        sendNotification(context, intent, data);
    }
    private void sendNotification(Context context, Intent intent, LocalPushData data) {
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Request code 0 with no flags, so every local push notification shares one pending intent
        // to the launch activity.
        PendingIntent pending=PendingIntent.getActivity(context, 0, intent,0);


        // The large icon is attached only in the branch for API levels at or below JELLY_BEAN.
        Bitmap notificationLargeIconBitmap = null;
        // Use default application icon as large icon for notification.
        try {
            notificationLargeIconBitmap = ((BitmapDrawable) mContext.getApplicationInfo().loadIcon(mContext.getPackageManager())).getBitmap();
        } catch (Exception ex) {
            notificationLargeIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.mto_app_icon);
        }
        if (notificationLargeIconBitmap == null) {
            notificationLargeIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.mto_app_icon);
        }

        NotificationManager notificationManager =(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder;
        // There are three layouts. API 17 to 25 gets text and sound but no title. API 26 and up
        // needs a channel. Anything older gets a title, a large icon and expanded text.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.mto_app_icon) // notification icon
                    .setSound(alarmSound)
                    .setWhen(System.currentTimeMillis())
                    .setContentText(data.getContent());
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            int importance = NotificationManager.IMPORTANCE_LOW;
            // The channel id is the current id field, read before the stored count updates it
            // below. For example, with id still 1 the channel is "1".
            NotificationChannel mChannel = new NotificationChannel(
                    String.valueOf(id), context.getString(R.string.app_name), importance);
            // Configure the notification channel.
            mChannel.setDescription(data.getContent());
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            notificationManager.createNotificationChannel(mChannel);
			// setChannelId below replaces the "id_product" channel given here with the id-based
			// channel created above.
			mBuilder = new NotificationCompat.Builder(context, "id_product")
					.setSmallIcon(R.drawable.mto_app_icon)
					.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
					.setNumber(1)
					.setSound(alarmSound)
					.setColor(255)
					.setChannelId(String.valueOf(id))
                    .setContentText(data.getContent())
                    .setWhen(System.currentTimeMillis());
        }  else {
            mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.mto_app_icon)
                    .setLargeIcon(notificationLargeIconBitmap)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(data.getContent())
                    .setSound(alarmSound)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(data.getContent()));
        }
        mBuilder.setContentIntent(pending);
        // Sets the small icon for every branch, including those that already set it.
        mBuilder.setSmallIcon(R.drawable.mto_app_icon);
        Notification notif = mBuilder.build();

        // The notification id is the stored count plus one, e.g. stored "5" gives 6, so pushes
        // stack instead of replacing. A non-numeric stored value leaves id unchanged. After a
        // stored count above 1000 the id starts again at 1.
        storedCount = FileUtils.get(context, NUMBER_NOTIFY);
        try {
            if (Integer.valueOf(storedCount) > 1000) {
                id = 1;
            } else {
                id = Integer.valueOf(storedCount) + 1;
            }
        }catch (Exception e) {
            Log.w("NumberFormatException: ", e.getMessage());
        }
        // Saving the new id lets the next alarm continue the count, even in a new receiver
        // instance.
        FileUtils.set(context, String.valueOf(id), NUMBER_NOTIFY);
        notificationManager.notify(id, notif);

        data.setTimer(data.getTimer()+ AlarmManager.INTERVAL_DAY); // 86400000 milliseconds
        // The push is rescheduled with the same data id, so SetAlarmNextNotify replaces any alarm
        // still pending for it instead of adding another.
        SetAlarmNextNotify.getInstance().run(context,data,data.getTimer());
    }

    private Bitmap getDefaultAppIcon(Context context) {
        Bitmap ret = null;
        try {
            ret = ((BitmapDrawable)context.getApplicationInfo().loadIcon(
                    context.getPackageManager())).getBitmap();
        }
        catch (Exception ignored) {
        }
        // Icon can be null.
        if (ret == null) {
            ret = BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.mto_app_icon);
        }
        return ret;
    }
}
