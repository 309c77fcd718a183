/*
 * Shares a post to a Zalo feed for callers that come through ZaloSocialMng.shareFeed, either
 * through an in-app dialog or by a direct post to the Zalo Graph feed endpoint. start checks the
 * calling stack frame and, on Android M and later, waits for the storage permission answer.
 * handleBusinessLogic then calls forceLogin for Zalo and decides the kind of share from the
 * model's fields. When image, title and description are all set, generateLink first builds a
 * signed, encoded share link and writes it into the model's urlShare; a plain link share needs
 * only urlShare and messageContext. The UI path loads the Zalo profile before it shows the dialog,
 * and the API path posts the message and link with the access token.
 */
package vn.com.quadeno.zalosocial;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.android.m6.guestlogin.BaseActivity;
import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.LoadingDialog;
import com.android.m6.guestlogin.listener.ConfirmationPopUpListener;
import com.android.m6.guestlogin.listener.IRequestPermisionListener;
import com.android.m6.guestlogin.listener.LoginSocialListener;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.listener.SocialTaskCompleted;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.model.RequestSigner;
import com.android.m6.guestlogin.utils.FileUtils;
import com.loopj.android.http.RequestParams;
import com.quadeno.mb.sdk.R;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.quadeno.corebusinesslogic.social.AbstractFeatures;
import vn.com.quadeno.entity.enums.EHandleType;
import vn.com.quadeno.entity.enums.ESocialType;
import vn.com.quadeno.entity.social.LoginInfo;
import vn.com.quadeno.entity.social.SocialModel;
import vn.com.quadeno.entity.social.ZaloShareFeedModel;
import vn.com.quadeno.zalosocial.ui.ConfirmationDialog;
import vn.com.quadeno.zalosocial.ui.ZaloShareDialog;

/**
 * Description: ZaloShareFeeds can using both Zalo API and Zalo UI to share.
 */
public class ZaloShareFeeds extends AbstractFeatures {
    /**
     * The shared instance, kept in a static field once getInstance first creates it.
     */
    private static ZaloShareFeeds helper;
    /**
     * Loading dialog of the latest API request; since the instance is shared, each new request
     * replaces the dialog held from an earlier call.
     */
    LoadingDialog loading = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ZaloShareFeeds getInstance() {
        if (helper == null) {
            helper = new ZaloShareFeeds();
        }

        return helper;
    }


    /**
     * Description: Start Zalo Share
     *
     * @param activity:           Your MainActivity
     * @param eHandleType
     * @param socialInfo
     * @param socialTaskCompleted
     */
    @Override
    public void start(final Activity activity, final EHandleType eHandleType, final SocialModel socialInfo, final SocialTaskCompleted socialTaskCompleted) throws Exception {

        // The check has to be made directly inside start, because isAccessRight counts frames from
        // its own caller.
        if (!isAccessRight()) {
            throw new Exception("Violate Design Pattern! Only 'shareFeeds' method of ZaloSocialMng class can use 'start' method");
        }

        // From Android M on, the storage permission request is made first. Granted or refused,
        // the flow continues the same way. Below M it goes straight on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            BaseActivity.ExecuteRequestRuntime(activity, BaseActivity.REQUEST_READ_WRITE_STORGAGE, new IRequestPermisionListener() {
                @Override
                public void onCompleted(boolean wasgranted) {
                    // socialInfo must be a ZaloShareFeedModel; the cast runs inside the permission
                    // callback, so a wrong type throws ClassCastException there rather than from
                    // start.
                    handleBusinessLogic(activity, eHandleType, (ZaloShareFeedModel) socialInfo, socialTaskCompleted);
                }

                @Override
                public void onCancel() {
                    handleBusinessLogic(activity, eHandleType, (ZaloShareFeedModel) socialInfo, socialTaskCompleted);
                }
            });
        } else {
            handleBusinessLogic(activity, eHandleType, (ZaloShareFeedModel) socialInfo, socialTaskCompleted);
        }
    }

    /**
     * The model chooses the kind of share. With urlImage, title and description all non-empty, a
     * link is generated. Failing that, urlShare together with messageContext gives a plain link
     * share. Otherwise the listener gets a failure. An EHandleType other than UI or API ends with
     * no listener call, and a login failure goes to onFailure with the login message.
     */
    private void handleBusinessLogic(final Activity activity, final EHandleType eHandleType, final ZaloShareFeedModel zaloShareFeedModel, final SocialTaskCompleted listener) {
        forceLogin(activity, ESocialType.ZALO, new LoginSocialListener() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                // Example: a model with title and urlShare but no urlImage skips link generation
                // and falls to the second check, which also needs messageContext.
                if (!TextUtils.isEmpty(zaloShareFeedModel.urlImage) && !TextUtils.isEmpty(zaloShareFeedModel.title) && !TextUtils.isEmpty(zaloShareFeedModel.description)) {
                    Pair<String, String> result = generateLink(activity, zaloShareFeedModel.urlImage, zaloShareFeedModel.title, zaloShareFeedModel.description, zaloShareFeedModel.urlShare);
                    // == compares references. It matches only because generateLink builds its
                    // status from the same string literal, and equal literals are interned to one
                    // object; a status built at run time, such as by concatenation, would never
                    // match here.
                    if (result.first == "SUCCESS") {
                        // The caller's model is changed in place: urlShare now holds the generated
                        // link, and both the dialog and requestAPI send that link.
                        zaloShareFeedModel.urlShare = result.second;
                        if (eHandleType.equals(EHandleType.UI)) {
                            // The profile lookup only feeds the dialog: if it fails, the dialog
                            // still opens with the LoginInfo from forceLogin.
                            requestZaloProfile(activity, loginInfo, new LoginSocialListener() {
                                @Override
                                public void onSuccess(LoginInfo socialInfo) {
                                    showZaloShareUI(activity, socialInfo, zaloShareFeedModel, listener);
                                }

                                @Override
                                public void onFailure(String mgs) {
                                    showZaloShareUI(activity, loginInfo, zaloShareFeedModel, listener);
                                }
                            });
                        } else if (eHandleType.equals(EHandleType.API)) {
                            Log.d(Constants.VNG_LOG, "Zalo share via API");
                            requestAPI(activity, loginInfo, zaloShareFeedModel, listener);
                        }
                    } else {
                        listener.onFailure("", result.second);
                    }
                } else if (!TextUtils.isEmpty(zaloShareFeedModel.urlShare) && !TextUtils.isEmpty(zaloShareFeedModel.messageContext)) {
                    if (eHandleType.equals(EHandleType.UI)) {
                        requestZaloProfile(activity, loginInfo, new LoginSocialListener() {
                            @Override
                            public void onSuccess(LoginInfo socialInfo) {
                                showZaloShareUI(activity, socialInfo, zaloShareFeedModel, listener);
                            }

                            @Override
                            public void onFailure(String mgs) {
                                showZaloShareUI(activity, loginInfo, zaloShareFeedModel, listener);
                            }
                        });
                    } else if (eHandleType.equals(EHandleType.API)) {
                        Log.d(Constants.VNG_LOG, "Zalo share via API");
                        requestAPI(activity, loginInfo, zaloShareFeedModel, listener);
                    }
                } else {
                    listener.onFailure("", "Cannot detect type of zalo share feed!. Please check ZaloShareFeedModel again!");
                }

            }

            @Override
            public void onFailure(String mgs) {
                listener.onFailure("", mgs);
            }
        });
    }

    /**
     * Opens the share dialog with the given login data. Cancelling it re-shows the dialog under a
     * confirmation: the confirmation's onRetry dismisses the dialog and reports onCancel to the
     * listener, while its other answer leaves the dialog open.
     */
    private void showZaloShareUI(final Activity activity, LoginInfo loginInfo, final ZaloShareFeedModel zaloShareFeedModel, final SocialTaskCompleted listener) {
        Log.d(Constants.VNG_LOG, "Zalo share via VNG UI");
        final ZaloShareDialog zaloShareDialog = new ZaloShareDialog(activity, loginInfo, zaloShareFeedModel, listener);
        zaloShareDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                zaloShareDialog.show();
                ConfirmationDialog confirmationDialog = new ConfirmationDialog(activity, new ConfirmationPopUpListener() {
                    @Override
                    public void onRetry() {
                        zaloShareDialog.dismiss();
                        listener.onCancel();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                confirmationDialog.setText(activity.getResources().getString(R.string.mto_confirm_closed_share));
                confirmationDialog.show();
            }
        });
        zaloShareDialog.show();
    }

    /**
     * Returns a pair whose first element is "SUCCESS" with the share URL in second, or "ERROR"
     * with a message in second. It reads the newest login channel name stored through FileUtils,
     * then the data stored under that name, which must be JSON holding UserID and SessionID. A
     * missing key throws JSONException, which the outer catch turns into an ERROR pair.
     */
    private Pair<String, String> generateLink(Activity act, String imageUrl, String title, String description, String url) {
        Log.d(Constants.VNG_LOG, "Facebook Share: =>generateLink ");
        String output = "";
        // Each line calls FileUtils.get twice, once to test and once to take the value; a null or
        // empty result becomes "", which is then used as the key for the next lookup.
        String loginType = (TextUtils.isEmpty(FileUtils.get(act, Constants.NEWEST_LOGIN_CHANNEL))) ? "" : FileUtils.get(act, Constants.NEWEST_LOGIN_CHANNEL);
        String loginData = (TextUtils.isEmpty(FileUtils.get(act, loginType))) ? "" : FileUtils.get(act, loginType);
        Pair share;
        try {
            // With no stored login data there is no UserID or SessionID, so ERROR is returned
            // before url is even looked at.
            if (!TextUtils.isEmpty(loginData)) {
                JSONObject localJson = new JSONObject(loginData);
                String userID = localJson.getString("UserID");
                String sessionID = localJson.getString("SessionID");
                // url is the model's urlShare; if it is empty, no link is built, even though
                // image, title and description are all set.
                if (TextUtils.isEmpty(url)) {
                    share = new Pair("ERROR", "URL is null");
                } else {
                    // The signature covers these six values in exactly this order, and reordering
                    // the array changes sig.
                    String sig = RequestSigner.sign(new String[]{
                            url,
                            title,
                            description,
                            imageUrl,
                            userID, // UserId
                            sessionID});  // SessionId

                    // The JSON carries the same six values plus sig under short keys. The catch
                    // only logs, so the keys put before any failure are kept.
                    JSONObject inputJson = new JSONObject();
                    try {
                        inputJson.put("img", imageUrl);
                        inputJson.put("title", title);
                        inputJson.put("url", url);
                        inputJson.put("uid", userID);
                        inputJson.put("session", sessionID);
                        inputJson.put("desc", description);
                        inputJson.put("sig", sig);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String input = inputJson.toString();
                    // input.getBytes uses the platform default charset. Base64.DEFAULT wraps the
                    // output with a newline every 76 characters and at the end, and those newlines
                    // stay until percent-encoding turns them into %0A.
                    byte[] bytesEncoded = Base64.encode(input.getBytes(), android.util.Base64.DEFAULT);
                    try {
                        // Base64 output is pure ASCII, so decoding it as UTF-8 gives back the same
                        // characters.
                        output = new String(bytesEncoded, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Encoded twice: the first pass turns characters such as '=', '+', '/' and
                    // newline into %XX, and the second turns each '%' into %25. For example, '='
                    // becomes %3D and then %253D, so a single URL decode still leaves %3D.
                    output = Uri.encode(Uri.encode(output));
                    // The encoded link carries the session, so it is not logged
                    Log.d(Constants.VNG_LOG, "FB_Share_Link: generated");

                    // %s1 and %s2 are literal placeholders swapped by String.replace, not format
                    // specifiers. The encoded blob cannot contain "%s", because after encoding
                    // every '%' is followed by two hex digits. Example: a game id of "abc" gives
                    // host login.abc.share-host.example.
                    String templateHtml = "https://login.%s1.share-host.example/share_zalo.php/%s2";
                    String htmlShare = templateHtml.replace("%s1", Constants.GAMEID(act)).replace("%s2", output);
                    Log.d(Constants.VNG_LOG, "html: generated");
                    share = new Pair("SUCCESS", htmlShare);
                }
            } else {
                share = new Pair("ERROR", "Cannot get userID and sessionID. Please using VNG Login UI to login FIRST! ");
            }
        } catch (JSONException e) {
            // A missing UserID or SessionID key, or stored data that is not valid JSON, ends here
            // with the parser's message.
            share = new Pair("ERROR", e.getMessage());
        }
        return share;
    }


    /**
     * Description: Request Zalo Share API.
     *
     * @param activity
     * @param loginInfo
     * @param socialModel
     * @param socialTaskCompleted
     */
    @Override
    public void requestAPI(final Activity activity, LoginInfo loginInfo, SocialModel socialModel, final SocialTaskCompleted socialTaskCompleted) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loading != null) {
                        loading.dismiss();
                    }
                    if (loading == null || !loading.isShowing()) {
                        loading = new LoadingDialog(activity, false, false);
                        loading.show();
                    }
                }
            });
            // Form fields sent: access_token, the message text and the link; there is no
            // recipient, unlike the message endpoint. The casts need socialModel to be a
            // ZaloShareFeedModel.
            RequestParams params = new RequestParams();
            params.put("access_token", loginInfo.getAccessToken());
            params.put("message", ((ZaloShareFeedModel) socialModel).messageContext);
            params.put("link", ((ZaloShareFeedModel) socialModel).urlShare);

            M6_HTTPModel.doPost("https://graph.zalo.me/v2.0/me/feed", params, new M6_HTTPListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        if (loading != null) {
                            loading.dismiss();
                        }
                        // The body must parse as a JSON object; anything else goes to onFailure
                        // with the parser's message.
                        JSONObject data = new JSONObject(new String(response));
                        System.out.println("Result: " + data);
                        socialTaskCompleted.onComplete(data);
                    } catch (JSONException e) {
                        socialTaskCompleted.onFailure("", e.getMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    if (loading != null) {
                        loading.dismiss();
                    }
                    // Only the Throwable's message is passed on; the status code and error body
                    // are not reported.
                    socialTaskCompleted.onFailure("", e.getMessage());
                }
            });
        } catch (Exception e) {
            // Failures while building or sending the request land here: they are logged and the
            // loading dialog is closed.
            Log.e(e.getClass().getName(), e.getMessage());
            if (loading != null) {
                loading.dismiss();
            }
        }
    }

    /**
     * The frame two below this method is expected to be the caller of start, with start between. Any
     * added or removed call level in between moves that frame and makes every call fail.
     */
    private static boolean isAccessRight() {
        final StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        // startCaller, inherited from AbstractFeatures, turns this trace into the index of the
        // frame that is checked.
        final int caller = startCaller(stackTraceElements);
        boolean isRightAccess = false;
        // Matching is by exact class name and method name: only ZaloSocialMng.shareFeed passes.
        if (stackTraceElements.length > caller && stackTraceElements[caller].getClassName().equals(ZaloSocialMng.class.getName()) && stackTraceElements[caller].getMethodName().equals("shareFeed")) {
            isRightAccess = true;
        }
        return isRightAccess;
    }
}
