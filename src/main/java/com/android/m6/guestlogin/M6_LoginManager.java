/*
 * Runs an SDK's login entry point and its Facebook helpers from a host Activity. init records the
 * activity, asks for runtime permissions on Android 6.0 and later, and then initSDK stores the app
 * version, reads the asset config, sets up push and AppsFlyer tracking, and calls the completion
 * listener. A login call leads CheckNotification to fetch a bootstrap through getBootstrap and
 * cache its notice and ban JSON. checkNotifyAtLocal then shows the notice and checkBan2 either
 * shows a ban dialog or starts the login screen chosen by the ELoginOption. Failures reach every
 * listener in the static observers list. The Facebook flows share sCallbackManager, so the host
 * must forward its results through onActivityResult.
 */
package com.android.m6.guestlogin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.EFBFriends;
import com.android.m6.guestlogin.helper.ELoginOption;
import com.android.m6.guestlogin.helper.GlobalData;
import com.android.m6.guestlogin.helper.MessageDialog;
import com.android.m6.guestlogin.listener.IFWebviewListener;
import com.android.m6.guestlogin.listener.IRequestPermisionListener;
import com.android.m6.guestlogin.listener.M6_CancelListener;
import com.android.m6.guestlogin.listener.M6_FBInviteTaskCompleted;
import com.android.m6.guestlogin.listener.M6_FBShareTaskCompleted;
import com.android.m6.guestlogin.listener.M6_FBTaskCompleted;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.listener.M6_InitializeCompletely;
import com.android.m6.guestlogin.listener.M6_TaskCompleted;
import com.android.m6.guestlogin.model.Item;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.ui.AbstractWebView;
import com.android.m6.guestlogin.utils.DialogManager;
import com.android.m6.guestlogin.utils.FileUtils;
import com.android.m6.guestlogin.utils.LogIUtils;
import com.android.m6.guestlogin.utils.SocialManagement;
import com.android.m6.guestlogin.utils.Utilities;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.loopj.android.http.RequestParams;
import com.quadeno.mb.sdk.R;
import com.quadeno.mb.sdk.pushlocal.JSONParser;
import com.quadeno.mb.sdk.pushlocal.LocalPushData;
import com.quadeno.mb.sdk.pushlocal.NotifyTimerConvert;
import com.quadeno.mb.sdk.pushlocal.SetAlarmNextNotify;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;

import cz.msebera.android.httpclient.Header;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.quadeno.corebusinesslogic.social.AbstractFeatures;
import vn.com.quadeno.corelogin.data.M6_AutoLoginHandle;
import vn.com.quadeno.corelogin.data.M6_DirectLogin;
import vn.com.quadeno.corelogin.data.M6_LoginConstants;
import vn.com.quadeno.drageventbutton.EventButton;
import vn.com.quadeno.entity.zingid.ZingIDModel;
import vn.com.quadeno.mto.sdk.MTO_MainLoginActivity;

public class M6_LoginManager extends BaseActivity {
    public static final int REQUEST_CODE_LOGIN = 1991;
    // Facebook variable
    public static CallbackManager sCallbackManager;
    /**
     * Only read in onActivityResult, which clears it once it has consumed a result, so each
     * manager stored here serves a single activity result.
     */
    public static CallbackManager callbackManagerphoto;
    // End facebook variable
    // Declare object here
    private static M6_LoginManager helper = null;
    /**
     * Replaced with a new object by every init call and returned to the caller. It is a separate
     * object from the lazily created getInstance singleton in helper, so instance state such as
     * lstbutton, zingIDModel and the friend paging fields is not shared between them.
     */
    private static M6_LoginManager mLoginManager;
    /**
     * Holds the game request dialog from the latest InviteFriendFB call; each call builds a new
     * dialog and registers it with a newly created sCallbackManager.
     */
    private static GameRequestDialog requestDialog;
    private static final String GU_c = "GU_c";
    /**
     * The value checkBan2 writes under the GU_c key when the cached ban data cannot be read as
     * JSON, just before it falls back to the main login screen.
     */
    private static final String GU_COUNTER_POLICY = "4";
    /**
     * Shared by every static and instance method here. init, initSDK and each login overload
     * overwrite it, and the bootstrap, dialog, intent and Logout cache steps use whatever activity
     * was stored last.
     */
    private static Activity act;
    /**
     * Built once at class load from the Zalo SDK version plus a fixed suffix; initSDK and the
     * login overloads only log it.
     */
    public static final String VERSION = ZaloSDK.Instance.getVersion() + "_1.4.0-IABOnly-K_181224";

    // Observer pattern
    public static ArrayList<OnLoginListener> observers = new ArrayList<>();

    /**
     * Callback set for login results. Within this class only onLoginFailed is invoked, through
     * logincallbackfail, and it goes to every registered observer in turn.
     */
    public interface OnLoginListener {
        void onLoginSuccessful(String userID, String name,
                               String sessionID, String channel, String countryCode, String token,
                               String expiryTime, String auth, String socialID);

        void onLoginCanceled();

        void onLoginFailed(int errorcode, String errormgs);
    }

    /**
     * Screen anchor codes for the position argument of VNGButtonShow, which passes the value
     * unchanged to EventButton.showButton.
     */
    public static final int TOP_LEFT = 1;
    public static final int TOP_CENTER = 2;
    public static final int TOP_RIGHT = 3;
    public static final int RIGHT_CENTER = 4;
    public static final int BUTTOM_RIGHT = 5;
    public static final int BUTTOM_CENTER = 6;
    public static final int BUTTON_LEFT = 7;
    public static final int LEFT_CENTER = 8;
    public static final int PRODUCTION_ENVIRONMENT = 1;

    /**
     * The listener goes into a static GlobalData field, so it applies no matter which instance
     * sets it, and the latest call replaces any earlier one.
     */
    public void setIFWebViewListener(IFWebviewListener mIFWebViewListener) {
        GlobalData.mIfWebviewListener = mIFWebViewListener;
    }

    /**
     * Lazily creates and then reuses the instance kept in helper. This instance is not the one
     * init returns.
     */
    public static M6_LoginManager getInstance() {
        if (helper == null) {
            helper = new M6_LoginManager();
        }

        return helper;
    }

    /**
     * observers is static, so registered listeners outlive any instance and every later failure
     * report reaches each one still in the list.
     */
    public void registerLoginListener(OnLoginListener p_observer) {
        // A listener of the same class, as registered by the same screen created again, takes the
        // place of the earlier one.
        for (int i = observers.size() - 1; i >= 0; i--) {
            // The loop walks from the end so that remove(i) only shifts entries already checked.
            // For example, in [A, B, A'] with a new A'' of the same class as A, index 2 is
            // removed, then index 0, and the list ends as [B, A''].
            if (observers.get(i).getClass() == p_observer.getClass()) observers.remove(i);
        }
        observers.add(p_observer);
    }

    // Log an AppsFlyer event when the app is opened through its own deep link scheme
    private static void SendAppLink(final Activity act) {
        try {

            // A plain launch has no data Uri. The exception that follows is caught below and only
            // logged, so in that case no deep link event is sent.
            Uri imported = act.getIntent().getData();
            // The event is sent only when the link's scheme equals the app's package name,
            // ignoring case.
            if (act.getApplicationContext().getPackageName().equalsIgnoreCase(imported.getScheme())) {
                Map<String, Object> eventValue = new HashMap<>();
                eventValue.put("deeplink_open", Constants.GAMEID(act));
                AppsFlyerLib.getInstance().trackEvent(act, "deeplink_open", eventValue);
                AppsFlyerLib.getInstance().startTracking(act.getApplication(), "deeplink_open");
                System.out.println("Sending AF log with deeplink_open event!");
            }
        } catch (Exception e) {
            Log.e(Constants.VNG_LOGTAG, "AF_DeepLink: " + e.getMessage());
        }
    }

    /**
     * Both permission outcomes, granted or cancelled, lead to initSDK, so initialisation always
     * goes ahead. On API 23 and above it may finish after this method returns, because the
     * permission prompt comes first, so the listener is the signal that setup is done. Below API
     * 23 initSDK runs before the return.
     */
    public static M6_LoginManager init(final Activity act, boolean show_permissionalert, final int environment, ArrayList<String> game_permission, M6_InitializeCompletely listener) {
        GlobalData.setActivityOwner(act);
        M6_LoginManager.act = act;
        // Reset data
        M6_LoginManager.mLoginManager = null;
        M6_LoginManager.mLoginManager = new M6_LoginManager();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ExecuteRequestRuntime(act, show_permissionalert, game_permission, new IRequestPermisionListener() {
                @Override
                public void onCompleted(boolean wasgranted) {
                    M6_LoginManager.initSDK(act, environment, listener);
                }

                @Override
                public void onCancel() {
                    M6_LoginManager.initSDK(act, environment, listener);
                }
            });
        } else {
            M6_LoginManager.initSDK(act, environment, listener);
        }
        return M6_LoginManager.mLoginManager;
    }

    /**
     * Same flow as the overload above, but it passes a null permission list to
     * ExecuteRequestRuntime.
     */
    public static M6_LoginManager init(final Activity act, boolean show_permissionalert, final int environment, M6_InitializeCompletely listener) {
        GlobalData.setActivityOwner(act);
        M6_LoginManager.act = act;
        // Reset data
        M6_LoginManager.mLoginManager = null;
        M6_LoginManager.mLoginManager = new M6_LoginManager();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ExecuteRequestRuntime(act, show_permissionalert, null, new IRequestPermisionListener() {
                @Override
                public void onCompleted(boolean wasgranted) {
                    M6_LoginManager.initSDK(act, environment, listener);
                }

                @Override
                public void onCancel() {
                    M6_LoginManager.initSDK(act, environment, listener);
                }
            });
        } else {
            M6_LoginManager.initSDK(act, environment, listener);
        }
        return M6_LoginManager.mLoginManager;
    }

    /**
     * Each stage has its own error handling, so a failure in version lookup, config parsing or
     * push setup is logged and the stages after it still run. The listener is called at the end
     * either way.
     */
    private static void initSDK(Activity act, int environment, M6_InitializeCompletely listener) {
        // Write Game Version Here ( save with given name )
        try {
            PackageManager manager = act.getPackageManager();
            PackageInfo info = manager.getPackageInfo(act.getPackageName(), 0);
            // Joins versionName and versionCode with a dot. For example, "2.3" and 45 give
            // "2.3.45", which getBootstrap later sends as sdk_version.
            String game_version = info.versionName + "." + info.versionCode;

            // Reset uid & socialtype
            FileUtils.set(act, null, "MTO_TRACKING_UID");
            FileUtils.set(act, null, "MTO_TRACKING_SOCIALTYPE");

            FileUtils.set(act, game_version, Constants.GAME_VERSION);
            SendAppLink(act);
            Log.d(Constants.VNG_LOGTAG, "SDK Version: " + VERSION + " <<===>> Appsflyer version: " + AppsFlyerLib.getInstance().getSdkVersion());
            Log.d(Constants.VNG_LOGTAG, "GAME VERSION: " + game_version + "\n SDK VERSION: " + VERSION);
        } catch (Exception e) {
            Log.e(Constants.VNG_LOGTAG, e.getMessage());
        }
        // De parse config file
        try {
            // The asset config is read before the login flow needs it. A missing file is only
            // logged, so init still completes and the later login calls find no game ID and stop.
            Utilities.parse(act, act.getAssets().open("VNGConfiguration.ref"));
        } catch (FileNotFoundException exFile) {
            Log.d(Constants.VNG_LOGTAG, "[VNGConfiguration.ref] file not found in [assets] folder.");
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        if (mLoginManager == null) {
            mLoginManager = new M6_LoginManager();
        }
        M6_LoginManager.act = act;
        String sender_id = LogIUtils.retrieveKey(act, "sender_id");
        Log.d(Constants.VNG_LOGTAG, "Sender_ID: " + sender_id);
        LogIUtils.sendDeviceToken(act);
        // A sender id that is null, empty or the literal text "null" counts as missing and leads
        // to a toast. In that case AppsFlyer gets no GCM project number.
        if (sender_id != null && !sender_id.equals("") && !sender_id.equals("null")) {
            try {
                AppsFlyerLib.getInstance().setGCMProjectNumber(sender_id);
            } catch (Exception e) {
                Log.e(Constants.VNG_LOG, "AF uninstall gcm setting error: " + e.getMessage());
            }
        } else {
            Toast.makeText(act, act.getResources().getString(R.string.missing_sender_id), Toast.LENGTH_SHORT).show();
        }

        AbstractWebView.isFirst = false;
        // Always send open app
        LogIUtils.sendLogOpenApp(act);
        LogIUtils.sendAFInstallation(act);

        // The listener is optional. When given, it is called last, after the open-app and install
        // logs have been sent.
        if (listener != null) {
            listener.onCompleted();
        }
    }

    /**
     * Posts an EventButton.show request with the last stored userId. A network failure is ignored
     * and no button appears. On success the event button is shown only when the response's "show"
     * is "true".
     */
    public void VNGButtonShow(Activity mAct, int position) {
        RequestParams params = new RequestParams();
        params.put("do", "EventButton.show");
        params.put("os", "android");
        params.put("userID", FileUtils.getLastestSupport(mAct, "userId"));
        M6_HTTPModel.doPost(Constants.getURL(mAct), params, new M6_HTTPListener() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String mResponse = new String(response);
                try {
                    JSONObject localJson = new JSONObject(mResponse);
                    System.out.println(localJson);
                    String show = localJson.getString("show");

                    if (show.equalsIgnoreCase("true")) {

                        // The list is rebuilt on every positive response, replacing what an
                        // earlier call stored on this instance.
                        lstbutton = new ArrayList<Item>();

                        JSONArray res = localJson.getJSONArray("data");
                        // A placeholder item with index "0" always takes the first slot, so the
                        // list passed on has at least one element even when no entry is shown.
                        lstbutton.add(new Item("", "", "", "0"));

                        for (int i = 0; i < res.length(); i++) {
                            JSONObject button = res.getJSONObject(i);
                            String button_show = button.getString("show");
                            String timestampbutton = button.getString("timestamp");
                            String linkbutton = button.getString("link");
                            String index = button.getString("index");
                            String imageLink = "";
                            String imageReddotLink = "";
                            // image and image_reddot are optional. If either read fails, the catch
                            // resets imageLink to "". For example, an entry with "image" but no
                            // "image_reddot" ends with both links empty.
                            try {
                                imageLink = button.getString("image");
                                imageReddotLink = button.getString("image_reddot");
                            } catch (Exception e) {
                                imageLink = "";
                            }
                            // Only entries whose own "show" is "true", ignoring case, are added.
                            // Other entries are parsed and then dropped.
                            if (button_show.equalsIgnoreCase("true")) {
                                lstbutton.add(new Item(button_show, timestampbutton, linkbutton, index, imageLink, imageReddotLink));
                            }
                        }
                        String allow_show_button = localJson.getString("show");
                        if (allow_show_button.equals("true")) {
                            EventButton.getInstance().showButton(mAct, position, lstbutton, null);
                        } else {
                            Log.d(Constants.VNG_LOGTAG, "VNG Event Button cannot display. Please contact to backend api for your configuration!");
                        }
                    }

                } catch (Exception e) {
                    System.out.println("Error: " + e.getMessage());
                }
            }


        });
    }

    /**
     * Same request and parsing as the overload above. The only difference is that the given
     * IFWebviewListener is passed to EventButton instead of null.
     */
    public void VNGButtonShow(Activity mAct, int position, IFWebviewListener mIFWebviewListener) {
        RequestParams params = new RequestParams();
        params.put("do", "EventButton.show");
        params.put("os", "android");
        params.put("userID", FileUtils.getLastestSupport(mAct, "userId"));
        M6_HTTPModel.doPost(Constants.getURL(mAct), params, new M6_HTTPListener() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String mResponse = new String(response);
                try {
                    JSONObject localJson = new JSONObject(mResponse);
                    System.out.println(localJson);
                    String show = localJson.getString("show");

                    if (show.equalsIgnoreCase("true")) {

                        lstbutton = new ArrayList<Item>();

                        JSONArray res = localJson.getJSONArray("data");
                        lstbutton.add(new Item("", "", "", "0"));
                        for (int i = 0; i < res.length(); i++) {
                            JSONObject button = res.getJSONObject(i);
                            String button_show = button.getString("show");
                            String timestampbutton = button.getString("timestamp");
                            String linkbutton = button.getString("link");
                            String index = button.getString("index");
                            String imageLink = "";
                            String imageReddotLink = "";
                            try {
                                imageLink = button.getString("image");
                                imageReddotLink = button.getString("image_reddot");
                            } catch (Exception e) {
                                imageLink = "";
                            }
                            if (button_show.equalsIgnoreCase("true")) {
                                lstbutton.add(new Item(button_show, timestampbutton, linkbutton, index, imageLink, imageReddotLink));
                            }
                        }
                        String allow_show_button = localJson.getString("show");
                        if (allow_show_button.equals("true")) {
                            EventButton.getInstance().showButton(mAct, position, lstbutton, mIFWebviewListener);
                        } else {
                            Log.d(Constants.VNG_LOGTAG, "VNG Event Button cannot display. Please contact to backend api for your configuration!");
                        }
                    }

                } catch (Exception e) {
                    System.out.println("Error: " + e.getMessage());
                }
            }


        });
    }

    public void VNGButtonHide() {
        EventButton.getInstance().hide();
    }

    // Clean cache when it's exception
    private void cleanBootstrap() {
        // Deleting both cached bootstrap entries makes the next CheckNotification take its
        // first-fetch branch.
        FileUtils.remove(act, "4450544b2e42414e");
        FileUtils.remove(act, "4450544b2e4e4f54494659");

    }

    // Store data from bootstrap show func
    private void CheckNotification(ELoginOption logintype) {
        // Both branches fetch the bootstrap again, and on success they store the notice (stamped
        // with CreatedDate) and the ban data, then call checkNotifyAtLocal. They differ only when
        // a fetch fails: the cached branch also clears the cache itself, while the first-fetch
        // branch relies on getBootstrap's own clearing.
        System.out.println("Starting Notification");
        DialogManager.showProgress();
        if (!FileUtils.checkKeyExist(act, "4450544b2e4e4f54494659") || (!FileUtils.checkKeyExist(act, "4450544b2e42414e"))) {
            System.out.println("At first: Get data to store in cache");
            getBootstrap(logintype, new M6_TaskCompleted() {

                @Override
                public void onSuccess(JSONObject data) {
                    DialogManager.closeProcessDialog();
                    try {
                        JSONObject jSonObjectNotify = new JSONObject(data.getString("notify"));
                        // CreatedDate is whole epoch seconds; for example, 1234567 ms becomes
                        // 1234.
                        jSonObjectNotify.put("CreatedDate", System.currentTimeMillis() / 1000);
                        JSONObject jSonObjectBan = new JSONObject(data.getString("bann"));
                        FileUtils.set(act, jSonObjectNotify.toString(), "4450544b2e4e4f54494659");
                        FileUtils.set(act, jSonObjectBan.toString(), "4450544b2e42414e");
                        System.out.println("BAN DATA: " + jSonObjectBan.toString());
                        checkNotifyAtLocal(logintype);

                    } catch (Exception e) {
                        System.out.println("Error in getBootstrap: " + e.getMessage());
                        // A malformed "notify" or "bann" field is reported through the same
                        // onFailure path as a network error, so the observers receive code 400.
                        onFailure();
                    }
                }

                @Override
                public void onFailure() {
                    DialogManager.closeProcessDialog();
                    logincallbackfail(400, "Network Error. Please try it again!");
                }
            });

        } else {
            System.out.println("Run in cache");
            getBootstrap(logintype, new M6_TaskCompleted() {

                @Override
                public void onSuccess(JSONObject data) {
                    DialogManager.closeProcessDialog();
                    try {
                        JSONObject jSonObjectNotify = new JSONObject(data.getString("notify"));
                        jSonObjectNotify.put("CreatedDate", System.currentTimeMillis() / 1000);
                        JSONObject jSonObjectBan = new JSONObject(data.getString("bann"));
                        FileUtils.set(act, jSonObjectNotify.toString(), "4450544b2e4e4f54494659");
                        FileUtils.set(act, jSonObjectBan.toString(), "4450544b2e42414e");

                        System.out.println("Call API: done!");
                        checkNotifyAtLocal(logintype);

                    } catch (Exception e) {
                        System.out.println("Error in getBootstrap: " + e.getMessage());
                        onFailure();
                    }

                }

                @Override
                public void onFailure() {
                    DialogManager.closeProcessDialog();
                    System.out.println("CleanBootstap");
                    cleanBootstrap();
                    logincallbackfail(400, "Network Error. Please try it again!");
                }
            });
        }
    }

    /**
     * Appending "" turns a null message into the text "null" before it reaches the observers.
     */
    private void logincallbackfail(int eCode, String mMgs) {
        for (OnLoginListener obeserver : observers) {
            obeserver.onLoginFailed(eCode, mMgs + "");
        }
    }

    /**
     * Sends the package name and the stored app version as sdk_version. The caller's listener runs
     * before local pushes are scheduled, so the notice and login flow starts before any alarm is
     * set.
     */
    private void getBootstrap(ELoginOption logintype, final M6_TaskCompleted listner) {

        String packageName = act.getApplicationContext().getPackageName();
        String game_version = FileUtils.get(act, Constants.GAME_VERSION);
        RequestParams params = new RequestParams();
        params.put("do", "Bootstrap.show");
        params.put("os", "android");
        params.put("package", packageName);
        params.put("sdk_version", game_version);
        M6_HTTPModel.doPost(Constants.getURL(act.getApplicationContext()), params, new M6_HTTPListener() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONObject bootStrap = new JSONObject(new String(response));
                    JSONObject logchannel = new JSONObject(bootStrap.getString("login_channel"));
                    // The login_channel object is cached under list_channel_login; the failure
                    // path below resets this entry to an empty string.
                    FileUtils.set(act, logchannel.toString(), "list_channel_login");

                    listner.onSuccess(bootStrap);
                    List<LocalPushData> lstpush = JSONParser.parse(new String(response));

                    if (lstpush != null && lstpush.size() != 0) {
                        for (int i = 0; i < lstpush.size(); i++) {
                            // Each push's timer is converted with NotifyTimerConvert and written
                            // back into the item, so the later getTimer call passes the converted
                            // time to the alarm.
                            long time = NotifyTimerConvert.convert(lstpush.get(i).getTimer());
                            lstpush.get(i).setTimer(time);

                            SetAlarmNextNotify.getInstance().run(M6_LoginManager.act.getApplicationContext(), lstpush.get(i), lstpush.get(i).getTimer());
                        }
                    }

                } catch (JSONException e) {
                    // A response without a valid login_channel object clears the bootstrap cache
                    // and fails before the listener's onSuccess is reached.
                    cleanBootstrap();
                    listner.onFailure();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Closes the progress dialog here as well as in the caller's onFailure, and also
                // clears the cached channel list.
                DialogManager.closeProcessDialog();
                System.out.println("CleanBootstap");
                cleanBootstrap();
                FileUtils.set(act, "", "list_channel_login");
                listner.onFailure();
            }


        });

    }

    /**
     * Every path ends in checkBan2. A notice with "show" equal to "true" defers it until the
     * dialog reports cancel. A different value, or notice JSON that is missing or unreadable,
     * continues at once.
     */
    private void checkNotifyAtLocal(final ELoginOption logintype) {

        try {
            JSONObject jSonRefer = null;
            jSonRefer = new JSONObject(FileUtils.get(act, "4450544b2e4e4f54494659"));
            String notify = jSonRefer.getString("show");
            System.out.println("NOTIFY" + jSonRefer);
            if (notify.equals("true")) {
                String notifyStr = jSonRefer.getString("notify");
                MessageDialog mDialog = new MessageDialog(act, false, false, new M6_CancelListener() {

                    @Override
                    public void onCancel() {

                        checkBan2(logintype);
                    }
                });

                mDialog.setText(notifyStr);
                mDialog.show();
            } else {
                checkBan2(logintype);
            }
        } catch (JSONException e) {
            checkBan2(logintype);
        }
    }

    /**
     * The inner catch absorbs missing or unreadable ban data, leaving baned as "", so the login
     * screen still starts.
     */
    private void checkBan2(ELoginOption logintype) {
        try {
            JSONObject jSonRefer = null;
            String baned = "";

            try {
                jSonRefer = new JSONObject(FileUtils.get(act, "4450544b2e42414e"));
                System.out.println("BAN" + jSonRefer);
                baned = jSonRefer.getString("banned");

            } catch (Exception ex) {
                Log.e("M6_LoginManager", ex.toString());
            }

            // Only "banned" equal to "true", ignoring case, blocks login. The dialog then opens
            // the ban URL in a browser when it is dismissed, and no login screen or listener
            // callback follows.
            if (baned.equalsIgnoreCase("true")) {
                // A ban entry without "url" or "notify" throws here and is handled by the outer
                // catch, which resets GU_c and opens the main login screen.
                final String url = jSonRefer.getString("url");
                String notify = jSonRefer.getString("notify");
                MessageDialog mDialog = new MessageDialog(act, false, false, new M6_CancelListener() {

                    @Override
                    public void onCancel() {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        act.startActivity(browserIntent);
                    }
                });
                mDialog.setText(notify);
                mDialog.show();
            } else {

                // Clean data when start!

                FileUtils.set(act, null, "MTO_TRACKING_UID");
                FileUtils.set(act, null, "MTO_TRACKING_SOCIALTYPE");

                // AUTO_LOGIN and AUTO_LOGIN_DETECT_ZALO start M6_AutoLoginHandle. Each direct
                // channel starts M6_DirectLogin with its own option as an extra. ALWAYS_SHOW_UI
                // and any other value start MTO_MainLoginActivity.
                switch (logintype) {
                    case AUTO_LOGIN:
                        Intent intentauto = new Intent(act, M6_AutoLoginHandle.class);
                        intentauto.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        act.startActivity(intentauto);
                        break;

                    case AUTO_LOGIN_DETECT_ZALO:
                        Intent intentzl = new Intent(act, M6_AutoLoginHandle.class);
                        intentzl.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // This extra is the only thing that sets this case apart from AUTO_LOGIN.
                        intentzl.putExtra(".862fdca01d94776c00476baefaf3a1f1", ".862fdca01d94776c00476baefaf3a1f1");
                        act.startActivity(intentzl);
                        break;

                    case FACEBOOK:
                        Intent intentfb = new Intent(act, M6_DirectLogin.class);
                        intentfb.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentfb.putExtra(".40b6457896533486442e0fd164f6a496", ELoginOption.FACEBOOK);
                        act.startActivity(intentfb);
                        break;

                    case ZALO:
                        Intent intentzld = new Intent(act, M6_DirectLogin.class);
                        intentzld.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentzld.putExtra(".40b6457896533486442e0fd164f6a496", ELoginOption.ZALO);
                        act.startActivity(intentzld);
                        break;
                    case GUEST:
                        Intent intentguest = new Intent(act, M6_DirectLogin.class);
                        intentguest.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentguest.putExtra(".40b6457896533486442e0fd164f6a496", ELoginOption.GUEST);
                        act.startActivity(intentguest);
                        break;

                    case GOOGLE:
                        Intent intentgg = new Intent(act, M6_DirectLogin.class);
                        intentgg.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentgg.putExtra(".40b6457896533486442e0fd164f6a496", ELoginOption.GOOGLE);
                        act.startActivity(intentgg);
                        break;
                    case ZINGID:
                        Intent intentzing = new Intent(act, M6_DirectLogin.class);
                        intentzing.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentzing.putExtra(".40b6457896533486442e0fd164f6a496", ELoginOption.ZINGID);
                        act.startActivity(intentzing);
                        break;
                    // zingIDModel is set only by the three-argument login, and the other overloads
                    // cannot pass ZINGID_VIA_API, so this case always runs with a model stored on
                    // this instance.
                    case ZINGID_VIA_API:
                        Intent intentzingapi = new Intent(act, M6_DirectLogin.class);
                        intentzingapi.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentzingapi.putExtra(".40b6457896533486442e0fd164f6a496", ELoginOption.ZINGID_VIA_API);

                        // Credentials passed through for ELoginOption.ZINGID_VIA_API
                        intentzingapi.putExtra("MTO_USN", zingIDModel.userName.toString());
                        intentzingapi.putExtra("MTO_PW", zingIDModel.passWord.toString());
                        act.startActivity(intentzingapi);
                        break;
                    case ALWAYS_SHOW_UI:
                        Intent it = new Intent(act, MTO_MainLoginActivity.class);
                        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        act.startActivity(it);
                        break;
                    // Unlike the named cases, this path adds no FLAG_ACTIVITY_CLEAR_TOP, and a
                    // failure to start the activity is only logged.
                    default:
                        System.out.println("Show login form without cache data");
                        Intent itdl =null;
                        try {
                            itdl = new Intent(act, MTO_MainLoginActivity.class);
                            act.startActivity(itdl);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("Show login form",e.getMessage());
                        }
                }

            }
        } catch (JSONException e){
            Log.e(Constants.VNG_LOG, "CHECKBAN2_ERROR: "+e.getMessage());
            // Reset the GU_c counter
            FileUtils.set(act, GU_COUNTER_POLICY, GU_c);
            Intent it = new Intent(act, MTO_MainLoginActivity.class);
            act.startActivity(it);
        }
    }

    /**
     * Each call creates a new callback manager in sCallbackManager, so the host must forward its
     * activity result through onActivityResult for the listener to fire. Any EFBFriends value
     * other than the two named filters sends the request without a filter.
     */
    public static void InviteFriendFB(Activity act, String mess, EFBFriends fbfriends, final M6_FBInviteTaskCompleted listener) {
        try {
            FacebookSdk.sdkInitialize(act.getApplicationContext());
            // Click into invite will show friend
            // dialog
            sCallbackManager = CallbackManager.Factory.create();
            requestDialog = new GameRequestDialog(act);
            requestDialog.registerCallback(sCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {

                @Override
                public void onSuccess(GameRequestDialog.Result result) {
                    @SuppressWarnings("unused")
                    String requestId = result.getRequestId();

                    System.out.println("Invite fb successfully");
                    listener.onSuccess(result);
                }

                @Override
                public void onCancel() {
                    // Return result at here
                    listener.onCancel();
                    System.out.println("Invite fb error");

                }

                @Override
                public void onError(FacebookException error) {
                    // Return result at here
                    listener.onError(error);
                    System.out.println("Invite error");

                }
            });
            final GameRequestContent content;
            if (fbfriends.equals(EFBFriends.APP_NON_USERS)) {
                Log.d(Constants.VNG_LOGTAG, "Facebook invites friends: => APP_NON_USERS");
                content = new GameRequestContent.Builder().setMessage(mess).setFilters(GameRequestContent.Filters.APP_NON_USERS).build();
            } else if (fbfriends.equals(EFBFriends.APP_USERS)) {
                Log.d(Constants.VNG_LOGTAG, "Facebook invites friends: => APP_USERS");
                content = new GameRequestContent.Builder().setMessage(mess).setFilters(GameRequestContent.Filters.APP_USERS).build();
            } else {
                Log.d(Constants.VNG_LOGTAG, "Facebook invites friends: => ALL_USERS");
                content = new GameRequestContent.Builder().setMessage(mess).build();
            }
            requestDialog.show(content);
        } catch (Exception ex) {
            System.out.println("Error in invite friend facebook: " + ex.getMessage());
        }
    }

    @Deprecated
    public static void shareFacebookFeed(Activity act, String linkurl, String title, String thumnail, String mess, final M6_FBShareTaskCompleted listener) {

        FacebookSdk.sdkInitialize(act.getApplicationContext());
        ShareDialog shareDialog = new ShareDialog(act);
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder().setContentTitle(title).setContentDescription(mess).setContentUrl(Uri.parse(linkurl))
                    .setImageUrl(Uri.parse(thumnail)).build();

            sCallbackManager = CallbackManager.Factory.create();
            shareDialog.registerCallback(sCallbackManager, new FacebookCallback<Sharer.Result>() {

                @Override
                public void onSuccess(Sharer.Result result) {

                    listener.onSuccess(result);
                }

                @Override
                public void onError(FacebookException error) {
                    // Return result at here
                    listener.onError(error);
                }

                @Override
                public void onCancel() {
                    // Return result at here
                    listener.onCancel();
                }
            });
            shareDialog.show(content);

        } else {
            Toast.makeText(act, "Cannot use share function!Please update Facebook application.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Asks for publish permission first, and shares only from that login's onSuccess. The login
     * callback is registered after logInWithPublishPermissions, which works because the result
     * arrives later through onActivityResult.
     */
    public static void shareFBLinkWithPublishAction(final Activity act, final String linkurl, final String title, final String thumnail,
                                                    final String mess, final M6_FBShareTaskCompleted listener) {
        FacebookSdk.sdkInitialize(act.getApplicationContext());

        if (AccessToken.getCurrentAccessToken() == null) {
            LoginManager.getInstance().logOut();
        }
        try {
            sCallbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().logInWithPublishPermissions(act, Arrays.asList("publish_actions"));
            LoginManager.getInstance().registerCallback(sCallbackManager, new FacebookCallback<LoginResult>() {

                @Override
                public void onSuccess(LoginResult loginResult) {

                    // The login manager has done its job. A new manager is created below for the
                    // share dialog, so the share result reaches the share callback.
                    sCallbackManager = null;
                    ShareDialog shareDialog = new ShareDialog(act);

                    if (ShareDialog.canShow(ShareLinkContent.class)) {

                        String param = Utilities.generateFBLink(act, thumnail, title, mess, linkurl, listener);

                        String templateHtml = "https://login.%s1.g6.zing.vn/share.php/%s2";
                        // The markers %s1 and %s2 are replaced with String.replace, not format, so
                        // the game id and the generated parameter are inserted as they are.
                        String htmlShare = templateHtml.replace("%s1", Constants.GAMEID(act)).replace("%s2", param);
                        Log.d(Constants.VNG_LOG, "html: " + htmlShare);

                        ShareLinkContent content = new ShareLinkContent.Builder().setContentTitle(title).setContentDescription(mess)
                                .setContentUrl(Uri.parse(htmlShare)).setImageUrl(Uri.parse(thumnail)).build();

                        M6_LoginManager.sCallbackManager = CallbackManager.Factory.create();
                        shareDialog.registerCallback(M6_LoginManager.sCallbackManager, new FacebookCallback<Sharer.Result>() {

                            @Override
                            public void onSuccess(Sharer.Result result) {

                                listener.onSuccess(result);
                            }

                            @Override
                            public void onError(FacebookException error) {
                                // Return result at here
                                listener.onError(error);
                            }

                            @Override
                            public void onCancel() {
                                // Return result at here
                                listener.onCancel();
                            }
                        });
                        shareDialog.show(content);

                    } else {
                        Toast.makeText(act, "Cannot use share function!Please update Facebook application.", Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onError(FacebookException error) {
                    // Return result at here
                    listener.onError(error);

                }

                @Override
                public void onCancel() {
                    // Return result at here
                    listener.onCancel();

                }

            });
        } catch (Exception ex) {
            Log.d(Constants.VNG_LOG, ex.getMessage());
            // A failure while starting the permission login is reported to the caller as a cancel.
            listener.onCancel();
        }
    }

    /**
     * Does not initialise the Facebook SDK itself; both callers do so first. It replaces
     * sCallbackManager so that onActivityResult sends the share result to this dialog's callback.
     */
    public void processShareFB(final Activity act, final ShareDialog.Mode mode, final String linkurl, final String title, final String thumnail,
                               final String mess, final M6_FBShareTaskCompleted listener) {

        sCallbackManager = null;
        ShareDialog shareDialog = new ShareDialog(act);

        if (ShareDialog.canShow(ShareLinkContent.class)) {

            String param = Utilities.generateFBLink(act, thumnail, title, mess, linkurl, listener);
            String templateHtml = "https://login.%s1.g6.zing.vn/share.php/%s2";
            String htmlShare = templateHtml.replace("%s1", Constants.GAMEID(act)).replace("%s2", param);
            Log.d(Constants.VNG_LOG, "html: " + htmlShare);

            ShareLinkContent content = new ShareLinkContent.Builder().setContentTitle(title).setContentDescription(mess).setContentUrl(Uri.parse(htmlShare))
                    .setImageUrl(Uri.parse(thumnail)).build();

            sCallbackManager = CallbackManager.Factory.create();
            shareDialog.registerCallback(sCallbackManager, new FacebookCallback<Sharer.Result>() {

                @Override
                public void onSuccess(Sharer.Result result) {

                    listener.onSuccess(result);
                }

                @Override
                public void onError(FacebookException error) {
                    // Return result at here
                    listener.onError(error);
                }

                @Override
                public void onCancel() {
                    // Return result at here
                    listener.onCancel();
                }
            });


            // WEB and AUTOMATIC are used as given, and any other mode is shown as NATIVE.
            if (mode.equals(ShareDialog.Mode.WEB)) {
                shareDialog.show(content, ShareDialog.Mode.WEB);
            } else if (mode.equals(ShareDialog.Mode.AUTOMATIC)) {
                shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
            } else {
                shareDialog.show(content, ShareDialog.Mode.NATIVE);
            }

        } else {
            Toast.makeText(act, "Cannot use share function!Please update Facebook application.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Three routes lead to processShareFB. With no token, it runs a read-permission login first.
     * With an expired token, it logs out and runs the same login. With a valid token, it shares at
     * once. A login cancel, error or exception goes to the listener instead.
     */
    public void shareFacebookLink(final Activity act, final ShareDialog.Mode mode, final String linkurl, final String title, final String thumnail,
                                  final String mess, final M6_FBShareTaskCompleted listener) {
        FacebookSdk.sdkInitialize(act.getApplicationContext());

        if (AccessToken.getCurrentAccessToken() == null) {
            try {
                sCallbackManager = CallbackManager.Factory.create();
                LoginManager.getInstance().logInWithReadPermissions(act, Arrays.asList("email", "public_profile"));
                LoginManager.getInstance().registerCallback(sCallbackManager, new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        processShareFB(act, mode, linkurl, title, thumnail, mess, listener);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        // Return result at here
                        listener.onError(error);

                    }

                    @Override
                    public void onCancel() {
                        // Return result at here
                        listener.onCancel();

                    }

                });
            } catch (Exception ex) {
                Log.d(Constants.VNG_LOG, ex.getMessage());
                listener.onCancel();
            }
        } else {
            if (AccessToken.getCurrentAccessToken().isExpired()) {
                LoginManager.getInstance().logOut();
                try {

                    sCallbackManager = CallbackManager.Factory.create();
                    LoginManager.getInstance().logInWithReadPermissions(act, Arrays.asList("email", "public_profile"));
                    LoginManager.getInstance().registerCallback(sCallbackManager, new FacebookCallback<LoginResult>() {

                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            processShareFB(act, mode, linkurl, title, thumnail, mess, listener);
                        }

                        @Override
                        public void onError(FacebookException error) {
                            // Return result at here
                            listener.onError(error);

                        }

                        @Override
                        public void onCancel() {
                            // Return result at here
                            listener.onCancel();

                        }

                    });
                } catch (Exception ex) {
                    Log.d(Constants.VNG_LOG, ex.getMessage());
                    listener.onCancel();
                }
            } else {
                processShareFB(act, mode, linkurl, title, thumnail, mess, listener);
            }

        }

    }

    /**
     * The host activity must call this from its own onActivityResult. The result is offered to
     * each of the three callback managers in turn, and any manager that consumes it is cleared.
     */
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        if (callbackManagerphoto != null && callbackManagerphoto.onActivityResult(requestCode, resultCode, data)) callbackManagerphoto = null;
        CallbackManager handling = sCallbackManager;
        // The manager is captured first because handling the result can run a callback that
        // installs a new sCallbackManager, as the publish-permission share does for its dialog.
        // The field is cleared only if it still holds the captured manager, so the newly installed
        // one stays in place for the next result.
        if (handling != null && handling.onActivityResult(requestCode, resultCode, data) && sCallbackManager == handling) sCallbackManager = null;
        if (SocialManagement.fbsocialcallback != null && SocialManagement.fbsocialcallback.onActivityResult(requestCode, resultCode, data)) SocialManagement.fbsocialcallback = null;

    }

    public interface M6_LogoutListener {

        void onComplete();
    }

    /**
     * Logs out of Facebook and Zalo, then removes cached social and login data. It returns true
     * and calls the listener only when every step completes. If any step throws, it returns false
     * and the listener is not called.
     */
    public boolean Logout(Activity context, M6_LogoutListener listener) {
        try {
            boolean isFacebookLogin = false;
            // logout facebook
            FacebookSdk.sdkInitialize(context);
            isFacebookLogin = true;
            LoginManager.getInstance().logOut();
            // logout facebook
            // logout zalo
            ZaloSDK.Instance.unauthenticate();
            // logout zalo

            // remove all social
            FileUtils.remove(act, "ZL_VN");
            FileUtils.remove(act, "ZM_VN");
            FileUtils.remove(act, "FB_VN");
            // remove all social

            // logout web
            if (FileUtils.checkKeyExistLogin(context, "channel")) {
                FileUtils.storeLastestSocial(context, null, null, null, null);
                FileUtils.clearcacheSocial(context);
            }
            // logout web

            M6_LoginConstants.removeCacheLogin(context);

            // logout zalo social
            AbstractFeatures.clearcacheZaloSocial(context);
            // logout zalo social
            listener.onComplete();
            return isFacebookLogin;
        } catch (Exception e) {
            System.out.println("LOGOUT: " + e.getMessage());
            return false;
        }
    }

    /**
     * Always uses ALWAYS_SHOW_UI. If no game ID is stored, it only logs and notifies no listener.
     * Exceptions are reported with code -1001.
     */
    public void login(Activity _activity) {
        try {
            M6_LoginManager.act = _activity;
            String gameID = FileUtils.get(_activity, Constants.GAMEID);
            if (TextUtils.isEmpty(gameID)) {
                Log.d(Constants.VNG_LOGTAG, "[VNGConfiguration.ref] file not found.");
            } else {
                ELoginOption direct_channel = ELoginOption.ALWAYS_SHOW_UI;
                CheckNotification(direct_channel);
            }
        } catch (Exception ex) {
            System.out.println("Error in Notification: " + ex.getMessage());
            logincallbackfail(-1001, ex.getMessage());
        }
    }

    /**
     * ZINGID_VIA_API is rejected here with a toast and code -1001, because only the three-argument
     * overload carries the credentials that option needs.
     */
    public void login(Activity _act, ELoginOption direct_channel) {
        try {
            M6_LoginManager.act = _act;
            if (direct_channel.equals(ELoginOption.ZINGID_VIA_API)) {
                Toast.makeText(act, "Wrong parameter! Change [ELoginOption.ZINGID_VIA_API] to [ELoginOption.ZINGID]", Toast.LENGTH_SHORT).show();
                logincallbackfail(-1001, "Wrong parameter! Change [ELoginOption.ZINGID_VIA_API] to [ELoginOption.ZINGID]");
            } else {
                System.out.println("V:" + VERSION);
                String gameID = FileUtils.get(_act, Constants.GAMEID);
                if (TextUtils.isEmpty(gameID)) {
                    Log.d(Constants.VNG_LOGTAG, "[VNGConfiguration.ref] file not found.");
                } else {
                    CheckNotification(direct_channel);
                }
            }

        } catch (Exception ex) {
            System.out.println("Error in Notification: " + ex.getMessage());
            logincallbackfail(-1001, ex.getMessage());
        }
    }

    /**
     * Accepts only ZINGID_VIA_API. It stores the model on this instance so that checkBan2, later
     * in the same chain, can read the user name and password.
     */
    public void login(Activity _act, ELoginOption direct_channel, ZingIDModel _zingIDModel) {
        try {
            M6_LoginManager.act = _act;
            if (direct_channel.equals(ELoginOption.ZINGID_VIA_API)) {
                zingIDModel = _zingIDModel;
                System.out.println("V:" + VERSION);
                String gameID = FileUtils.get(_act, Constants.GAMEID);
                if (TextUtils.isEmpty(gameID)) {
                    Log.d(Constants.VNG_LOGTAG, "[VNGConfiguration.ref] file not found.");
                } else {
                    CheckNotification(direct_channel);
                }
            } else {
                Toast.makeText(act, "Only [ELoginOption.ZINGID_VIA_API] use this option!", Toast.LENGTH_SHORT).show();
                logincallbackfail(-1001, "Only [ELoginOption.ZINGID_VIA_API] use this option!");
            }
        } catch (Exception ex) {
            System.out.println("Error in Notification: " + ex.getMessage());
            logincallbackfail(-1001, ex.getMessage());
        }
    }

    private ArrayList<Item> lstbutton;
    private ZingIDModel zingIDModel = null;

    /**
     * Collects friends across Graph pages. handleData resets it after each completion or failure,
     * so the next FBFriendList call starts from an empty array.
     */
    JSONArray arrayFriend = new JSONArray();
    /**
     * indexFriend and limitFriends are set by FBFriendList. They become the first page's offset
     * and limit, and limitFriends is also the count at which accumulation stops.
     */
    private int indexFriend = 0;
    private int limitFriends = 0;

    public void getFriends(final M6_FBTaskCompleted taskListener) {
        // Builds the first page path. For example, limit 25 and index 0 give
        // "...&limit=25&offset=0".
        requestFacebookGraph("me/friends?fields=picture%2Cname&format=json&sdk=android&limit=" + limitFriends + "&offset=" + indexFriend, taskListener);
    }

    public void loginWithFB(final M6_FBTaskCompleted taskListener) {
        // Uses the static act for the login. The callback is registered right after, before any
        // result can come back through onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(act, Arrays.asList("public_profile", "user_friends", "email"));
        sCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(sCallbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                getFriends(taskListener);
            }

            @Override
            public void onCancel() {
                // Return result at here
                taskListener.onCancel();
            }

            @Override
            public void onError(FacebookException exception) {
                // Return result at here
                taskListener.onFailure(exception.getMessage());
            }
        });
    }

    /**
     * Stores the paging values, then picks a route. With no token, it logs in first. With an
     * expired token, it logs out and logs in. With a valid token, it fetches the first page
     * directly.
     */
    public void FBFriendList(Activity act, int index, int limit, final M6_FBTaskCompleted taskListener) {
        limitFriends = limit;
        indexFriend = index;

        FacebookSdk.sdkInitialize(act);
        if (AccessToken.getCurrentAccessToken() == null) {
            loginWithFB(taskListener);
        } else {
            if (AccessToken.getCurrentAccessToken().isExpired()) {
                LoginManager.getInstance().logOut();
                loginWithFB(taskListener);
            } else {
                getFriends(taskListener);
            }
        }

    }

    public void getFriendsNext(String url, final M6_FBTaskCompleted taskListener) {
        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        String scheme = uri.getScheme();
        String path = url.replace(scheme + "://", "");
        String host = uri.getHost();
        requestFacebookGraph(path.replace(host, ""), taskListener);
    }

    private void requestFacebookGraph(String url, final M6_FBTaskCompleted taskLisenter) {
        // Runs asynchronously with the current access token, and handleData processes each
        // response as it arrives.
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), url, null, HttpMethod.GET, new GraphRequest.Callback() {

            @Override
            public void onCompleted(GraphResponse response) {
                handleData(response, taskLisenter);
            }
        });

        Bundle parameters = new Bundle();
        // The fields parameter is also set in the bundle, so pages fetched from paging URLs still
        // ask for picture and name.
        parameters.putString("fields", "picture,name");
        request.setParameters(parameters);
        request.executeAsync();

        finish();
    }

    /**
     * Each page is appended to arrayFriend, and the result is reported once the total reaches
     * limitFriends or no next page exists. For example, with a limit of 50 and pages of 25, the
     * first page follows paging.next and the second brings the total to 50 and completes. With a
     * limit of 0, the first page completes at once.
     */
    private void handleData(GraphResponse response, M6_FBTaskCompleted taskListener) {
        try {
            if (response == null) {
                taskListener.onFailure("Data is null");
                arrayFriend = new JSONArray();
            } else {
                if (response.getJSONObject() == null) {
                    taskListener.onFailure("Object is null");
                    arrayFriend = new JSONArray();
                } else {
                    JSONObject jsonObject = response.getJSONObject();

                    if (jsonObject.has("data") && !jsonObject.isNull("data")) {
                        JSONArray array = jsonObject.optJSONArray("data");

                        // add friend to arrayFriend
                        arrayFriend = Utilities.concatArray(arrayFriend, array);

                        if (arrayFriend.length() >= limitFriends) {
                            taskListener.onComplete(arrayFriend);
                            arrayFriend = new JSONArray();
                        } else {
                            // loop if havemore friend
                            if (jsonObject.has("paging") && !jsonObject.isNull("paging")) {
                                JSONObject paging = jsonObject.getJSONObject("paging");
                                if (paging.has("next") && !paging.isNull("next")) {
                                    String next = paging.getString("next");
                                    // end loop last page data is null
                                    if (TextUtils.isEmpty(next)) {
                                        taskListener.onComplete(arrayFriend);
                                        arrayFriend = new JSONArray();
                                    } else {
                                        // loop load more friend
                                        getFriendsNext(next, taskListener);
                                    }
                                } else {
                                    taskListener.onComplete(arrayFriend);
                                    arrayFriend = new JSONArray();
                                }
                            } else {
                                taskListener.onComplete(arrayFriend);
                                arrayFriend = new JSONArray();
                            }
                        }
                    } else {
                        taskListener.onFailure("data is null");
                        arrayFriend = new JSONArray();
                    }
                }
            }
        } catch (Exception e) {
            taskListener.onFailure(e.getMessage());
            arrayFriend = new JSONArray();
        }
    }

}
