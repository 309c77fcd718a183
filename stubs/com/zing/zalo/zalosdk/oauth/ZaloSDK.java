// Stand-in for the Zalo SDK (sign-in service, not rebuilt): authenticate signs in one stand-in
// account on the main thread with a fresh OAuth code; a test may set nextError to make the next
// sign-in fail with that code instead. Sign-out forgets the account; getProfile answers the
// signed-in account's profile.
package com.zing.zalo.zalosdk.oauth;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.zing.zalo.devicetrackingsdk.AppUserDataCallback;
import com.zing.zalo.zalosdk.core.exception.InitializedException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public enum ZaloSDK {
    Instance;

    /** The stand-in account. */
    public static final long STAND_IN_UID = 1000000001L;
    public static final String STAND_IN_NAME = "Zalo Stand-in";
    /** A code other than 0 makes the next authenticate fail with it. */
    public static int nextError = 0;

    Application application;
    private String oauthCode;

    /** The code the stand-in account holds now (null when signed out): what Zalo's OAuth host accepts. */
    public String currentOAuthCode() {
        return oauthCode;
    }

    public String getVersion() {
        return "stand-in";
    }

    /** The app's user data submitted to device tracking, each as "userId loginChannel". */
    public final List<String> appUserData = new ArrayList<String>();

    /** Keeps the submitted user data and answers 0 (accepted) on the main thread. */
    public void submitAppUserData(String userId, String loginChannel, String phone, String extra,
                                  final AppUserDataCallback callback) {
        appUserData.add(userId + " " + loginChannel);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(0, "");
            }
        });
    }

    public void authenticate(Activity activity, LoginVia via, final OAuthCompleteListener listener) {
        authenticate(activity, listener);
    }

    public void authenticate(Activity activity, final OAuthCompleteListener listener) {
        final int error = nextError;
        nextError = 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != 0) {
                    listener.onAuthenError(error, "stand-in sign-in error " + error);
                } else {
                    oauthCode = UUID.randomUUID().toString().replace("-", "");
                    listener.onGetOAuthComplete(STAND_IN_UID, oauthCode, "app");
                }
            }
        });
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void unauthenticate() throws InitializedException {
        if (application == null) {
            throw new InitializedException("ZaloSDKApplication.wrap was not called");
        }
        oauthCode = null;
    }

    /** The signed-in stand-in account's profile, with the fields asked for; error -1 when signed out. */
    public void getProfile(Activity activity, final ZaloOpenAPICallback callback, final String[] fields) {
        final JSONObject profile = new JSONObject();
        try {
            if (oauthCode == null) {
                profile.put("error", -1).put("message", "not signed in");
            } else {
                JSONObject account = new JSONObject().put("id", String.valueOf(STAND_IN_UID)).put("name", STAND_IN_NAME)
                        .put("gender", "").put("birthday", "").put("picture", new JSONObject());
                for (String field : fields) {
                    profile.put(field, account.opt(field));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(profile);
            }
        });
    }

    public String getZaloDisplayname() {
        return oauthCode == null ? "" : STAND_IN_NAME;
    }
}
