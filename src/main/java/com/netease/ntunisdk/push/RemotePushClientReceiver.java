/*
 * Receives push client events: it logs each newly assigned device id, and for each notification
 * message sets the force-show-on-front flag before handing the message to the base class.
 */
package com.netease.ntunisdk.push;

import android.content.Context;
import android.util.Log;

import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushClientReceiver;

public class RemotePushClientReceiver extends PushClientReceiver {

    public static final String TAG = "NGPush_" + RemotePushClientReceiver.class.getSimpleName();

    @Override
    public void onGetNewDevId(Context context, String newDevId) {
        Log.d(TAG, "onGetNewDevId");
        Log.d(TAG, "regId:" + newDevId);

    }

    @Override
    public void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage) {
        Log.d(TAG, "onReceiveNotifyMessage");
        Log.d(TAG, "notifyMessage:" + notifyMessage);

        // Set before the super call so that the base handling of this message already sees the
        // flag.
        setForceShowMsgOnFront(true);
        super.onReceiveNotifyMessage(context, notifyMessage);
    }
}
