/*
 * Sends a Zalo message for callers that come through ZaloSocialMng.sendMessages, either through an
 * in-app dialog or by a direct post to the Zalo Graph message endpoint. start first checks the
 * calling stack frame. On Android M and later it then waits for the storage permission answer
 * before going on. handleBusinessLogic calls forceLogin for Zalo and picks the path by
 * EHandleType. requestAPI shows a loading dialog, posts the token, text, recipient and link, and
 * hands the parsed JSON reply or the error to the SocialTaskCompleted listener. A single lazily
 * made instance serves all callers, so its loading field is shared across calls too.
 */
package vn.com.quadeno.zalosocial;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;

import com.android.m6.guestlogin.BaseActivity;
import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.LoadingDialog;
import com.android.m6.guestlogin.listener.ConfirmationPopUpListener;
import com.android.m6.guestlogin.listener.IRequestPermisionListener;
import com.android.m6.guestlogin.listener.LoginSocialListener;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.android.m6.guestlogin.listener.SocialTaskCompleted;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.loopj.android.http.RequestParams;
import com.quadeno.mb.sdk.R;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.quadeno.corebusinesslogic.social.AbstractFeatures;
import vn.com.quadeno.entity.enums.EHandleType;
import vn.com.quadeno.entity.enums.ESocialType;
import vn.com.quadeno.entity.social.LoginInfo;
import vn.com.quadeno.entity.social.SocialModel;
import vn.com.quadeno.entity.social.ZaloSendMessageModel;
import vn.com.quadeno.zalosocial.ui.ConfirmationDialog;
import vn.com.quadeno.zalosocial.ui.ZaloSendMgsDialog;

/**
 * Description: ZaloSendMessages can use both Zalo API and VNG UI to send messages.
 */
public class ZaloSendMessages extends AbstractFeatures {
    /**
     * The shared instance, kept in a static field once getInstance first creates it.
     */
    private static ZaloSendMessages helper;
    /**
     * Loading dialog of the latest API request; since the instance is shared, each new request
     * replaces the dialog held from an earlier call.
     */
    LoadingDialog loading = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ZaloSendMessages getInstance() {
        if (helper == null) {
            helper = new ZaloSendMessages();
        }

        return helper;
    }


    /**
     * Description: Start Zalo SendMessages.
     *
     * @param activity:           Your MainActivity
     * @param eHandleType
     * @param socialInfo
     * @param socialTaskCompleted
     */
    @Override
    public void start(final Activity activity, final EHandleType eHandleType, final SocialModel socialInfo, final SocialTaskCompleted socialTaskCompleted) throws Exception {

        // The check has to be made directly inside start: isAccessRight looks at a frame counted
        // from its own caller, so moving this call into a helper method would shift the frame it
        // inspects.
        if (!isAccessRight()) {
            throw new Exception("Violate Design Pattern! Only 'shareFeeds' method of ZaloSocialMng class can use 'start' method");
        }

        // From Android M on, the storage permission request is made first. Granted or refused,
        // the flow continues the same way, so the answer never blocks sending. Below M it goes
        // straight on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            BaseActivity.ExecuteRequestRuntime(activity, BaseActivity.REQUEST_READ_WRITE_STORGAGE, new IRequestPermisionListener() {
                @Override
                public void onCompleted(boolean wasgranted) {
                    // socialInfo must be a ZaloSendMessageModel; the cast runs inside the
                    // permission callback, so a wrong model type throws ClassCastException there
                    // rather than from start.
                    handleBusinessLogic(activity, eHandleType, (ZaloSendMessageModel) socialInfo, socialTaskCompleted);
                }

                @Override
                public void onCancel() {
                    handleBusinessLogic(activity, eHandleType, (ZaloSendMessageModel) socialInfo, socialTaskCompleted);
                }
            });
        } else {
            handleBusinessLogic(activity, eHandleType, (ZaloSendMessageModel) socialInfo, socialTaskCompleted);
        }
    }

    /**
     * Once forceLogin yields a LoginInfo, UI opens the send dialog and API posts directly; any
     * other EHandleType ends without calling the listener. A login failure goes to
     * listener.onFailure with an empty first argument and the login message.
     */
    private void handleBusinessLogic(final Activity activity, final EHandleType eHandleType, final ZaloSendMessageModel zaloSendMessageModel, final SocialTaskCompleted listener) {
        forceLogin(activity, ESocialType.ZALO, new LoginSocialListener() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                if (eHandleType.equals(EHandleType.UI)) {
                    Log.d(Constants.VNG_LOG, "Zalo share via VNG UI");
                    final ZaloSendMgsDialog zaloSendMgsDialog = new ZaloSendMgsDialog(activity, loginInfo, zaloSendMessageModel, listener);
                    // Cancelling the send dialog, such as with the back key, does not close it:
                    // the handler shows it again and puts a confirmation over it.
                    zaloSendMgsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            zaloSendMgsDialog.show();
                            ConfirmationDialog confirmationDialog = new ConfirmationDialog(activity, new ConfirmationPopUpListener() {
                                // The confirmation's onRetry is the answer that really closes: it
                                // dismisses the send dialog and reports onCancel to the listener.
                                @Override
                                public void onRetry() {
                                    zaloSendMgsDialog.dismiss();
                                    listener.onCancel();
                                }

                                // The confirmation's other answer does nothing, so the send dialog
                                // stays open and the flow continues there.
                                @Override
                                public void onCancel() {

                                }
                            });
                            confirmationDialog.setText(activity.getResources().getString(R.string.mto_confirm_closed_sendmgs));
                            confirmationDialog.show();
                        }
                    });
                    zaloSendMgsDialog.show();
                } else if (eHandleType.equals(EHandleType.API)) {
                    Log.d(Constants.VNG_LOG, "Zalo invite via API");
                    requestAPI(activity, loginInfo, zaloSendMessageModel, listener);
                }
            }

            @Override
            public void onFailure(String mgs) {
                listener.onFailure("", mgs);
            }
        });
    }


    /**
     * Description: Request Zalo Send Message API.
     *
     * @param activity
     * @param loginInfo
     * @param socialModel
     * @param socialTaskCompleted
     */
    @Override
    public void requestAPI(final Activity activity, LoginInfo loginInfo, SocialModel socialModel, final SocialTaskCompleted socialTaskCompleted) {
        try {
            // Dialogs are created and shown on the UI thread, hence runOnUiThread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On the UI thread dismiss takes effect at once, so isShowing is then false
                    // and the check below always builds and shows a fresh dialog, whether or not
                    // one existed before.
                    if (loading != null) {
                        loading.dismiss();
                    }
                    if (loading == null || !loading.isShowing()) {
                        loading = new LoadingDialog(activity, false, false);
                        loading.show();
                    }
                }
            });
            // Form fields sent: access_token from the login, the message text, the recipient in
            // "to" and the link; the casts need socialModel to be a ZaloSendMessageModel.
            RequestParams params = new RequestParams();
            params.put("access_token", loginInfo.getAccessToken());
            params.put("message", ((ZaloSendMessageModel) socialModel).messageContext);
            params.put("to", ((ZaloSendMessageModel) socialModel).to);
            params.put("link", ((ZaloSendMessageModel) socialModel).urlShare);

            M6_HTTPModel.doPost("https://graph.zalo.me/v2.0/me/message", params, new M6_HTTPListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        if (loading != null) {
                            loading.dismiss();
                        }
                        // The body is decoded with the platform default charset and must parse as
                        // a JSON object; an array or plain text throws JSONException and goes to
                        // onFailure with the parser's message.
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
     * The frame two below this method is expected to be the caller of start, with start between.
     * Adding or removing any call level in between moves that frame and makes every call fail. The
     * length check keeps a short trace from throwing.
     */
    private static boolean isAccessRight() {
        // startCaller, inherited from AbstractFeatures, turns this trace into the index of the
        // frame that is checked.
        final StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        final int caller = startCaller(stackTraceElements);
        boolean isRightAccess = false;
        // Matching is by exact class name and method name, so renaming ZaloSocialMng.sendMessages,
        // or reaching start from any other method, makes start throw.
        if (stackTraceElements.length > caller && stackTraceElements[caller].getClassName().equals(ZaloSocialMng.class.getName()) && stackTraceElements[caller].getMethodName().equals("sendMessages")) {
            isRightAccess = true;
        }
        return isRightAccess;
    }
}
