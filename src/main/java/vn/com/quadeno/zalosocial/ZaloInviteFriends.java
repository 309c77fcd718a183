/*
 * Sends Zalo app invitations to chosen friends, either through an invite dialog or directly
 * through the Zalo Graph apprequests endpoint. start first checks the call stack for a call from
 * ZaloSocialMng.inviteFriends and throws otherwise. It then asks for the storage permission on
 * Android 6.0 and later and continues whatever the answer. handleBusinessLogic forces a Zalo login
 * and, depending on EHandleType, opens ZaloInviteFriendsDialog or calls requestAPI, which posts
 * the invitation and passes the response JSON to the listener. The loading dialog field is shared
 * by these calls and is closed in each HTTP callback.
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
import vn.com.quadeno.entity.social.ZaloInvitationModel;
import vn.com.quadeno.zalosocial.ui.ConfirmationDialog;
import vn.com.quadeno.zalosocial.ui.ZaloInviteFriendsDialog;

public class ZaloInviteFriends extends AbstractFeatures {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ZaloInviteFriends helper;

    public static ZaloInviteFriends getInstance(){
        if(helper == null)
            helper = new ZaloInviteFriends();

        return helper;
    }

    /**
     * socialInfo must be a ZaloInvitationModel, or the cast made when handleBusinessLogic is
     * called throws ClassCastException.
     */
    @Override
    public void start(final Activity activity, final EHandleType eHandleType, final SocialModel socialInfo, final SocialTaskCompleted socialTaskCompleted) throws Exception {
        // start throws for any call whose caller frame is not ZaloSocialMng.inviteFriends, before
        // any permission prompt or login.
        if (!isAccessRight()) {
            throw new Exception("Violate Design Pattern! Only 'shareFeeds' method of ZaloSocialMng class can use 'start' method");
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            BaseActivity.ExecuteRequestRuntime(activity, BaseActivity.REQUEST_READ_WRITE_STORGAGE, new IRequestPermisionListener() {
                @Override
                public void onCompleted(boolean wasgranted) {
                    handleBusinessLogic(activity, eHandleType, (ZaloInvitationModel) socialInfo, socialTaskCompleted);
                }
                @Override
                public void onCancel() {
                    handleBusinessLogic(activity, eHandleType, (ZaloInvitationModel) socialInfo, socialTaskCompleted);
                }
            });
        }else{
            handleBusinessLogic(activity, eHandleType, (ZaloInvitationModel) socialInfo, socialTaskCompleted);
        }

    }

    LoadingDialog loading = null;

    private void handleBusinessLogic(final Activity activity, final EHandleType eHandleType, final ZaloInvitationModel zaloInvitationModel, final SocialTaskCompleted listener) {
        forceLogin(activity, ESocialType.ZALO, new LoginSocialListener() {
            @Override
            public void onSuccess(final LoginInfo loginInfo) {
                // An EHandleType other than UI or API matches neither branch, so nothing is shown
                // or sent and the listener is not called.
                if (eHandleType.equals(EHandleType.UI)) {
                    Log.d(Constants.VNG_LOG, "Zalo share via VNG UI");

                    final ZaloInviteFriendsDialog zaloInviteFriendsDialog = new ZaloInviteFriendsDialog(activity, loginInfo, zaloInvitationModel, listener);
                    // Cancelling the invite dialog, for example with the back key, reopens it and
                    // asks for confirmation. onRetry closes it and reports onCancel, while the
                    // confirmation's own onCancel does nothing, which leaves the invite dialog
                    // open.
                    zaloInviteFriendsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            zaloInviteFriendsDialog.show();
                            ConfirmationDialog confirmationDialog = new ConfirmationDialog(activity, new ConfirmationPopUpListener() {
                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onRetry() {
                                    zaloInviteFriendsDialog.dismiss();
                                    listener.onCancel();
                                }
                            });
                            confirmationDialog.setText(activity.getResources().getString(R.string.mto_confirm_closed_invite));
                            confirmationDialog.show();
                        }
                    });
                    zaloInviteFriendsDialog.show();

                } else if (eHandleType.equals(EHandleType.API)) {
                    Log.d(Constants.VNG_LOG, "Zalo invite via API");
                    requestAPI(activity, loginInfo, zaloInvitationModel, listener);
                }
            }

            @Override
            public void onFailure(String mgs) {
                listener.onFailure("", mgs);
            }
        });
    }

    /**
     * Posts access_token, message and to as form parameters to apprequests and passes the whole
     * response object to onComplete. socialModel must be a ZaloInvitationModel for the casts to
     * succeed.
     */
    @Override
    public void requestAPI(final Activity activity, LoginInfo loginInfo, SocialModel socialModel, final SocialTaskCompleted socialTaskCompleted) {

        try {
            // The dialog is created on the UI thread, while the POST is started from the calling
            // thread without waiting for it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loading != null) loading.dismiss();
                    if(loading == null || !loading.isShowing())
                    {
                        loading = new LoadingDialog(activity,false,false);
                        loading.show();
                    }
                }
            });

            RequestParams params = new RequestParams();
            params.put("access_token", loginInfo.getAccessToken());
            params.put("message", ((ZaloInvitationModel) socialModel).messageContext);
            params.put("to", ((ZaloInvitationModel) socialModel).to);

            M6_HTTPModel.doPost("https://graph.zalo.me/v2.0/apprequests", params, new M6_HTTPListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        // The dialog is closed before parsing, so it closes whether or not the
                        // body is valid JSON. A body that is not a JSON object reports onFailure
                        // with an empty code.
                        if (loading != null) loading.dismiss();
                        JSONObject data = new JSONObject(new String(response));

                        System.out.println("Result: " + data);
                        socialTaskCompleted.onComplete(data);
                    } catch (JSONException e) {
                        socialTaskCompleted.onFailure("", e.getMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    if (loading != null)
                        loading.dismiss();
                    socialTaskCompleted.onFailure("", e.getMessage());
                }
            });
        }catch(Exception e){
            // Exceptions raised while building or posting the request, such as a
            // ClassCastException from the casts above, are logged and close the dialog.
            Log.e(e.getClass().getName(), e.getMessage());
            if (loading != null) loading.dismiss();
        }
    }

    /**
     * The stack trace starts with the VM's own frames (two on Android, one on the JVM), then this
     * method, then start, so the frame two below this method is start's direct caller. Adding or
     * removing any call level between that caller and this check moves the frame and makes the
     * check fail.
     */
    private static boolean isAccessRight() {
        StackTraceElement[] stackTraceElements = Thread.currentThread ().getStackTrace ();
        final int caller = startCaller(stackTraceElements);
        boolean isRightAccess = false;
        // A trace shorter than the computed index leaves the result false instead of reading past
        // the end.
        if (stackTraceElements.length > caller){
            // Both the class name ZaloSocialMng and the method name inviteFriends must match for
            // the result to become true.
            if (stackTraceElements[caller].getClassName ().equals (ZaloSocialMng.class.getName ())) {
                if(stackTraceElements[caller].getMethodName().equals ("inviteFriends"))
                    isRightAccess = true;
            }
        }
        return isRightAccess;
    }
}
