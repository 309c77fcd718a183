/*
 * Sends each account action of the login flow as a form POST through M6_HTTPModel.doPost and turns
 * the JSON reply into calls on the caller's listener. The actions are username/password login, the
 * Zalo, guest, FB and GG logins, account protection, recovery and password reset. Every request
 * carries gameID, a timestamp in seconds, an AI.jdwp value over the request fields under "sig",
 * and AI.prt output under "ver". Replies are read the same way each time: returnCode 1 is success,
 * any other code is passed on with the server message, an unparsable or incomplete reply becomes
 * -3, and a transport failure becomes -400 with the lost-connection string. Successful logins
 * record the session with M6_LoginConstants.storeChannelLogin under a channel key, and a rejected
 * or unparsable login reply clears that channel with clearcacheSocial. ZaloLogin takes two steps:
 * it opens M6_ZaloLoginActivity and parks a callback in the static zalologinlistener, which later
 * posts the result to the server.
 */
package vn.com.quadeno.corelogin.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.m6.guestlogin.M6_ZaloLoginActivity;
import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.listener.IFBLoginListener;
import com.android.m6.guestlogin.listener.IFGGLoginListener;
import com.android.m6.guestlogin.listener.IGuestLoginListener;
import com.android.m6.guestlogin.listener.IZaloLoginListener;
import com.android.m6.guestlogin.listener.IZingIDListener;
import com.android.m6.guestlogin.listener.M6_ForgetPasswordListner;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.listener.M6_MappingListener;
import com.android.m6.guestlogin.listener.M6_RecoverListener;
import com.android.m6.guestlogin.model.AI;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.utils.FileUtils;
import com.android.m6.guestlogin.utils.Utilities;
import com.loopj.android.http.RequestParams;
import com.quadeno.mb.sdk.R;
import com.zing.zalo.zalosdk.core.log.Log;

import cz.msebera.android.httpclient.Header;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class M6_LoginRequest extends Constants {

    /**
     * Returns the lowercase hex form of the MD5 digest of s, encoded with the platform default
     * charset, so the result is always 32 characters. Passwords are sent only in this form, and
     * the same digest is fed into the "sig" value as well as the "p" or "password" field.
     */
    private static final String md5(final String s) {
        final String MD5 = "MD5";
        try {

            MessageDigest digest = MessageDigest.getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns the signed byte into 0..255. For example, byte -1 gives
                // 255 and so "ff", instead of the sign-extended "ffffffff".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                // Pads single-digit values so every byte takes exactly two characters. For
                // example, byte 0x0A yields "a" and becomes "0a"; without this the digest would be
                // shorter and would not match on the server.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the MD5 algorithm is unavailable, so callers get an empty string
        // rather than an exception.
        return "";
    }

    /**
     * Callback for the second half of the Zalo flow. ZaloLogin installs an implementation, and
     * whoever reports the outcome calls exactly one of these methods.
     */
    public interface OnZaloLoginListener {
        void onZaloLoginSuccessful(String socialID, String _oauthCode);

        void onCancel();
    }

    /**
     * Holds at most one pending Zalo callback. It is public and static so it can be reached from
     * outside this class, and both callbacks reset it to null so a repeated report finds nothing
     * to call.
     */
    public static OnZaloLoginListener zalologinlistener = null;

    /**
     * Logs in with a username and password. The callback on IZingIDListener takes an int code and
     * then a message, unlike most other listeners in this class.
     */
    public static void requestZingID(final Context ctx, final String _username, final String _password, final IZingIDListener listener) {
        String gameversion = "";
        try {
            // If the stored game version cannot be read, the request still goes out with an empty
            // game_version.
            gameversion = FileUtils.get(ctx, Constants.GAME_VERSION);
        } catch (Exception ex) {
            System.out.println("Error in create LoadingDialog: " + ex.getMessage());
        }
        String gameID = GAMEID(ctx);
        RequestParams params = new RequestParams();

        params.add("u", _username);
        params.add("p", md5(_password));
        // Whole seconds since the epoch as a string. For example, 1234567 ms divided by 1000 gives
        // "1234", and the same string is used both in the "timestamp" field and inside "sig", so
        // both must come from this one value.
        String timestamp = System.currentTimeMillis() / 1000 + "";
        params.add("timestamp", timestamp);
        // The order of the array passed to AI.jdwp is part of the request format: gameID,
        // username, password digest, timestamp. Reordering it changes the "sig" value.
        params.add("sig", AI.jdwp(new String[]{gameID, _username,
                md5(_password), timestamp}));
        params.add("gameID", gameID);
        params.add("game_version", gameversion);
        params.add("ver", AI.prt("1.2.3"));

        M6_HTTPModel.doPost(URL_ZINGID(ctx), params, new M6_HTTPListener() {
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] response) {
                try {
                    JSONObject data = new JSONObject(new String(response));
                    // Reading "message" before the success check means a reply without it fails as
                    // a JSONException (code -3), even when returnCode is 1.
                    int error = data.getInt("returnCode");
                    String mgs = data.getString("message");
                    if (error == 1) {
                        // Remembers the username under ZINGID_THELASTEST_UID (value first, then
                        // key). This is written only after the server accepts the login.
                        FileUtils.set(ctx, _username, ZINGID_THELASTEST_UID);
                        JSONObject jdata = data.getJSONObject("data");
                        String _userID = jdata.getString("userID");
                        String _dob = String.valueOf(jdata.getLong("dob"));
                        String _accountName = jdata.getString("accountName");
                        String _sessionID = jdata.getString("sessionID");
                        String _oauthCode = jdata.getString("oauthCode");
                        String _socialID = jdata.getString("socialID");
                        // Records the session under channel key "ZM_VN". Any missing field among
                        // userID, dob, accountName, sessionID, oauthCode or socialID throws first,
                        // so nothing is stored and the listener gets -3.
                        M6_LoginConstants.storeChannelLogin(ctx, _userID, _sessionID, _oauthCode, "ZM_VN", _socialID);
                        try {
                            // The extInfo handling is identical in every login method here. A
                            // non-empty extInfo must contain "bypass": if it does not, getString
                            // throws and the catch clears EXT_INFO while BYPASS keeps its old
                            // value. An empty object also clears EXT_INFO and leaves BYPASS
                            // untouched.
                            JSONObject extInfo = jdata.getJSONObject("extInfo");
                            if (extInfo.length() != 0) {
                                String bypass = extInfo.getString("bypass");
                                FileUtils.set(ctx, bypass, BYPASS);
                                FileUtils.set(ctx, jdata.getJSONObject("extInfo").toString(), EXT_INFO);
                                Log.d(VNG_LOGTAG, "EXT_INFO: " + jdata.getJSONObject("extInfo").toString());
                            } else {
                                FileUtils.set(ctx, "", EXT_INFO);
                            }
                        } catch (Exception exfinal) {
                            Log.d(VNG_LOGTAG, "JSON DATA DOEST NOT EXIST KEY: " + exfinal.getMessage());
                            FileUtils.set(ctx, "", EXT_INFO);
                        }
                        listener.onSuccess(_userID, _dob, _accountName, _sessionID, _oauthCode, _socialID);
                    } else {
                        // A rejected login drops whatever was cached for "ZM_VN" before the server
                        // code and message are reported.
                        M6_LoginConstants.clearcacheSocial(ctx, "ZM_VN");
                        listener.onFailure(error, mgs);
                    }
                } catch (JSONException e) {
                    System.out.println("Error: " + e.getMessage());
                    M6_LoginConstants.clearcacheSocial(ctx, "ZM_VN");
                    listener.onFailure(-3, e.getMessage() + "");
                }
            }

            // Transport failures report -400 with a localized string and do not clear the channel
            // cache, unlike the rejected and unparsable cases above.
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] errorResponse, Throwable e) {
                listener.onFailure(-400, ctx.getResources().getString(R.string.mto_txtmsg_lostconnection));
            }
        });

    }


    /**
     * Starts the Zalo flow and returns at once. The server request happens later, in
     * requestUserIDZalo, and only after the installed callback reports success.
     */
    public static void ZaloLogin(final Context ctx, final IZaloLoginListener listener) {

        Intent mIntent = new Intent(ctx,
                M6_ZaloLoginActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses an existing M6_ZaloLoginActivity at the top of
        // the task instead of stacking a second one.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mIntent.putExtra("isLogin", true);
        ctx.startActivity(mIntent);

        // Drops any callback left from an earlier, unfinished call, so only the newest caller's
        // listener can receive the result.
        zalologinlistener = null;

        zalologinlistener = new OnZaloLoginListener() {
            @Override
            public void onZaloLoginSuccessful(String socialID, String _oauthCode) {
                Log.d(VNG_LOG, "onZaloLoginSuccessful");
                // Clears the field before starting the network request, so a second success report
                // cannot post the same oauth code again.
                zalologinlistener = null;
                requestUserIDZalo(ctx, socialID, _oauthCode, listener);
            }

            @Override
            public void onCancel() {
                Log.d(VNG_LOG, "onCancel");
                zalologinlistener = null;
                // A cancelled flow is reported through onError with the localized cancel message
                // and an empty code string; nothing is cached or cleared.
                listener.onError(ctx.getResources().getString(R.string.mto_mgs_cancel_zalo_login), "");
            }
        };
    }

    /**
     * Exchanges the Zalo socialID and oauth code for a game session. The listener's onError takes
     * the message first and the code as a string second.
     */
    private static void requestUserIDZalo(final Context ctx, final String socialID, final String oauthcode, final IZaloLoginListener listener) {
        String gameID = Constants.GAMEID(ctx);
        String zaloApp = Constants.ZALO_APP_ID(ctx);
        RequestParams params = new RequestParams();
        // The cast requires ctx to be an Activity; any other Context throws ClassCastException
        // before the request is built. The same holds for the guest, FB and GG requests.
        params.add("deviceID", Utilities.getIID((Activity) ctx));
        String timestamp = System.currentTimeMillis() / 1000 + "";
        params.add("timestamp", timestamp);

        // Signed fields, in order: gameID, socialID, oauth code, Zalo app ID, timestamp. The same
        // values are sent as separate fields so the server can check them.
        params.add("sig", AI.jdwp(new String[]{gameID, socialID, oauthcode, zaloApp, timestamp}));
        params.add("gameID", gameID);
        params.add("socialID", socialID);
        params.add("appID", zaloApp);
        params.add("oauthCode", oauthcode);
        params.add("ver", AI.prt("1.2.3"));
        M6_HTTPModel.doPost(URL_ZALOLOGIN(ctx), params, new M6_HTTPListener() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] response) {

                try {
                    JSONObject data = new JSONObject(new String(response));
                    int error = data.getInt("returnCode");
                    String mgs = data.getString("message");

                    if (error == 1) {
                        JSONObject jdata = data.getJSONObject("data");
                        String _userID = jdata.getString("userID");
                        String _sessionID = jdata.getString("sessionID");

                        // The oauth code and socialID stored under "ZL_VN" are the ones passed in,
                        // not values from the reply, and they are also what onComplete returns
                        // below.
                        M6_LoginConstants.storeChannelLogin(ctx, _userID, _sessionID, oauthcode, "ZL_VN", socialID);
                        try {
                            JSONObject extInfo = jdata.getJSONObject("extInfo");
                            if (extInfo.length() != 0) {
                                String bypass = extInfo.getString("bypass");
                                FileUtils.set(ctx, bypass, BYPASS);
                                FileUtils.set(ctx, jdata.getJSONObject("extInfo").toString(), EXT_INFO);
                                Log.d(VNG_LOGTAG, "EXT_INFO: " + jdata.getJSONObject("extInfo").toString());
                            } else {
                                FileUtils.set(ctx, "", EXT_INFO);
                            }
                        } catch (Exception ex) {
                            Log.d(VNG_LOGTAG, "JSON DATA DOEST NOT EXIST KEY: " + ex.getMessage());
                            FileUtils.set(ctx, "", EXT_INFO);
                        }
                        listener.onComplete(_userID, _sessionID, oauthcode, socialID);
                    } else {
                        M6_LoginConstants.clearcacheSocial(ctx, "ZL_VN");
                        listener.onError(mgs, error + "");
                    }
                } catch (JSONException e) {
                    System.out.println("Error: " + e.getMessage());
                    M6_LoginConstants.clearcacheSocial(ctx, "ZL_VN");
                    listener.onError(e.getMessage(), "-3");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] errorResponse, Throwable e) {
                listener.onError(ctx.getResources().getString(R.string.mto_txtmsg_lostconnection), "-400");

            }
        });
    }

    /**
     * Logs in as a guest using only the device ID. It requires an Activity context for
     * Utilities.getIID.
     */
    public static void GuestLogin(final Context ctx, final IGuestLoginListener listner) {
        String gameID = Constants.GAMEID(ctx);
        String deviceID = Utilities.getIID((Activity) ctx);

        RequestParams params = new RequestParams();
        params.add("deviceID", deviceID);
        String timestamp = System.currentTimeMillis() / 1000 + "";
        params.add("timestamp", timestamp);

        // The guest "sig" covers only gameID, device ID and timestamp, because no user credentials
        // exist yet.
        params.add("sig", AI.jdwp(new String[]{gameID, deviceID,
                timestamp}));
        params.add("gameID", gameID);
        params.add("ver", AI.prt("1.2.3"));

        M6_HTTPModel.doPost(URL_GUESTLOGIN(ctx), params, new M6_HTTPListener() {
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] response) {
                try {
                    JSONObject data = new JSONObject(new String(response));
                    int error = data.getInt("returnCode");
                    String mgs = data.getString("message");
                    if (error == 1) {
                        JSONObject jdata = data.getJSONObject("data");
                        String _userID = jdata.getString("userID");
                        String _sessionID = jdata.getString("sessionID");
                        String _accountName = jdata.getString("accountName");
                        // Stores the guest session under "GU_VN" with empty oauth and social
                        // fields. ProtectAccount later reads this entry back as JSON with "UserID"
                        // and "SessionID".
                        M6_LoginConstants.storeChannelLogin(ctx, _userID, _sessionID, "", "GU_VN", "");
                        try {
                            JSONObject extInfo = jdata.getJSONObject("extInfo");
                            if (extInfo.length() != 0) {
                                String bypass = extInfo.getString("bypass");
                                FileUtils.set(ctx, bypass, BYPASS);
                                FileUtils.set(ctx, jdata.getJSONObject("extInfo").toString(), EXT_INFO);
                                Log.d(VNG_LOGTAG, "EXT_INFO: " + jdata.getJSONObject("extInfo").toString());
                            } else {
                                FileUtils.set(ctx, "", EXT_INFO);
                            }
                        } catch (Exception ex) {
                            Log.d(VNG_LOGTAG, "JSON DATA DOEST NOT EXIST KEY: " + ex.getMessage());
                            FileUtils.set(ctx, "", EXT_INFO);
                        }
                        // The fourth argument is always the literal "false" here; accountName
                        // comes from the reply.
                        listner.onComplete(_userID, _sessionID, _accountName, "false");
                    } else {
                        M6_LoginConstants.clearcacheSocial(ctx, "GU_VN");
                        listner.onError(mgs, error + "");
                    }
                } catch (JSONException e) {
                    System.out.println("Error: " + e.getMessage());
                    M6_LoginConstants.clearcacheSocial(ctx, "GU_VN");
                    listner.onError(e.getMessage(), "-3");
                }
            }

            public void onFailure(int statusCode, Header[] headers,
                                  byte[] errorResponse, Throwable e) {
                listner.onError(ctx.getResources().getString(R.string.mto_txtmsg_lostconnection), "-400");
            }
        });

    }

    /**
     * Binds an email and password to the current guest account. The guest's user ID comes from the
     * stored "GU_VN" record, not from a parameter.
     */
    public static void ProtectAccount(Context ctx, String email, String pass, M6_MappingListener listener) {
        String gameID = Constants.GAMEID(ctx);
        String userID_Guest = "";
        try {
            // If there is no stored guest record, or it lacks "UserID", the exception is swallowed
            // and the request goes out with an empty userID, which also enters the "sig" value.
            String guestdata = FileUtils.get(ctx, "GU_VN");
            userID_Guest = new JSONObject(guestdata).getString("UserID");
        } catch (Exception ex) {
        }
        RequestParams params = new RequestParams();
        params.add("password", md5(pass));
        params.add("email", email);
        params.add("userID", userID_Guest);
        String timestamp = System.currentTimeMillis() / 1000 + "";
        params.add("timestamp", timestamp);
        params.add("sig", AI.jdwp(new String[]{gameID, userID_Guest, email, md5(pass),
                timestamp}));
        params.add("gameID", gameID);
        params.add("ver", AI.prt("1.2.3"));

        M6_HTTPModel.doPost(URL_PROTECTACCOUNT(ctx), params, new M6_HTTPListener() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] response) {
                try {
                    JSONObject data = new JSONObject(new String(response));
                    int error = data.getInt("returnCode");
                    String mgs = data.getString("message");
                    if (error == 1) {
                        JSONObject jdata = data.getJSONObject("data");
                        String _userID = jdata.getString("userID");
                        String _accountName = jdata.getString("accountName");
                        String _email = jdata.getString("email");
                        // IS_PROTECTED is set to "true" before the stored session is read. If the
                        // "GU_VN" record has no "SessionID", the flag stays set while the listener
                        // receives -3.
                        FileUtils.set(ctx, "true", Constants.IS_PROTECTED);
                        String guestdata = FileUtils.get(ctx, "GU_VN");

                        // The session ID returned to the listener is the one already stored for
                        // the guest, because this reply carries only userID, accountName and
                        // email.
                        String sessionID = new JSONObject(guestdata).getString("SessionID");

                        listener.onResult(_userID, _accountName, _email, sessionID);
                    } else {
                        // This listener takes the code string first and the message second, the
                        // reverse of the login listeners. No channel cache is cleared on failure.
                        listener.onError(error + "", mgs);
                    }
                } catch (JSONException e) {
                    System.out.println("Error: " + e.getMessage());
                    listener.onError("-3", e.getMessage());
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] errorResponse, Throwable e) {
                listener.onError("-400", ctx.getResources().getString(R.string.mto_txtmsg_lostconnection));
            }
        });
    }

    /**
     * Recovers an account from email and password. A successful reply replaces the "GU_VN" session
     * with the recovered user's IDs; unlike the login methods, it does not touch EXT_INFO or
     * BYPASS.
     */
    public static void RecoveryAccount(Context ctx, String email, String pass, M6_RecoverListener listener) {
        String gameID = Constants.GAMEID(ctx);
        RequestParams params = new RequestParams();
        params.add("password", md5(pass));
        params.add("email", email);
        String timestamp = System.currentTimeMillis() / 1000 + "";
        params.add("timestamp", timestamp);
        params.add("sig", AI.jdwp(new String[]{gameID, email, md5(pass),
                timestamp}));
        params.add("gameID", gameID);
        params.add("ver", AI.prt("1.2.3"));

        M6_HTTPModel.doPost(URL_RECOVERY(ctx), params, new M6_HTTPListener() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] response) {
                try {
                    JSONObject data = new JSONObject(new String(response));
                    int error = data.getInt("returnCode");
                    String mgs = data.getString("message");
                    if (error == 1) {
                        JSONObject jdata = data.getJSONObject("data");
                        String _userID = jdata.getString("userID");
                        String _accountName = jdata.getString("accountName");
                        String _email = jdata.getString("email");
                        String _sessionID = jdata.getString("sessionID");

                        // Stored under the guest key "GU_VN" with empty oauth and social fields,
                        // so a later ProtectAccount call reads this recovered user's ID and
                        // session.
                        M6_LoginConstants.storeChannelLogin(ctx, _userID, _sessionID, "", "GU_VN", "");
                        listener.onResult(_userID, _accountName, _email, _sessionID);
                    } else {
                        listener.onError(error + "", mgs);
                    }
                } catch (JSONException e) {
                    System.out.println("Error: " + e.getMessage());
                    listener.onError("-3", e.getMessage());
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] errorResponse, Throwable e) {
                listener.onError("-400", ctx.getResources().getString(R.string.mto_txtmsg_lostconnection));
            }
        });
    }

    /**
     * Asks the server to start a password reset for the email. It stores nothing and clears
     * nothing; the listener only learns success or a code and message.
     */
    public static void ForgetPassword(final Context ctx, String email, final M6_ForgetPasswordListner listener) {
        String gameID = Constants.GAMEID(ctx);
        RequestParams params = new RequestParams();
        params.add("email", email);
        String timestamp = System.currentTimeMillis() / 1000 + "";
        params.add("timestamp", timestamp);
        // The signed fields are only gameID, email and timestamp, in that order.
        params.add("sig", AI.jdwp(new String[]{gameID, email, timestamp}));
        params.add("gameID", gameID);
        params.add("ver", AI.prt("1.2.3"));

        M6_HTTPModel.doPost(URL_FORGETPASS(ctx), params, new M6_HTTPListener() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] response) {
                try {
                    JSONObject data = new JSONObject(new String(response));
                    int error = data.getInt("returnCode");
                    String mgs = data.getString("message");
                    // On success no fields from "data" are read, so a reply with returnCode 1
                    // needs only "returnCode" and "message" to succeed.
                    if (error == 1) {
                        listener.onSuccess();
                    } else {
                        listener.onError(error + "", mgs);
                    }
                } catch (JSONException e) {
                    System.out.println("Error: " + e.getMessage());
                    listener.onError("-3", e.getMessage());

                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] errorResponse, Throwable e) {
                listener.onError("-400", ctx.getResources().getString(R.string.mto_txtmsg_lostconnection));
            }
        });
    }

    /**
     * Exchanges an FB socialID and oauth code for a game session under channel key "FB_VN". Like
     * the Zalo request, the oauth code and socialID stored and returned are the caller's own
     * values.
     */
    public static void requestFBLogin(final Context ctx, final String socialID, final String oauthCode, final IFBLoginListener listner) {
        String gameID = Constants.GAMEID(ctx);
        String deviceID = Utilities.getIID((Activity) ctx);

        RequestParams params = new RequestParams();
        params.add("deviceID", deviceID);
        String timestamp = System.currentTimeMillis() / 1000 + "";
        params.add("timestamp", timestamp);

        // Unlike the Zalo request, the app ID is not part of this "sig"; the order is gameID,
        // socialID, oauth code, timestamp.
        params.add("sig", AI.jdwp(new String[]{gameID, socialID, oauthCode,
                timestamp}));
        params.add("gameID", gameID);
        params.add("socialID", socialID);
        params.add("oauthCode", oauthCode);
        params.add("ver", AI.prt("1.2.3"));

        M6_HTTPModel.doPost(URL_FBLOGIN(ctx), params, new M6_HTTPListener() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] response) {

                try {
                    JSONObject data = new JSONObject(new String(response));
                    int error = data.getInt("returnCode");
                    String mgs = data.getString("message");

                    if (error == 1) {

                        JSONObject jdata = data.getJSONObject("data");
                        String _userID = jdata.getString("userID");
                        String _sessionID = jdata.getString("sessionID");


                        M6_LoginConstants.storeChannelLogin(ctx, _userID, _sessionID, oauthCode, "FB_VN", socialID);
                        try {
                            JSONObject extInfo = jdata.getJSONObject("extInfo");
                            if (extInfo.length() != 0) {
                                String bypass = extInfo.getString("bypass");
                                FileUtils.set(ctx, bypass, BYPASS);
                                FileUtils.set(ctx, jdata.getJSONObject("extInfo").toString(), EXT_INFO);
                                Log.d(VNG_LOGTAG, "EXT_INFO: " + jdata.getJSONObject("extInfo").toString());
                            } else {
                                FileUtils.set(ctx, "", EXT_INFO);
                            }
                        } catch (Exception ex) {
                            Log.d(VNG_LOGTAG, "JSON DATA DOEST NOT EXIST KEY: " + ex.getMessage());
                            FileUtils.set(ctx, "", EXT_INFO);
                        }

                        // onSuccess gets the caller's socialID, while userID and sessionID come
                        // from the reply.
                        listner.onSuccess(_userID, _sessionID, socialID);
                    } else {
                        M6_LoginConstants.clearcacheSocial(ctx, "FB_VN");
                        // The listener's onError takes the message first and then the code as a
                        // string, as in the Zalo and guest flows.
                        listner.onError(mgs, error + "");
                    }
                } catch (JSONException e) {
                    System.out.println("Error: " + e.getMessage());
                    M6_LoginConstants.clearcacheSocial(ctx, "FB_VN");
                    listner.onError(e.getMessage(), "-3");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] errorResponse, Throwable e) {
                listner.onError(ctx.getResources().getString(R.string.mto_txtmsg_lostconnection), "-400");
            }
        });

    }

    /**
     * Same flow as requestFBLogin but posts to URL_CREATEUSERGOOGLE and caches under "GG_VN". The
     * userID parameter is the social ID sent as "socialID", not the game user ID the reply
     * returns.
     */
    public static void requestGoogleLogin(Context ctx, final String userID, String oauthCode, final IFGGLoginListener listner) {
        String gameID = Constants.GAMEID(ctx);
        String deviceID = Utilities.getIID((Activity) ctx);

        RequestParams params = new RequestParams();
        params.add("deviceID", deviceID);
        String timestamp = System.currentTimeMillis() / 1000 + "";
        params.add("timestamp", timestamp);

        params.add("sig", AI.jdwp(new String[]{gameID, userID, oauthCode,
                timestamp}));
        params.add("gameID", gameID);
        // The caller's userID is both the signed social value and the "socialID" field, and it is
        // stored as the socialID under "GG_VN" below.
        params.add("socialID", userID);
        params.add("oauthCode", oauthCode);
        params.add("ver", AI.prt("1.2.3"));

        M6_HTTPModel.doPost(URL_CREATEUSERGOOGLE(ctx), params, new M6_HTTPListener() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] response) {

                try {
                    JSONObject data = new JSONObject(new String(response));
                    int error = data.getInt("returnCode");
                    String mgs = data.getString("message");

                    if (error == 1) {

                        JSONObject jdata = data.getJSONObject("data");
                        String _userID = jdata.getString("userID");
                        String _sessionID = jdata.getString("sessionID");
                        // Caches under "GG_VN" the oauth code and social ID given by the caller,
                        // together with the session from the reply; onSuccess then receives only
                        // the reply's userID and sessionID.
                        M6_LoginConstants.storeChannelLogin(ctx, _userID, _sessionID, oauthCode, "GG_VN", userID);
                        try {
                            JSONObject extInfo = jdata.getJSONObject("extInfo");
                            if (extInfo.length() != 0) {
                                String bypass = extInfo.getString("bypass");
                                FileUtils.set(ctx, bypass, BYPASS);
                                FileUtils.set(ctx, jdata.getJSONObject("extInfo").toString(), EXT_INFO);
                                Log.d(VNG_LOGTAG, "EXT_INFO: " + jdata.getJSONObject("extInfo").toString());
                            } else {
                                FileUtils.set(ctx, "", EXT_INFO);
                            }
                        } catch (Exception ex) {
                            Log.d(VNG_LOGTAG, "JSON DATA DOEST NOT EXIST KEY: " + ex.getMessage());
                            FileUtils.set(ctx, "", EXT_INFO);
                        }
                        listner.onSuccess(_userID, _sessionID);
                    } else {
                        M6_LoginConstants.clearcacheSocial(ctx, "GG_VN");
                        listner.onError(mgs, error + "");
                    }
                } catch (JSONException e) {
                    System.out.println("Error: " + e.getMessage());
                    M6_LoginConstants.clearcacheSocial(ctx, "GG_VN");
                    // Clears "GG_VN" only when the reply cannot be parsed or is rejected; a
                    // transport failure, handled next, leaves the cache as it was.
                    listner.onError(e.getMessage(), "-3");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] errorResponse, Throwable e) {
                listner.onError(ctx.getResources().getString(R.string.mto_txtmsg_lostconnection), "-400");
            }
        });
    }
}
