// Stand-in for the NetEase push client's receiver base: a message broadcast to the app (a local
// alarm that fired) is shown as a notification that opens the given activity, or the launch
// activity, with the message. While the app is in front it is shown only when the subclass
// forces it. Sound and vibration follow PushManager; with repeat protection the same message
// replaces its earlier notification instead of adding one.
package com.netease.pushclient;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.netease.push.utils.NotifyMessage;

public abstract class PushClientReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.netease.pushclient.action.MESSAGE";
    public static final String EXTRA_ACTIVITY = "ngpush_activity";
    private static final String CHANNEL = "ngpush";
    private static int nextId = 1;

    private boolean forceShowMsgOnFront;
    private String activityName;

    public abstract void onGetNewDevId(Context context, String newDevId);

    @Override
    public void onReceive(Context context, Intent intent) {
        NotifyMessage message = NotifyMessage.getFrom(intent);
        if (ACTION_MESSAGE.equals(intent.getAction()) && message != null) {
            activityName = intent.getStringExtra(EXTRA_ACTIVITY);
            onReceiveNotifyMessage(context, message);
        }
    }

    public void setForceShowMsgOnFront(boolean force) {
        forceShowMsgOnFront = force;
    }

    public void onReceiveNotifyMessage(Context context, NotifyMessage message) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(process);
        if (!forceShowMsgOnFront && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            return;
        }
        Intent open = TextUtils.isEmpty(activityName) ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, activityName);
        message.writeTo(open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        int id = PushManager.repeatProtect ? (message.getTitle() + "\n" + message.getMsg()).hashCode() : nextId++;
        int icon = context.getApplicationInfo().icon;
        manager.notify(id, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(message.getTitle())
                .setContentText(message.getMsg())
                .setAutoCancel(true)
                .setDefaults((PushManager.sound ? NotificationCompat.DEFAULT_SOUND : 0) | (PushManager.vibrate ? NotificationCompat.DEFAULT_VIBRATE : 0))
                .setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .build());
    }
}
