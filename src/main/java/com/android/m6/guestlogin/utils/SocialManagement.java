/*
 * Fetches a social profile through either the Facebook SDK or the Zalo SDK and reports it to
 * listener callbacks, using one lazily created shared instance. The Zalo path reads cached JSON
 * stored under "ZL_VN" and validates its oauth code with an HTTP POST. A valid code leads to a
 * profile fetch; an invalid code or no cached data leads to a login activity. That activity
 * reports back through the static zalotaskcompleted. The Facebook path initializes the SDK and
 * logs in when the token is missing or expired. It then reads the current Profile, or waits for
 * one with a ProfileTracker. Failures use these codes: -1001 for parse or network errors, -1002
 * for a Facebook error, and -1003 for a cancelled login.
 */
package com.android.m6.guestlogin.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.m6.guestlogin.M6_ZaloLoginActivity;
import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.listener.IFBProfileCompleted;
import com.android.m6.guestlogin.listener.IZaloLoginListener;
import com.android.m6.guestlogin.listener.IZaloProfileCompleted;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.loopj.android.http.RequestParams;
import com.zing.zalo.zalosdk.oauth.ZaloOpenAPICallback;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;

import cz.msebera.android.httpclient.Header;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialManagement {
    private static SocialManagement instance = null;
    /**
     * Set by ForceZaloLogin just after it starts the login activity, and replaced on each forced
     * login.
     */
    public static IZaloLoginListener zalotaskcompleted = null;
    /**
     * The Facebook SDK delivers login results to a CallbackManager through its onActivityResult.
     * This static field is where an activity's result handler can reach the current one. Each
     * loginFB call replaces it.
     */
    public static CallbackManager fbsocialcallback = null;
    private ProfileTracker mProfileTracker;

    private SocialManagement(){

    }
    public static SocialManagement getInstance(){
        if(instance==null){
            instance = new SocialManagement();
        }
        return instance;
    }
    int retry = 0;

    public void GetZaloProfile(final Activity act, final IZaloProfileCompleted listener){
        // The check is true only when the key holds a non-null string. getString then throws
        // JSONException if "UserID" or "OauthCode" is absent, and the catch block turns that into
        // -1001.
        if (FileUtils.checkKeyExist(act, "ZL_VN")) {
            try {
                String zaloData = FileUtils.get(act, "ZL_VN");
                JSONObject localJson = new JSONObject(zaloData);
                String mUserID = localJson.getString("UserID");
                String oauthcode = localJson.getString("OauthCode");
                AuthenticateByZalo(act, oauthcode,listener);
            } catch (Exception e) {
                Log.d(Constants.VNG_LOG, e.getMessage());
                listener.onFailure(-1001,e.getMessage() );
            }
        } else {
            ForceZaloLogin(act,listener);
        }
    }
    public void processGerFBProfile(final IFBProfileCompleted listener){
        Profile profile = Profile.getCurrentProfile();
        if(profile != null){
            listener.onSuccess(profile);
        }else{
            // wait for the profile to be loaded
            mProfileTracker = new ProfileTracker() {
                @Override
                protected void onCurrentProfileChanged(
                        Profile oldProfile,
                        Profile currentProfile) {
                    // currentProfile is the new profile
                    stopTracking();
                    listener.onSuccess(currentProfile);

                }
            };

        }
    }
    public void loginFB(final Activity act, final IFBProfileCompleted listener){
        // The login result arrives later through the activity-result path, so registering the
        // callback right after starting the login still receives it.
        LoginManager.getInstance().logInWithReadPermissions(act, Arrays.asList("public_profile", "user_friends", "read_custom_friendlists", "email"));
        fbsocialcallback = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(fbsocialcallback, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                processGerFBProfile(listener);
            }

            @Override
            public void onError(FacebookException error) {
                listener.onFailure(-1002, error.getMessage());
            }

            @Override
            public void onCancel() {
                listener.onFailure(-1003, "User has cancelled");
            }
        });
    }
    public void GetFBProfile(final Activity act,final IFBProfileCompleted listener){
        FacebookSdk.sdkInitialize(act);
        // There are three cases. With no token, the method logs in. With an expired token, it logs
        // out first to drop the stale token and then logs in. With a valid token, it goes straight
        // to the profile.
        if (AccessToken.getCurrentAccessToken() == null) {
            loginFB(act,listener);
        } else if(AccessToken.getCurrentAccessToken().isExpired()){
            LoginManager.getInstance().logOut();
            loginFB(act,listener);

        }
        else{
            processGerFBProfile(listener);
        }
    }
    private void ForceZaloLogin(final Activity act, final IZaloProfileCompleted listener){
        Log.d(Constants.VNG_LOG, "ForceZaloLogin");
        Intent mIntent = new Intent(act, M6_ZaloLoginActivity.class);
        mIntent.putExtra("isLogin", true);
        act.startActivity(mIntent);
        // onComplete ignores its arguments and asks the SDK for the profile. onError parses
        // errorcode with Integer.parseInt, which throws NumberFormatException on non-numeric text.
        zalotaskcompleted = new IZaloLoginListener() {
            @Override
            public void onComplete(String mUserID, String session, String oauthcode,String socialID) {
                RequestZaloGetProfile(act,listener);
            }

            @Override
            public void onError(String errorcode, String mgs) {
                listener.onFailure(Integer.parseInt(errorcode), mgs);
            }
        };
    }
    private void RequestZaloGetProfile(Activity act, final IZaloProfileCompleted listener){
        String[] fields = {"id", "birthday", "gender", "picture", "name"};
        ZaloSDK.Instance.getProfile(act, new ZaloOpenAPICallback() {
            @Override
            public void onResult(JSONObject profile) {
                listener.onSuccess(profile);
            }
        }, fields);
    }
    private void AuthenticateByZalo(final Activity act, String oAuthCode,final IZaloProfileCompleted listener){
        Log.d(Constants.VNG_LOG,"Authenticate Oauthcode");
        String zaloappid = Constants.ZALO_APP_ID(act);
        RequestParams params = new RequestParams();
        params.put("app_id", "" + zaloappid);
        params.put("code",oAuthCode);

        // Posts app_id and the cached code. An "error" value of "0" means the code is valid and
        // the profile is fetched; any other value forces a new login. A reply without "error"
        // throws JSONException and is reported as -1001.
        M6_HTTPModel.doPost("https://oauth.zaloapp.com/v2/mobile/validate_oauth_code",params ,new M6_HTTPListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Log.d(Constants.VNG_LOG,"Authenticate Oauthcode => DONE");
                try {
                    JSONObject reply = new JSONObject(new String(response));
                    String error = reply.getString("error");

                    if(error.equalsIgnoreCase("0")){
                        RequestZaloGetProfile(act,listener);
                    }else{
                        ForceZaloLogin(act,listener);
                    }
                }catch (JSONException e){
                    listener.onFailure(-1001,e.getMessage());
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A network failure both shows a toast on act and reports -1001 with the
                // throwable's message.
                Toast.makeText(act, "Error Network. Please try it again!",
                        Toast.LENGTH_LONG).show();
                listener.onFailure(-1001,e.getMessage());
            }
        });
    }
}
