/*
 * Receives Firebase Cloud Messaging callbacks for the app. Each incoming message is packed into an
 * intent and handed to GTNotificationJobIntentService, so the display work runs in a background
 * job rather than in this callback. A refreshed registration token is saved locally under
 * Constants.FCM_ID and passed to AppsFlyer for uninstall tracking.
 */
package com.quadeno.mb.sdk.push.fcm;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.utils.FileUtils;
import com.android.m6.guestlogin.utils.Utilities;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.quadeno.mb.sdk.push.GTNotificationJobIntentService;

import cz.msebera.android.httpclient.Header;

public class GTFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "GTFirebaseMessaging";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // getData() gives an empty map for notification-only messages, so the log then shows {}.
        Log.d(TAG, "onMessageReceived() called with: remoteMessage = [" + remoteMessage.getData().toString() + "]");
        // The component is set explicitly so the job intent targets GTNotificationJobIntentService
        // inside this package.
        ComponentName comp = new ComponentName(getApplication().getPackageName(), GTNotificationJobIntentService.class.getName());
        Intent jobIntent = new Intent();
        jobIntent.setComponent(comp);
        // RemoteMessage is Parcelable, so the whole message travels as one extra under the key
        // that the job service reads back.
        jobIntent.putExtra(Constants.FCM_REMOTE_MSG, remoteMessage);
        GTNotificationJobIntentService.enqueueWork(getApplicationContext(), jobIntent);
    }


    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d("xxx", "Device_Token updated");
        // Saves the token under the key Constants.FCM_ID; FileUtils.set takes the value before the
        // key, as it does elsewhere in this code.
        FileUtils.set(getApplicationContext(), token, Constants.FCM_ID);
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
    }


    private void sendRegistrationToServer(final String deviceToken) {
        RequestParams params = new RequestParams();
        params.put("do", "DeviceToken.push");
        params.put("os", "android");
        params.put("package_name", getApplicationContext().getPackageName());
        params.put("devicetoken", deviceToken);
        params.put("lang", Utilities.getcurrentLang());
        Log.d(TAG, "DeviceToken: sending");
        SyncHttpClient client = new SyncHttpClient(true, 80, 443);
        client.setTimeout(15000);
        client.post(Constants.getURL(getApplicationContext()), params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d(TAG, "sendDeviceToken: failure. " + (throwable != null? throwable.getMessage(): "NULL"));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d(TAG, "sendDeviceToken: success. " + responseString);
            }

        });

    }
}
