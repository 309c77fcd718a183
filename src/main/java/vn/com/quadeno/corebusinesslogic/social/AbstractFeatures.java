/*
 * Runs the Zalo login flow for social features. forceLogin checks the network, then looks for
 * saved Zalo credentials, first under the "ZL_VN" cache and then in a private preferences file.
 * With credentials it trades the OAuth code for an access token in GetAccesToken; without them, or
 * when the user id cannot be parsed, it opens M6_ZaloLoginActivity through redirectZaloLogin.
 * redirectZaloLogin installs the static zalotaskcompleted callback, which stores the new code and
 * requests a token when invoked. requestZaloProfile can then add the avatar URL to a LoginInfo.
 */
package vn.com.quadeno.corebusinesslogic.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.m6.guestlogin.M6_ZaloLoginActivity;
import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.LoadingDialog;
import com.android.m6.guestlogin.listener.IAlgorithmFeaturesSocial;
import com.android.m6.guestlogin.listener.LoginSocialListener;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.listener.M6_ZaloTaskCompleted;
import com.android.m6.guestlogin.listener.SocialTaskCompleted;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.utils.FileUtils;
import com.android.m6.guestlogin.utils.Utilities;
import com.quadeno.mb.sdk.R;
import com.zing.zalo.zalosdk.core.log.Log;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.quadeno.entity.enums.ESocialType;
import vn.com.quadeno.entity.social.LoginInfo;
import vn.com.quadeno.entity.social.SocialModel;

public abstract class AbstractFeatures implements IAlgorithmFeaturesSocial{

    /**
     * Name of the preferences file shared by storeZaloLoginSocial, getZaloLoginSocial and
     * clearcacheZaloSocial; all three must use the same name to see each other's keys.
     */
    private static final String ZALO_LOGIN_SOCIAL = ".5a616c6f4c6f67696e536f6369616c";

    /**
     * Static, so it is shared by every instance. It is null until the first redirectZaloLogin, and
     * each later redirect replaces it, so only the most recent caller's listener gets the result.
     */
    public static M6_ZaloTaskCompleted zalotaskcompleted = null;

    /**
     * Empty body: calling it on this class does nothing and never invokes socialTaskCompleted.
     */
    @Override
    public void requestAPI(final Activity activity,final LoginInfo _logininfo, SocialModel socialModel,
                           SocialTaskCompleted socialTaskCompleted) {
    }

    @Override
    public void forceLogin(final Activity activity, ESocialType socialType,
                           final LoginSocialListener listener) {

        // Without a network only a toast is shown; the listener is never called in that case.
        if (Utilities.isNetworkAvailable(activity)) {

            String oauthcode = "";
            String UserID = "";

            // The "ZL_VN" record, a JSON object with "UserID" and "OauthCode" keys, takes priority
            // and is copied into the preferences file. On a JSON error UserID stays "", so parsing
            // it below fails and the user is sent to a fresh login.
            if(FileUtils.checkKeyExist(activity, "ZL_VN")){
                String zalodata = FileUtils.get(activity, "ZL_VN");
                JSONObject localJson;
                try {
                    localJson = new JSONObject(zalodata);
                    UserID = localJson.getString("UserID");
                    oauthcode = localJson.getString("OauthCode");
                    storeZaloLoginSocial(activity, oauthcode, UserID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                if(getZaloLoginSocial(activity, "channel")!=null &&
                        !getZaloLoginSocial(activity, "channel").equalsIgnoreCase("null"))
                    getZaloLoginSocial(activity, "channel");

                // A stored literal "null" counts as absent, so oauthcode stays "".
                if(getZaloLoginSocial(activity, "oauthcode")!=null &&
                        !getZaloLoginSocial(activity, "oauthcode").equalsIgnoreCase("null"))
                    oauthcode = getZaloLoginSocial(activity, "oauthcode");

                // May be null when nothing was stored; Long.parseLong(null) then throws and the
                // catch below redirects to login.
                UserID = getZaloLoginSocial(activity, "userId");
            }

            // A fresh login is needed only when neither store has data; storeZaloLoginSocial
            // always writes channel "ZL", so any earlier store makes this false.
            if (!FileUtils.checkKeyExist(activity, "ZL_VN") &&
                    TextUtils.isEmpty(getZaloLoginSocial(activity,"channel"))) {

                redirectZaloLogin(activity, listener);
            } else {

                try {
                    // For example "12345" becomes 12345L; "" or null throws NumberFormatException,
                    // which is caught and leads to a new interactive login.
                    long uID = Long.parseLong(UserID);
                    GetAccesToken(activity, uID, oauthcode, listener);
                } catch (Exception e) {
                    Log.d(Constants.VNG_LOG, "Error: " + e.getMessage());
                    redirectZaloLogin(activity, listener);
                }
            }
        } else {
            Toast.makeText(activity,
                    activity.getResources().getString(R.string.mto_networkisnotstable), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the login screen, then installs the callback that completes the flow. The callback
     * has effect only when something invokes zalotaskcompleted.
     */
    protected void redirectZaloLogin(final Activity activity, final LoginSocialListener listener) {

        Intent mIntent = new Intent(activity, M6_ZaloLoginActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mIntent.putExtra("issocial", true);
        activity.startActivity(mIntent);

        zalotaskcompleted = new M6_ZaloTaskCompleted() {

            @Override
            public void onComplete(long uID, String OAuthCode) {

                try {
                    System.out.println("Login Zalo successfully!");
                    // Store the social
                    storeZaloLoginSocial(activity, OAuthCode, String.valueOf(uID));
                    GetAccesToken(activity, uID, OAuthCode, listener);
                } catch (UnsupportedEncodingException e) {
                    listener.onFailure(e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                listener.onFailure("User cancels zalo login");
            }

            @Override
            public void onError(int errorCode, String message) {
                listener.onFailure(errorCode + " - " + message);
            }
        };
    }

    protected void GetAccesToken(final Activity activity, final long _uID, String _OAuthCode,
                                 final LoginSocialListener listener) throws UnsupportedEncodingException {

        // The dialog is dismissed in both HTTP callbacks, so it closes whether the request
        // succeeds or fails.
        final LoadingDialog loading = new LoadingDialog(activity, false, false);
        loading.show();

        // The OAuth code is appended to the query as it is, without URL encoding.
        String url = "https://oauth.zaloapp.com/v3/access_token?app_id="
                        + Constants.ZALO_APP_ID(activity) +
                        "&app_secret="+Constants.APP_SECRET(activity)
                        + "&code=" + _OAuthCode;

        M6_HTTPModel.doGet(url, new M6_HTTPListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                loading.dismiss();

                JSONObject jsondata = null;
                try {
                    // The body is decoded with the platform default charset. A missing
                    // "access_token" throws JSONException; jsondata is still null in the log when
                    // the body was not JSON at all.
                    jsondata = new JSONObject(new String(response));
                    String accessToken = jsondata.getString("access_token");

                    LoginInfo info = new LoginInfo();
                    info.setUserID(String.valueOf(_uID));
                    info.setAccessToken(accessToken);
                    listener.onSuccess(info);
                } catch (JSONException e) {

                    System.out.println("Error in get access token: " + jsondata);
                    // A bad token response starts a new interactive login instead of reporting
                    // failure, so the listener hears back only after that second round.
                    redirectZaloLogin(activity, listener);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, java.lang.Throwable e) {

                loading.dismiss();
                Toast.makeText(activity, "Error Network. Please try it again!", Toast.LENGTH_LONG).show();
                // A transport failure is reported once, with no retry.
                listener.onFailure("Network error! Failed to get access token.");
            }
        });
    }

    /**
     * Common request zalo profile
     */
    protected void requestZaloProfile(final Activity activity, final LoginInfo _logininfo, final LoginSocialListener loginSocialListener){

        // The id, name and picture fields are requested, but only the picture URL is read from the
        // reply.
        String url = "https://graph.zalo.me/v2.0/me?access_token="+_logininfo.getAccessToken()+"&fields=id,name,picture";
        M6_HTTPModel.doGet(url, new M6_HTTPListener() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                try {
                    // Reads picture.data.url from the JSON reply.
                    String url = new JSONObject(new String(response)).
                            getJSONObject("picture").
                            getJSONObject("data").getString("url");

                    LoginInfo info = new LoginInfo();
                    info.setUserID(_logininfo.getUserID());
                    info.setAccessToken(_logininfo.getAccessToken());
                    info.setUrlAvatar(url);
                    loginSocialListener.onSuccess(info);
                } catch (JSONException e) {
                    // Parse errors and HTTP failures both still report success with the LoginInfo
                    // passed in, so the profile lookup never fails a login; only the avatar stays
                    // unset.
                    loginSocialListener.onSuccess(_logininfo);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, java.lang.Throwable e) {
                loginSocialListener.onSuccess(_logininfo);
            }
        });
    }

    /**
     * Store zalo login
     */
    protected boolean storeZaloLoginSocial(Context ctx, String oauthcode, String userId) {

        // Returns true once commit() has run, whatever commit() itself returns; it returns false
        // only if an exception was thrown.
        boolean result = false;
        try {
            SharedPreferences settings = ctx.getSharedPreferences(
                    ZALO_LOGIN_SOCIAL, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("oauthcode", oauthcode);
            editor.putString("userId", userId);
            // The "ZL" channel marker is what forceLogin checks to decide whether saved
            // credentials exist.
            editor.putString("channel", "ZL");
            editor.commit();
            result = true;
        } catch (Exception ex) {
        }
        return result;
    }

    protected String getZaloLoginSocial(Context ctx, String key) {
        String value = null;
        try {
            SharedPreferences settings = ctx.getSharedPreferences(
                    ZALO_LOGIN_SOCIAL, 0);
            // Returns null both for an absent key and when any exception occurs.
            value = settings.getString(key, null);
        } catch (Exception ex) {
        }
        return value;
    }

    /**
     * Index of start's caller in a stack trace taken in a feature's isAccessRight: two frames
     * below isAccessRight, whether the VM puts one frame above it (JVM) or two (ART).
     */
    protected static int startCaller(StackTraceElement[] trace) {
        // Scans for the first isAccessRight frame. For example, on a JVM, trace[0] is
        // getStackTrace and trace[1] is isAccessRight, so the result is 3. If no frame matches,
        // the result is trace.length + 2, which is past the end of the array.
        int i = 0;
        while (i < trace.length && !trace[i].getMethodName().equals("isAccessRight")) i++;
        return i + 2;
    }

    /**
     * Removes the three keys written by storeZaloLoginSocial, so the next forceLogin without a
     * "ZL_VN" record goes to the interactive login.
     */
    public static void clearcacheZaloSocial(Context ctx) {
        try {
            SharedPreferences settings = ctx.getSharedPreferences(ZALO_LOGIN_SOCIAL, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove("oauthcode");
            editor.remove("userId");
            editor.remove("channel");
            editor.commit();
        }catch (Exception ex) {
            Log.d(Constants.VNG_LOGTAG, ex.getMessage());
        }
    }
}
