/*
 * Runs a shared login screen for Google, Facebook, Zalo, Zing ID and guest accounts, and concrete
 * subclasses start each flow through the protected methods. Most channels first check FileUtils
 * for a stored channel key. If the key is there, the channel goes through M6_LoginVerification,
 * and otherwise it goes through M6_LoginRequest. When Constants.EXT_INFO holds a value, a
 * user-info screen is shown next. The flow then ends in onSucessful, which records the login,
 * posts tracking, asks the server whether to show a promotion, notifies every M6_LoginManager
 * observer and finishes the activity. Failures either show a MessageDialog or go to
 * logincallbackfail. onCreate must run first, because it builds the Facebook callback manager and
 * the Google client that later calls rely on.
 */
package vn.com.quadeno.corelogin.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.m6.guestlogin.M6_LoginManager;
import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.GlobalData;
import com.android.m6.guestlogin.helper.MessageDialog;
import com.android.m6.guestlogin.listener.IFBLoginListener;
import com.android.m6.guestlogin.listener.IFGGLoginListener;
import com.android.m6.guestlogin.listener.IForceRGAListener;
import com.android.m6.guestlogin.listener.IGuestLoginListener;
import com.android.m6.guestlogin.listener.IZaloLoginListener;
import com.android.m6.guestlogin.listener.IZingIDListener;
import com.android.m6.guestlogin.listener.M6_CancelListener;
import com.android.m6.guestlogin.listener.M6_ForgetPasswordListner;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.listener.M6_MappingListener;
import com.android.m6.guestlogin.listener.M6_PromotionListener;
import com.android.m6.guestlogin.listener.M6_RecoverListener;
import com.android.m6.guestlogin.listener.M6_UpdateInfoListener;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.model.M6_Installation;
import com.android.m6.guestlogin.ui.GrossPromotion;
import com.android.m6.guestlogin.ui.UserInfo_Component;
import com.android.m6.guestlogin.utils.DialogManager;
import com.android.m6.guestlogin.utils.FileUtils;
import com.android.m6.guestlogin.utils.LogIUtils;
import com.android.m6.guestlogin.utils.Utilities;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.loopj.android.http.RequestParams;
import com.quadeno.mb.sdk.R;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Stack;

import org.json.JSONObject;

import vn.com.quadeno.mto.sdk.MTO_MainLoginActivity;

/**
 * Subclasses extend this activity and call its protected flows from their own screens. Each live
 * instance sits in a static stack so that other code can find the activity on top.
 */
public abstract class BaseSeaLogin
extends FragmentActivity {
    /**
     * Google sign-in options. They are rebuilt in every onCreate, so the newest instance's
     * settings win.
     */
    private static GoogleSignInOptions gso;
    /**
     * Google API client shared by all instances. Each onCreate replaces it, and
     * processGoogleSignIn uses whichever instance built it last.
     */
    private static GoogleApiClient mGoogleApiClient;
    /**
     * Instances are pushed in onCreate and removed in onDestroy, so the top of the stack is the
     * most recently created activity that is still alive.
     */
    private static Stack<BaseSeaLogin> mZActivitiesStack;
    /**
     * Non-null only while a promotion page is shown after login. Its onCancel delivers the
     * deferred success to the observers, sets this field back to null and finishes the activity.
     */
    public static M6_PromotionListener promotionListener;
    /**
     * Receives Facebook results forwarded from onActivityResult. processFBLogin replaces it before
     * registering a new callback, so the registered callback and the forwarding target stay the
     * same object.
     */
    private CallbackManager callbackManager;
    /**
     * Set to Constants.UPDATEINFO_SCREEN whenever the user-info screen is shown, so subclasses can
     * tell which screen is active.
     */
    protected int currentScreen;
    boolean flag;
    /**
     * Set by processGoogleSignIn. When true, closing a Google error dialog reports the failure to
     * observers and finishes the activity. When false, the dialog just closes and the user can try
     * again.
     */
    private boolean gg_autoLogin;

    static {
        // These run once per process, so the stack exists before any instance's onCreate
        // synchronizes on it.
        promotionListener = null;
        mZActivitiesStack = new Stack<>();
    }

    /**
     * Both flags start false, so Google error dialogs do not finish the activity until
     * processGoogleSignIn says otherwise.
     */
    public BaseSeaLogin() {
        this.flag = false;
        this.gg_autoLogin = false;
    }

    /**
     * Ends a Google login. It saves "GG_VN" with the user ID as the last support record, saves the
     * channel JSON, and then hands off to onSucessful with an empty expiry and the Google user ID
     * in the last slot.
     */
    private void GoogleLoginCompletely(String uID, String SessionID, String AccountName, String idToken, String auth, String googleUserID) {
        this.storeLastestSupport(this, "GG_VN", uID);
        this.storeGGChannelLogin(uID, SessionID, "GG_VN", AccountName, idToken, auth);
        this.onSucessful(uID, AccountName, SessionID, "GG_VN", idToken, "", auth, googleUserID);
    }

    /**
     * Appends an underscore to the channel, so "GG_VN" removes the "GG_VN_" entry that
     * storeGGChannelLogin writes.
     */
    private void cleanChannelLogin(String key) {
        FileUtils.remove(this, key + "_");
    }

    /**
     * Returns the top of the live-instance stack, or falls back to GlobalData's owner activity
     * when no instance is alive.
     */
    public static Activity getCurrentActivity() {
        synchronized (mZActivitiesStack) {
            return mZActivitiesStack == null ? GlobalData.getOwnerActivity() : (mZActivitiesStack.size() == 0 ? GlobalData.getOwnerActivity() : mZActivitiesStack.peek());
        }
    }

    /**
     * If a "GG_VN" key is stored, the backend verifies the existing Google login. Otherwise a new
     * login is requested with the Google user ID and ID token. Both listeners behave the same way,
     * and any exception thrown while starting either call is swallowed without a message.
     */
    private void handleDetailGoogleSignIn(final String auth, final String idToken, final String googleUserID, final String userName) {
        try {
            if (FileUtils.checkKeyExist(this, "GG_VN")) {
                M6_LoginVerification.VerfifyGoogleLogin(this, new IFGGLoginListener(){

                    @Override
                    public void onError(String mgs, String errorcode) {
                        // Logs the failure, then drops the stored Google channel data before
                        // showing the error.
                        LogIUtils.sendLogLoginFail("GG_VN", BaseSeaLogin.this, errorcode, mgs, "");
                        BaseSeaLogin.this.cleanChannelLogin("GG_VN");
                        MessageDialog dialog = new MessageDialog(BaseSeaLogin.this, false, false, new M6_CancelListener(){

                            @Override
                            public void onCancel() {
                                // Only an automatic or direct login reports the failure and
                                // closes. A user-started attempt leaves the activity open.
                                if (BaseSeaLogin.this.gg_autoLogin) {
                                    BaseSeaLogin.this.logincallbackfail(-1001, mgs);
                                    BaseSeaLogin.this.finish();
                                }
                            }
                        });
                        // The error code and message are joined with no separator, so "-1" and
                        // "Failed" display as "-1Failed".
                        dialog.setText(errorcode + mgs);
                        dialog.show();
                    }

                    @RequiresApi(api = 16)
                    @Override
                    public void onSuccess(final String uID, final String SessionID) {
                        DialogManager.closeProcessDialog();
                        // A non-empty EXT_INFO value adds the user-info screen. Completing and
                        // cancelling it both continue the same way, so the screen never blocks the
                        // login.
                        String bypass = FileUtils.get(BaseSeaLogin.this, Constants.EXT_INFO);
                        if (!TextUtils.isEmpty(bypass)) {
                            UserInfo_Component updateinfo = new UserInfo_Component(BaseSeaLogin.this);
                            BaseSeaLogin.this.currentScreen = Constants.UPDATEINFO_SCREEN;
                            updateinfo.createUI(BaseSeaLogin.this, "GG_VN", new M6_UpdateInfoListener(){

                                @Override
                                public void onComplete(View view) {
                                    BaseSeaLogin.this.GoogleLoginCompletely(uID, SessionID, userName, idToken, auth, googleUserID);
                                }

                                @Override
                                public void onCancel(View view) {
                                    BaseSeaLogin.this.GoogleLoginCompletely(uID, SessionID, userName, idToken, auth, googleUserID);
                                }
                            });
                        } else {
                            BaseSeaLogin.this.GoogleLoginCompletely(uID, SessionID, userName, idToken, auth, googleUserID);
                        }
                    }
                });
            } else {
                // No stored Google key, so this path asks the backend to create or link a login
                // from the Google user ID and ID token.
                M6_LoginRequest.requestGoogleLogin(this, googleUserID, idToken, new IFGGLoginListener(){

                    @Override
                    public void onError(String mgs, String errorcode) {
                        LogIUtils.sendLogLoginFail("GG_VN", BaseSeaLogin.this, errorcode, mgs, "");
                        BaseSeaLogin.this.cleanChannelLogin("GG_VN");
                        MessageDialog dialog = new MessageDialog(BaseSeaLogin.this, false, false, new M6_CancelListener(){

                            @Override
                            public void onCancel() {
                                if (BaseSeaLogin.this.gg_autoLogin) {
                                    BaseSeaLogin.this.logincallbackfail(-1001, mgs);
                                    BaseSeaLogin.this.finish();
                                }
                            }
                        });
                        dialog.setText(errorcode + mgs);
                        dialog.show();
                    }

                    @RequiresApi(api = 16)
                    @Override
                    public void onSuccess(final String uID, final String SessionID) {
                        DialogManager.closeProcessDialog();
                        String bypass = FileUtils.get(BaseSeaLogin.this, Constants.EXT_INFO);
                        if (!TextUtils.isEmpty(bypass)) {
                            UserInfo_Component updateinfo = new UserInfo_Component(BaseSeaLogin.this);
                            BaseSeaLogin.this.currentScreen = Constants.UPDATEINFO_SCREEN;
                            updateinfo.createUI(BaseSeaLogin.this, "GG_VN", new M6_UpdateInfoListener(){

                                @Override
                                public void onComplete(View view) {
                                    BaseSeaLogin.this.GoogleLoginCompletely(uID, SessionID, userName, idToken, auth, googleUserID);
                                }

                                @Override
                                public void onCancel(View view) {
                                    BaseSeaLogin.this.GoogleLoginCompletely(uID, SessionID, userName, idToken, auth, googleUserID);
                                }
                            });
                        } else {
                            BaseSeaLogin.this.GoogleLoginCompletely(uID, SessionID, userName, idToken, auth, googleUserID);
                        }
                    }
                });
            }
        }
        catch (Exception exception) {
            // empty catch block
        }
    }

    /**
     * Unpacks the Google result. The server auth code becomes auth, the account ID becomes
     * googleUserID and the display name becomes userName. The email is read but not passed on.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(Constants.VNG_LOGTAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            String mFullName = acct.getDisplayName();
            String mEmail = acct.getEmail();
            String userId = acct.getId();
            String idToken = acct.getIdToken();
            String ServerAuthCode = acct.getServerAuthCode();
            String country_login = FileUtils.get(this.getApplicationContext(), Constants.COUNTRY_LOGIN);
            this.handleDetailGoogleSignIn(ServerAuthCode, idToken, userId, mFullName);
        } else if (result.getStatus().getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
            MessageDialog dialog = new MessageDialog(this, false, false, new M6_CancelListener(){

                @Override
                public void onCancel() {
                    if (BaseSeaLogin.this.gg_autoLogin) {
                        BaseSeaLogin.this.logincallbackfail(-1001, "User cancels google login");
                        BaseSeaLogin.this.finish();
                    }
                }
            });
            dialog.setText("User cancels google login");
            dialog.show();
        } else {
            MessageDialog dialog = new MessageDialog(this, false, false, new M6_CancelListener(){

                @Override
                public void onCancel() {
                    if (BaseSeaLogin.this.gg_autoLogin) {
                        BaseSeaLogin.this.logincallbackfail(-1001, "GoogleSignInResult: " + result.getStatus());
                        BaseSeaLogin.this.finish();
                    }
                }
            });
            dialog.setText("GoogleSignInResult: " + result.getStatus());
            dialog.show();
        }
    }

    /**
     * Registers the Facebook callback on the current callbackManager. This must happen before
     * logInWithReadPermissions, because the result only arrives through
     * callbackManager.onActivityResult. The directlogin flag decides whether a cancel finishes the
     * activity.
     */
    private void initFBSDK(final boolean directlogin) {
        LoginManager.getInstance().registerCallback(this.callbackManager, new FacebookCallback<LoginResult>(){
            private ProfileTracker mProfileTracker;

            @Override
            public void onCancel() {
                // A user cancel closes progress. Only a direct login then reports -1001 and
                // finishes.
                DialogManager.closeProcessDialog();
                Log.d(Constants.VNG_LOG, "directlogin facebook = " + directlogin);
                if (directlogin) {
                    BaseSeaLogin.this.logincallbackfail(-1001, "User cancels facebook login");
                    BaseSeaLogin.this.finish();
                }
            }

            @Override
            public void onError(FacebookException exception) {
                DialogManager.closeProcessDialog();
                // Closing the error dialog logs out of Facebook, so the next attempt starts
                // without the session that failed.
                MessageDialog dialog = new MessageDialog(BaseSeaLogin.this, false, false, new M6_CancelListener(){

                    @Override
                    public void onCancel() {
                        LoginManager.getInstance().logOut();
                    }
                });
                dialog.setButtonMessage(BaseSeaLogin.this.getString(R.string.gttext_login_close));
                dialog.setText("Error FB :" + exception.getMessage());
                dialog.show();
            }

            @Override
            public void onSuccess(final LoginResult loginResult) {
                // The profile may not be loaded right after login. In that case a tracker waits
                // for the first profile change and then stops, so the Graph request runs once.
                if (Profile.getCurrentProfile() == null) {
                    this.mProfileTracker = new ProfileTracker(){

                        @Override
                        protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                            BaseSeaLogin.this.requestNewMeRequest(loginResult, directlogin, currentProfile.getName());
                            mProfileTracker.stopTracking();
                        }
                    };
                } else {
                    Profile profile = Profile.getCurrentProfile();
                    BaseSeaLogin.this.requestNewMeRequest(loginResult, directlogin, profile.getName());
                }
            }

        });
    }

    /**
     * Writes accType and userId into a private preferences file. The userName parameter actually
     * receives the user ID from GoogleLoginCompletely. The result is true unless an exception is
     * thrown, because commit's own boolean is not checked.
     */
    private boolean storeLastestSupport(Context activity, String loginType, String userName) {
        boolean flag = false;
        try {
            // commit writes synchronously, so the values are on disk before the login continues.
            SharedPreferences settings = activity.getSharedPreferences(".338273", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("accType", loginType);
            editor.putString("userId", userName);
            editor.commit();
            flag = true;
        }
        catch (Exception ex) {
            flag = false;
        }
        return flag;
    }

    /**
     * Saves the Google session as JSON under the channel plus an underscore, with isMapping fixed
     * at 1. ExpireTime holds the time of storage in whole seconds, for example 12345 ms becomes
     * 12. Any JSON or storage error is silently ignored.
     */
    private void storeGGChannelLogin(String uID, String SessionID, String channel, String userName, String idtoken, String auth) {
        try {
            JSONObject localJson = new JSONObject();
            localJson.put("UserID", uID);
            localJson.put("SessionID", SessionID);
            localJson.put("isMapping", 1);
            localJson.put("userName", userName);
            localJson.put("idToken", idtoken);
            localJson.put("auth", auth);
            localJson.put("ExpireTime", System.currentTimeMillis() / 1000);
            FileUtils.set(this, localJson.toString(), channel + "_");
        }
        catch (Exception e) {
            // empty catch block
        }
    }

    /**
     * Google results are matched by RC_SIGN_IN. Every result is also forwarded to the Facebook
     * callback manager, which ignores request codes it does not own.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            this.handleSignInResult(result);
        }
        this.callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (mZActivitiesStack) {
            if (mZActivitiesStack == null) {
                mZActivitiesStack = new Stack<>();
            }
            // Pushed under the stack's lock, because getCurrentActivity and onDestroy touch the
            // same stack.
            mZActivitiesStack.push(this);
        }
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        this.callbackManager = CallbackManager.Factory.create();
        // Callers of startActivityForResult see a cancel unless something later sets another
        // result.
        this.setResult(RESULT_CANCELED);
        try {
            AppEventsLogger.activateApp(this);
        }
        catch (Exception ex) {
            // empty catch block
        }
        this.setResult(RESULT_CANCELED);
        // The web application client ID is used for both the ID token and the server auth code, so
        // the backend can validate the token and exchange the code.
        String strClientIDforWebapplication = Constants.Client_Id_Web_App_Type(this.getApplicationContext());
        // Asks for the Drive app-data scope, an ID token, a server auth code and the email on top
        // of the default sign-in.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata")).requestIdToken(strClientIDforWebapplication).requestServerAuthCode(strClientIDforWebapplication).requestEmail().build();
        try {
            // enableAutoManage ties the client's connect and disconnect to this activity's
            // lifecycle. Connection failures are ignored, and building errors are only printed.
            mGoogleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener(){

                @Override
                public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                }

            }).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes only this instance, so activities below it in the stack stay reachable.
        super.onDestroy();
        synchronized (mZActivitiesStack) {
            mZActivitiesStack.remove(this);
        }
    }

    /**
     * Runs the common success path. It shows progress, saves the channel and user ID, stores a
     * shifted copy of the session, fires a tracking post, and then asks for a popup. Observers are
     * notified only inside that popup's callbacks, and the activity finishes there as well.
     */
    protected void onSucessful(String uID, String name, String SessionID, String channel, String token, String exprirytime, String auth, String googleID) {
        DialogManager.showProgress();
        Log.d(Constants.VNG_LOGTAG, "onSucessful");
        try {
            // Logging and storage failures are printed only. They never stop the login from being
            // delivered.
            LogIUtils.sendLog(uID, channel, this, false);
            LogIUtils.sendAFRegistration(this);
            FileUtils.storeLastestSocial(this, null, null, uID, channel);
            // Records the newest channel and the tracking user ID and type as plain values.
            FileUtils.set(this, channel, Constants.NEWEST_LOGIN_CHANNEL);
            FileUtils.set(this, uID, "MTO_TRACKING_UID");
            FileUtils.set(this, channel, "MTO_TRACKING_SOCIALTYPE");
        }
        catch (Exception e) {
            System.out.println("Error in sendlog: " + e.getMessage() + e.getCause());
            Log.d(Constants.VNG_LOGTAG, "" + e.getMessage());
        }
        // Each character of the session and user ID is raised by 256 before storing, so '7' (55)
        // is saved as char 311. Any reader must lower each one by 256 to get the value back.
        char[] ses = SessionID.toCharArray();
        for (int i = 0; i < ses.length; ++i) {
            ses[i] = (char)(ses[i] + 256);
        }
        char[] uid = uID.toCharArray();
        for (int i = 0; i < uid.length; ++i) {
            uid[i] = (char)(uid[i] + 256);
        }
        FileUtils.storeSes(this, new String(ses), new String(uid));
        // The tracking post is sent without waiting. Its result is only logged, and login
        // continues whatever it returns.
        RequestParams params = new RequestParams();
        params.put("do", "Tracking.submitTracking");
        params.put("firstInstallTime", M6_Installation.id(this));
        params.put("package", this.getApplicationInfo().packageName);
        params.put("userID", uID);
        M6_HTTPModel.doPost(Constants.getURL(this), params, new M6_HTTPListener(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Log.d(Constants.VNG_LOG, " Tracking.submitTracking success");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Log.d(Constants.VNG_LOG, " Tracking.submitTracking onFailure");
            }
        });
        // Tags later AppsFlyer events with this user ID.
        AppsFlyerLib.getInstance().setCustomerUserId(uID);
        // The country is read once here and handed to every observer below, whichever branch
        // delivers the success.
        final String countryCode = FileUtils.get(this.getApplicationContext(), Constants.COUNTRY_LOGIN);
        RequestParams params2 = new RequestParams();
        params2.put("do", "Popup.show");
        params2.put("os", "android");
        params2.put("lang", Utilities.getcurrentLang());
        params2.put("userID", uID);
        params2.put("package", this.getPackageName());
        // Asks with a timeout of 5 whether a popup should be shown. Every branch below closes the
        // progress dialog and finally delivers success.
        M6_HTTPModel.doPostWithTimeOut(5, Constants.getURL(this), params2, new M6_HTTPListener(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                DialogManager.closeProcessDialog();
                String mResponse = new String(response);
                try {
                    JSONObject localJson = new JSONObject(mResponse);
                    String isShow = localJson.getString("show");
                    final String url = localJson.getString("notify");
                    // Only the exact string "true" shows the promotion. Any other value, such as
                    // "True", notifies the observers at once.
                    if (isShow.equals("true")) {
                        // Success is held back until the promotion closes. This listener then
                        // notifies the observers, clears itself and finishes.
                        promotionListener = new M6_PromotionListener(){

                            @Override
                            public void onCancel() {
                                for (M6_LoginManager.OnLoginListener observer : M6_LoginManager.observers) {
                                    observer.onLoginSuccessful(uID, name, SessionID, channel, countryCode, token, exprirytime, auth, googleID);
                                }
                                promotionListener = null;
                                BaseSeaLogin.this.finish();
                            }
                        };
                        // If the promotion cannot be shown, the listener is called at once, so the
                        // login is still delivered.
                        try {
                            GrossPromotion.show(BaseSeaLogin.this, url, GlobalData.mIfWebviewListener);
                        }
                        catch (Exception ex) {
                            Log.e("ERROR IN SHOW PROMOTION", "" + ex.getMessage());
                            if (promotionListener != null) {
                                promotionListener.onCancel();
                            }
                        }
                    } else {
                        for (M6_LoginManager.OnLoginListener observer : M6_LoginManager.observers) {
                            observer.onLoginSuccessful(uID, name, SessionID, channel, countryCode, token, exprirytime, auth, googleID);
                        }
                        BaseSeaLogin.this.finish();
                    }
                }
                catch (Exception ex) {
                    for (M6_LoginManager.OnLoginListener observer : M6_LoginManager.observers) {
                        observer.onLoginSuccessful(uID, name, SessionID, channel, countryCode, token, exprirytime, auth, googleID);
                    }
                    BaseSeaLogin.this.finish();
                    FileUtils.storeSes(BaseSeaLogin.this, "false", "pmShow");
                }
            }

            // A failure or timeout of the popup request also reports success, because the login
            // has already been accepted and the popup is optional.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                DialogManager.closeProcessDialog();
                for (M6_LoginManager.OnLoginListener observer : M6_LoginManager.observers) {
                    observer.onLoginSuccessful(uID, name, SessionID, channel, countryCode, token, exprirytime, auth, googleID);
                }
                BaseSeaLogin.this.finish();
            }
        });
    }

    /**
     * Picks a Facebook path from the current token. With no token it logs out and starts a fresh
     * login. With a valid token it checks with the backend and then finishes through
     * HandleFBLogin. With an expired token it starts a fresh login. Any exception also falls back
     * to a fresh login.
     */
    protected void processFBLogin(final boolean isdirect) {
        if (Utilities.isNetworkAvailable(this)) {
            try {
                if (AccessToken.getCurrentAccessToken() == null) {
                    // Clears the old Facebook session and replaces the callback manager before
                    // initFBSDK registers on it, so results reach the new callback.
                    FacebookSdk.sdkInitialize(this);
                    LoginManager.getInstance().logOut();
                    this.callbackManager = CallbackManager.Factory.create();
                    this.initFBSDK(isdirect);
                    // The permissions asked for are public_profile, user_friends and email.
                    LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(new String[]{"public_profile", "user_friends", "email"}));
                } else {
                    // Progress stays on until a backend error or HandleFBLogin closes it.
                    DialogManager.showProgress();
                    if (!AccessToken.getCurrentAccessToken().isExpired()) {
                        // A stored "FB_VN" key means this device logged in before, so the backend
                        // verifies it using only the Facebook user ID.
                        if (FileUtils.checkKeyExist(this, "FB_VN")) {
                            System.out.println("FacebookResone: Success");
                            final String FBSocialID = AccessToken.getCurrentAccessToken().getUserId();
                            try {
                                M6_LoginVerification.VerfifyFBLogin(this, FBSocialID, new IFBLoginListener(){
                                    private ProfileTracker mProfileTracker;

                                    @Override
                                    public void onError(String mgs, String errorcode) {
                                        DialogManager.closeProcessDialog();
                                        LogIUtils.sendLogLoginFail("FB_VN", BaseSeaLogin.this, errorcode, mgs, "");
                                        BaseSeaLogin.showMessage(BaseSeaLogin.this, mgs, errorcode);
                                    }

                                    @RequiresApi(api = 16)
                                    @Override
                                    public void onSuccess(final String _userID, final String sessionID, final String _FBSocialID) {
                                        // Same wait-for-profile approach as initFBSDK. The tracker
                                        // stops after its first callback, so HandleFBLogin runs
                                        // once.
                                        if (Profile.getCurrentProfile() == null) {
                                            this.mProfileTracker = new ProfileTracker(){

                                                @RequiresApi(api = 16)
                                                @Override
                                                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                                                    BaseSeaLogin.this.HandleFBLogin(_userID, sessionID, _FBSocialID, currentProfile.getName());
                                                    mProfileTracker.stopTracking();
                                                }
                                            };
                                            return;
                                        } else {
                                            Profile profile = Profile.getCurrentProfile();
                                            BaseSeaLogin.this.HandleFBLogin(_userID, sessionID, _FBSocialID, profile.getName());
                                            return;
                                        }
                                    }

                                });
                            }
                            catch (Exception e) {
                                // If starting verification throws, the failure is logged with code
                                // -9002 and the exception message is shown.
                                DialogManager.closeProcessDialog();
                                LogIUtils.sendLogLoginFail("FB_VN", this, "-9002", e.getMessage(), "");
                                MessageDialog dialog = new MessageDialog(this, false, false, null);
                                dialog.setButtonMessage("OK");
                                dialog.setText(e.getMessage() + "");
                                dialog.show();
                            }
                        } else {
                            // With no stored key, a new backend login is requested using the
                            // Facebook user ID and the current token string.
                            final String FBSocialID = AccessToken.getCurrentAccessToken().getUserId();
                            M6_LoginRequest.requestFBLogin(this, FBSocialID, AccessToken.getCurrentAccessToken().getToken(), new IFBLoginListener(){
                                private ProfileTracker mProfileTracker;

                                @Override
                                public void onError(String mgs, String errorcode) {
                                    DialogManager.closeProcessDialog();
                                    LogIUtils.sendLogLoginFail("FB_VN", BaseSeaLogin.this, errorcode, mgs, "");
                                    BaseSeaLogin.showMessage(BaseSeaLogin.this, mgs, errorcode);
                                }

                                @RequiresApi(api = 16)
                                @Override
                                public void onSuccess(final String _userID, final String sessionID, final String _FBSocialID) {
                                    if (Profile.getCurrentProfile() == null) {
                                        this.mProfileTracker = new ProfileTracker(){

                                            @RequiresApi(api = 16)
                                            @Override
                                            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                                                BaseSeaLogin.this.HandleFBLogin(_userID, sessionID, _FBSocialID, currentProfile.getName());
                                                mProfileTracker.stopTracking();
                                            }
                                        };
                                        return;
                                    } else {
                                        Profile profile = Profile.getCurrentProfile();
                                        BaseSeaLogin.this.HandleFBLogin(_userID, sessionID, _FBSocialID, profile.getName());
                                        return;
                                    }
                                }

                            });
                        }
                    } else {
                        // An expired token needs an interactive login. The existing callback
                        // manager is reused here.
                        this.initFBSDK(isdirect);
                        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(new String[]{"public_profile", "user_friends", "email"}));
                    }
                }
            }
            catch (Exception e) {
                // Any unexpected error falls back to an interactive login with a freshly
                // registered callback.
                DialogManager.closeProcessDialog();
                this.initFBSDK(isdirect);
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(new String[]{"public_profile", "user_friends", "email"}));
            }
        } else {
            // With no network, only a dialog is shown and nothing is reported to observers.
            DialogManager.closeProcessDialog();
            MessageDialog dialog = new MessageDialog(this, false, false, null);
            dialog.setButtonMessage(this.getString(R.string.gttext_login_close));
            dialog.setText(this.getString(R.string.mto_payment_network_poor));
            dialog.show();
        }
    }

    @RequiresApi(api = 16)
    private void HandleFBLogin(String _userID, String sessionID, String FBSocialID, String ProfileName) {
        String accessToken = AccessToken.getCurrentAccessToken().getToken();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH.mm");
        String accessTokenExpirationTime = formatter.format(AccessToken.getCurrentAccessToken().getExpires());
        DialogManager.closeProcessDialog();
        this.showUpdateUserInfo(this, _userID, ProfileName, sessionID, accessToken, FBSocialID, accessTokenExpirationTime, "", "FB_VN");
    }

    /**
     * Confirms the new token with a Graph "me" request before talking to the backend. On a Graph
     * error, closing the dialog retries processFBLogin with the same direct flag.
     */
    private void requestNewMeRequest(final LoginResult loginresult, final boolean isdirect, final String profileName) {
        GraphRequest request = GraphRequest.newMeRequest(loginresult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback(){

            @Override
            public void onCompleted(JSONObject me, GraphResponse response) {
                if (response.getError() != null) {
                    DialogManager.closeProcessDialog();
                    MessageDialog dialog = new MessageDialog(BaseSeaLogin.this, false, false, new M6_CancelListener(){

                        @Override
                        public void onCancel() {
                            BaseSeaLogin.this.processFBLogin(isdirect);
                        }
                    });
                    dialog.setButtonMessage(BaseSeaLogin.this.getString(R.string.gttext_login_close));
                    dialog.setText(BaseSeaLogin.this.getString(R.string.mto_login_with_facebook_failed, response.getError() + ""));
                    dialog.show();
                } else {
                    final String FBSocialID = loginresult.getAccessToken().getUserId();
                    // On success both branches pass the Facebook ID taken from the token, not the
                    // one returned by the backend.
                    if (FileUtils.checkKeyExist(BaseSeaLogin.this, "FB_VN")) {
                        try {
                            M6_LoginVerification.VerfifyFBLogin(BaseSeaLogin.this, FBSocialID, new IFBLoginListener(){

                                @Override
                                public void onError(String mgs, String errorcode) {
                                    DialogManager.closeProcessDialog();
                                    BaseSeaLogin.showMessage(BaseSeaLogin.this, mgs, errorcode);
                                }

                                @RequiresApi(api = 16)
                                @Override
                                public void onSuccess(String _userID, String sessionID, String _FBSocialID) {
                                    BaseSeaLogin.this.HandleFBLogin(_userID, sessionID, FBSocialID, profileName);
                                }

                            });
                        }
                        catch (Exception e) {
                            // A verification start failure is shown with code -9002. Unlike
                            // processFBLogin, it is not logged.
                            DialogManager.closeProcessDialog();
                            BaseSeaLogin.showMessage(BaseSeaLogin.this, e.getMessage(), "-9002");
                        }
                    } else {
                        try {
                            M6_LoginRequest.requestFBLogin(BaseSeaLogin.this, FBSocialID, AccessToken.getCurrentAccessToken().getToken(), new IFBLoginListener(){

                                @Override
                                public void onError(String mgs, String errorcode) {
                                    DialogManager.closeProcessDialog();
                                    BaseSeaLogin.showMessage(BaseSeaLogin.this, mgs, errorcode);
                                }

                                @RequiresApi(api = 16)
                                @Override
                                public void onSuccess(String _userID, String sessionID, String _FBSocialID) {
                                    BaseSeaLogin.this.HandleFBLogin(_userID, sessionID, FBSocialID, profileName);
                                }

                            });
                        }
                        catch (Exception e) {
                            DialogManager.closeProcessDialog();
                            MessageDialog dialog = new MessageDialog(BaseSeaLogin.this, false, false, null);
                            dialog.setButtonMessage(BaseSeaLogin.this.getString(R.string.gttext_login_close));
                            dialog.setText(BaseSeaLogin.this.getString(R.string.mto_login_with_facebook_failed, e.getMessage() + ""));
                            dialog.show();
                        }
                    }
                }
            }

        });
        // The request runs in the background, and the callback fires later on its completion.
        request.executeAsync();
    }

    /**
     * The flag is stored first, so every dialog from this attempt knows whether to finish. The
     * attempt then requires Google Play services and a network. The sign-in result returns through
     * onActivityResult with RC_SIGN_IN.
     */
    protected void processGoogleSignIn(boolean isAutoOrDirect) {
        this.gg_autoLogin = isAutoOrDirect;
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            BaseSeaLogin.showMessage(this, "Google Play Services are not available.", "");
        } else if (Utilities.isNetworkAvailable(this)) {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            this.startActivityForResult(signInIntent, Constants.RC_SIGN_IN);
        } else {
            MessageDialog dialog = new MessageDialog(this, false, false, null);
            dialog.setButtonMessage("Cancel");
            dialog.setText(this.getString(R.string.mto_payment_network_poor));
            dialog.show();
        }
    }

    /**
     * Closes progress, opens the main login activity and finishes the activity passed in, so that
     * screen replaces it.
     */
    protected static void showLoginUI(Activity act) {
        DialogManager.closeProcessDialog();
        Intent intentauto = new Intent(act, MTO_MainLoginActivity.class);
        act.startActivity(intentauto);
        act.finish();
    }

    /**
     * The dialog is shown only if it is not already showing and the activity is not finishing. The
     * errorcode argument does not affect what is displayed.
     */
    protected static void showMessage(Activity ctx, String mgs, String errorcode) {
        if (ctx != null) {
            MessageDialog msgDialog = new MessageDialog(ctx, true, true, null);
            msgDialog.setText(mgs);
            if (!msgDialog.isShowing() && !ctx.isFinishing()) {
                msgDialog.show();
            }
        } else {
            Toast.makeText(ctx, mgs, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Closing this dialog sends the user back to the main login screen through showLoginUI.
     */
    protected static void showMessageForceLogin(final Activity ctx, String mgs, String title) {
        MessageDialog msgDialog = new MessageDialog(ctx, false, mgs, false, new M6_CancelListener(){

            @Override
            public void onCancel() {
                BaseSeaLogin.showLoginUI(ctx);
            }
        });
        msgDialog.show();
    }

    /**
     * A stored "GU_VN" key sends the guest to verification, which can force account protection.
     * Without it a new guest ID is requested. Only the verification path uses the listener.
     */
    protected void loginGuest(final Activity act, final String logintype, IForceRGAListener listener) {
        DialogManager.showProgress();
        if (FileUtils.checkKeyExist(act, "GU_VN")) {
            this.verifyuserIDGuest(act, logintype, listener);
        } else {
            this.requestnewuserIDGuestLogin(act, logintype);
        }
    }

    /**
     * Counts guest logins against a stored limit. For example, with a limit of 3 and a saved count
     * of 2, the count becomes 3. Because 3 >= 3 and hasprotected is "false", the view is hidden
     * and protection is forced. The count is never raised past the limit, and a first login starts
     * it at 1. Without a stored limit record, the login succeeds at once.
     */
    protected void HandleGuestLogin(View updateinforview, final Activity act, final String uID, final String SessionID, final String AccountName, final String hasprotected, IForceRGAListener listener) {
        DialogManager.showProgress();
        if (FileUtils.checkKeyExist(act, "4450544b2e42414e")) {
            DialogManager.closeProcessDialog();
            try {
                // The limit record is JSON whose "counter" field is a numeric string.
                JSONObject jSonRefer = new JSONObject(FileUtils.get(act, "4450544b2e42414e"));
                System.out.println("Get counter" + jSonRefer);
                int counter = Integer.parseInt(jSonRefer.getString("counter"));
                if (FileUtils.checkKeyExist(act, "counter")) {
                    int _counter_setting = Integer.parseInt(FileUtils.get(act, "counter"));
                    if (++_counter_setting <= counter) {
                        FileUtils.set(act, "" + _counter_setting, "counter");
                    }
                } else {
                    FileUtils.set(act, "1", "counter");
                }
                int counterincache = Integer.parseInt(FileUtils.get(act, "counter"));
                // Any hasprotected other than "false", ignoring case, goes to success even when
                // the limit is reached.
                if (counterincache >= counter && hasprotected.equalsIgnoreCase("false")) {
                    if (updateinforview != null) {
                        updateinforview.setVisibility(View.GONE);
                    }
                    listener.onForceProtectGuestAccount();
                } else {
                    this.onSucessful(uID, AccountName, SessionID, "GU_VN", "", "", "", "");
                }
            }
            catch (Exception e) {
                Log.e("HandleGuestLogin", e.toString());
            }
        } else {
            DialogManager.closeProcessDialog();
            this.onSucessful(uID, AccountName, SessionID, "GU_VN", "", "", "", "");
        }
    }

    /**
     * Requires a network. A stored "ZL_VN" key leads to verification, and otherwise a new Zalo
     * login is requested. A failed check reports to observers or shows a message, depending on
     * directtype.
     */
    protected void loginZalo(final Activity act, final String directtype) {
        if (Utilities.isNetworkAvailable(act)) {
            DialogManager.showProgress();
            if (FileUtils.checkKeyExist(act, "ZL_VN")) {
                Log.d(Constants.VNG_LOG, "VerifyZaloLogin");
                M6_LoginVerification.VerifyZaloLogin(act, new IZaloLoginListener(){

                    @Override
                    public void onError(String mgs, String errorcode) {
                        DialogManager.closeProcessDialog();
                        LogIUtils.sendLogLoginFail("ZL_VN", act, errorcode, mgs, "");
                        // When directtype equals this constant, the failure goes only to the
                        // observers, with the error code as the message, and the activity stays
                        // open.
                        if (directtype.equalsIgnoreCase(".e9eea81023fdc4553d10c6af1967831a")) {
                            BaseSeaLogin.this.logincallbackfail(-1001, errorcode);
                        } else {
                            BaseSeaLogin.showMessage(act, mgs, "");
                        }
                    }

                    @SuppressLint(value={"NewApi"})
                    @Override
                    public void onComplete(String uID, String SessionID, String Oauthcode, String socialID) {
                        DialogManager.closeProcessDialog();
                        // The Zalo SDK's display name becomes the username handed on with the
                        // login.
                        String username = ZaloSDK.Instance.getZaloDisplayname();
                        BaseSeaLogin.this.showUpdateUserInfo(act, uID, username, SessionID, Oauthcode, socialID, "", "", "ZL_VN");
                    }
                });
            } else {
                Log.d(Constants.VNG_LOG, "requestnewLoginZalo");
                this.requestnewLoginZalo(act, directtype);
            }
        } else {
            BaseSeaLogin.showMessage(act, act.getResources().getString(R.string.mto_networkisnotstable), "");
        }
    }

    @RequiresApi(api = 16)
    private void showUpdateUserInfo(final Activity activity, final String uID, final String username, final String SessionID, final String Oauthcode, final String socialID, final String accessTokenExpirationTime, final String GGAuthcode, final String loginType) {
        String bypass = FileUtils.get(activity, Constants.EXT_INFO);
        if (!TextUtils.isEmpty(bypass)) {
            UserInfo_Component updateinfo = new UserInfo_Component(activity);
            this.currentScreen = Constants.UPDATEINFO_SCREEN;
            updateinfo.createUI(activity, loginType, new M6_UpdateInfoListener(){

                @Override
                public void onComplete(View view) {
                    BaseSeaLogin.this.onSucessful(uID, username, SessionID, loginType, Oauthcode, accessTokenExpirationTime, GGAuthcode, socialID);
                }

                @Override
                public void onCancel(View view) {
                    BaseSeaLogin.this.onSucessful(uID, username, SessionID, loginType, Oauthcode, accessTokenExpirationTime, GGAuthcode, socialID);
                }
            });
        } else {
            this.onSucessful(uID, username, SessionID, loginType, Oauthcode, accessTokenExpirationTime, GGAuthcode, socialID);
        }
    }

    /**
     * A stored "ZM_VN" key sends the user to verification and ignores the typed credentials.
     * Otherwise the trimmed user name and password request a new Zing ID login.
     */
    protected void ZingLogin(final Activity act, String _userName, String _passWord, final String logintype) {
        if (FileUtils.checkKeyExist(act, "ZM_VN")) {
            this.verifyZing(act);
        } else {
            DialogManager.showProgress();
            M6_LoginRequest.requestZingID(act, _userName.toString().trim(), _passWord.toString().trim(), new IZingIDListener(){

                @Override
                public void onFailure(int errorcode, String mgs) {
                    DialogManager.closeProcessDialog();
                    LogIUtils.sendLogLoginFail("ZM_VN", act, errorcode + "", mgs, "");
                    MessageDialog dialog = new MessageDialog(act, false, false, new M6_CancelListener(){

                        @Override
                        public void onCancel() {
                            // Only this login type reports the failure and finishes when the
                            // dialog closes. Other types just close the dialog.
                            if (logintype.equals(".5759960096cfe00e32b0a2e61748605d")) {
                                BaseSeaLogin.this.logincallbackfail(-1001, mgs);
                                BaseSeaLogin.this.finish();
                            }
                        }
                    });
                    dialog.setText(mgs);
                    dialog.show();
                }

                @RequiresApi(api = 16)
                @Override
                public void onSuccess(String userID, String dob, String accname, String sessionID, String oauthCode, String socialID) {
                    DialogManager.closeProcessDialog();
                    BaseSeaLogin.this.showUpdateUserInfo(act, userID, accname, sessionID, oauthCode, socialID, "", "", "ZM_VN");
                }

            });
        }
    }

    /**
     * Uses this activity for the request and error messages, but passes act on to the update-info
     * screen.
     */
    protected void verifyZing(final Activity act) {
        DialogManager.showProgress();
        M6_LoginVerification.VerfifyZingID(this, new IZingIDListener(){

            @Override
            public void onFailure(int errorcode, String mgs) {
                DialogManager.closeProcessDialog();
                BaseSeaLogin.showMessage(BaseSeaLogin.this, mgs, errorcode + "");
            }

            @SuppressLint(value={"NewApi"})
            @Override
            public void onSuccess(String _userid, String _dob, String _accname, String _sessionid, String _authcode, String _socialID) {
                DialogManager.closeProcessDialog();
                BaseSeaLogin.this.showUpdateUserInfo(act, _userid, _accname, _sessionid, _authcode, _socialID, "", "", "ZM_VN");
            }
        });
    }

    /**
     * A verified guest may see the user-info screen and then goes through HandleGuestLogin. The
     * login-counter check happens there, so the listener can still be told to force protection.
     */
    protected void verifyuserIDGuest(final Activity act, final String logintype, final IForceRGAListener listener) {
        DialogManager.showProgress();
        M6_LoginVerification.VerifyGuestLogin(act, new IGuestLoginListener(){

            @Override
            public void onError(String mgs, String errorcode) {
                DialogManager.closeProcessDialog();
                LogIUtils.sendLogLoginFail("GU_VN", act, errorcode, mgs, "");
                // For this login type the failure goes only to the observers. Any other type shows
                // a message instead.
                if (logintype.equals(".bc9783a307f341dbb32a9f15e863b012")) {
                    BaseSeaLogin.this.logincallbackfail(-1001, mgs);
                } else {
                    BaseSeaLogin.showMessage(act, mgs, errorcode);
                }
            }

            @RequiresApi(api = 16)
            @Override
            public void onComplete(final String uID, final String SessionID, final String AccountName, final String hasprotected) {
                DialogManager.closeProcessDialog();
                String bypass = FileUtils.get(act, Constants.EXT_INFO);
                if (!TextUtils.isEmpty(bypass)) {
                    UserInfo_Component updateinfo = new UserInfo_Component(act);
                    BaseSeaLogin.this.currentScreen = Constants.UPDATEINFO_SCREEN;
                    updateinfo.createUI(act, "GU_VN", new M6_UpdateInfoListener(){

                        @Override
                        public void onComplete(View view) {
                            BaseSeaLogin.this.HandleGuestLogin(view, act, uID, SessionID, AccountName, hasprotected, listener);
                        }

                        @Override
                        public void onCancel(View view) {
                            BaseSeaLogin.this.HandleGuestLogin(view, act, uID, SessionID, AccountName, hasprotected, listener);
                        }
                    });
                } else {
                    BaseSeaLogin.this.HandleGuestLogin(null, act, uID, SessionID, AccountName, hasprotected, listener);
                }
            }
        });
    }

    /**
     * A new guest goes straight to the update-info gate. That skips HandleGuestLogin's counter,
     * and hasprotected is ignored.
     */
    private void requestnewuserIDGuestLogin(final Activity act, final String logintype) {
        DialogManager.showProgress();
        M6_LoginRequest.GuestLogin(act, new IGuestLoginListener(){

            @Override
            public void onError(String mgs, String errorcode) {
                DialogManager.closeProcessDialog();
                LogIUtils.sendLogLoginFail("GU_VN", act, errorcode, mgs, "");
                if (logintype.equals(".bc9783a307f341dbb32a9f15e863b012")) {
                    BaseSeaLogin.this.logincallbackfail(-1001, mgs);
                } else {
                    BaseSeaLogin.showMessage(act, mgs, errorcode);
                }
            }

            @RequiresApi(api = 16)
            @Override
            public void onComplete(String uID, String SessionID, String AccountName, String hasprotected) {
                DialogManager.closeProcessDialog();
                BaseSeaLogin.this.showUpdateUserInfo(act, uID, AccountName, SessionID, "", "", "", "", "GU_VN");
            }
        });
    }

    /**
     * Protects the guest account with the trimmed email and password. After a success dialog,
     * closing it marks the account protected and logs in, with the email passed in the auth slot.
     */
    protected void ProtectGuestAccount(final Activity act, final String _email, String _passWord) {
        DialogManager.showProgress();
        M6_LoginRequest.ProtectAccount(act, _email.toString().trim(), _passWord.toString().trim(), new M6_MappingListener(){

            @Override
            public void onResult(final String userID, final String accountName, final String email, final String sessionID) {
                DialogManager.closeProcessDialog();
                MessageDialog dialog = new MessageDialog(act, false, false, new M6_CancelListener(){

                    @Override
                    public void onCancel() {
                        FileUtils.set(act, "true", Constants.IS_PROTECTED);
                        BaseSeaLogin.this.onSucessful(userID, accountName, sessionID, "GU_VN", "", "", email, "");
                    }
                });
                dialog.setText(BaseSeaLogin.this.getResources().getString(R.string.mto_txtmsg_protectaccount, email));
                dialog.show();
            }

            @Override
            public void onError(String errorCode, String description) {
                DialogManager.closeProcessDialog();
                LogIUtils.sendLogLoginFail("GU_VN", act, errorCode + "", description, _email);
                BaseSeaLogin.showMessage(act, description, "");
            }

            // A cancel from the protect request only shows a message and leaves the user on this
            // screen.
            @Override
            public void onCancel(String userID, String sessionID) {
                DialogManager.closeProcessDialog();
                BaseSeaLogin.showMessage(act, BaseSeaLogin.this.getResources().getString(R.string.title_cancel_protect_account), "");
            }
        });
    }

    /**
     * Recovers a guest account with the trimmed email and password. On success it marks the
     * account protected and logs in, passing the email as auth and the session ID again in the
     * last slot.
     */
    protected void RecoverGuestLogin(final Activity act, final String _email, String _pass) {
        DialogManager.showProgress();
        M6_LoginRequest.RecoveryAccount(act, _email.toString().trim(), _pass.toString().trim(), new M6_RecoverListener(){

            @Override
            public void onError(String errorCode, String description) {
                DialogManager.closeProcessDialog();
                LogIUtils.sendLogLoginFail("GU_VN", act, errorCode + "", description, _email);
                BaseSeaLogin.showMessage(act, description, "");
            }

            @Override
            public void onResult(String userID, String accountName, String email, String sessionID) {
                DialogManager.closeProcessDialog();
                FileUtils.set(act, "true", Constants.IS_PROTECTED);
                BaseSeaLogin.this.onSucessful(userID, accountName, sessionID, "GU_VN", "", "", email, sessionID);
            }
        });
    }

    /**
     * Asks for a password reset. Success shows a message naming the trimmed email, and errors show
     * the server's description.
     */
    protected void forgotpass(final Activity act, final String _email) {
        DialogManager.showProgress();
        M6_LoginRequest.ForgetPassword(act, _email.toString().trim(), new M6_ForgetPasswordListner(){

            @Override
            public void onSuccess() {
                DialogManager.closeProcessDialog();
                BaseSeaLogin.showMessage(act, BaseSeaLogin.this.getResources().getString(R.string.mto_txtmsg_resetpassword, new Object[]{_email.toString().trim()}), "");
            }

            @Override
            public void onError(String errorCode, String description) {
                DialogManager.closeProcessDialog();
                BaseSeaLogin.showMessage(act, description, "");
            }
        });
    }

    /**
     * Requests a new Zalo login and sends the user to the update-info gate. On error the typelogin
     * value decides the response. One constant shows a dialog that returns to the main login
     * screen, another shows a plain message, and a third constant and all other values report to
     * observers and finish.
     */
    protected void requestnewLoginZalo(final Activity act, final String typelogin) {
        DialogManager.showProgress();
        M6_LoginRequest.ZaloLogin(act, new IZaloLoginListener(){

            @RequiresApi(api = 16)
            @Override
            public void onComplete(String uID, String SessionID, String Oauthcode, String socialID) {
                DialogManager.closeProcessDialog();
                String username = ZaloSDK.Instance.getZaloDisplayname();
                BaseSeaLogin.this.showUpdateUserInfo(act, uID, username, SessionID, Oauthcode, socialID, "", "", "ZL_VN");
            }

            @Override
            public void onError(String mgs, String errorcode) {
                Log.d(Constants.VNG_LOG, "ZaloLogin - onError: " + mgs + " - " + errorcode);
                DialogManager.closeProcessDialog();
                LogIUtils.sendLogLoginFail("ZL_VN", act, errorcode, mgs, "");
                switch (typelogin) {
                    case ".862fdca01d94776c00476baefaf3a1f1": {
                        BaseSeaLogin.showMessageForceLogin(act, BaseSeaLogin.this.getResources().getString(R.string.mto_mgs_cancel_zalo_login), "-1");
                        break;
                    }
                    case ".04ed7569ddfbd3a895da1c94228bc287": {
                        BaseSeaLogin.showMessage(act, mgs, errorcode);
                        break;
                    }
                    case ".e9eea81023fdc4553d10c6af1967831a": {
                        BaseSeaLogin.this.logincallbackfail(-1001, mgs);
                        BaseSeaLogin.this.finish();
                        break;
                    }
                    default: {
                        BaseSeaLogin.this.logincallbackfail(-1001, mgs);
                        BaseSeaLogin.this.finish();
                        break;
                    }
                }
            }
        });
    }

    /**
     * Calls onLoginFailed on each observer in M6_LoginManager.observers. The message is built as
     * "" + data, so a null message arrives as the text "null".
     */
    private void logincallbackfail(int errorcode, String data) {
        for (M6_LoginManager.OnLoginListener observer : M6_LoginManager.observers) {
            observer.onLoginFailed(errorcode, "" + data);
        }
    }

}
