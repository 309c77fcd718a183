/*
 * Reads the logged-in user's Zalo profile through the Zalo SDK, asking for id, birthday, gender,
 * picture and name. start allows only calls whose caller frame is ZaloSocialMng with the method
 * name ZaloProfile, then asks for the storage permission on Android 6.0 and later and continues
 * whatever the answer. handleBusinessLogic then forces a Zalo login and passes the SDK's profile
 * JSON unchanged to the listener.
 */
package vn.com.quadeno.zalosocial;

import android.app.Activity;
import android.os.Build;

import com.android.m6.guestlogin.BaseActivity;
import com.android.m6.guestlogin.helper.LoadingDialog;
import com.android.m6.guestlogin.listener.IRequestPermisionListener;
import com.android.m6.guestlogin.listener.LoginSocialListener;
import com.android.m6.guestlogin.listener.SocialTaskCompleted;
import com.zing.zalo.zalosdk.oauth.ZaloOpenAPICallback;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;

import org.json.JSONObject;

import vn.com.quadeno.corebusinesslogic.social.AbstractFeatures;
import vn.com.quadeno.entity.enums.EHandleType;
import vn.com.quadeno.entity.enums.ESocialType;
import vn.com.quadeno.entity.social.LoginInfo;
import vn.com.quadeno.entity.social.SocialModel;
import vn.com.quadeno.entity.social.ZaloInvitationModel;

public class ZaloProfile extends AbstractFeatures {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ZaloProfile helper;

    public static ZaloProfile getInstance(){
        if(helper == null)
            helper = new ZaloProfile();

        return helper;
    }

    /**
     * socialInfo must be a ZaloInvitationModel, or the cast made when handleBusinessLogic is
     * called throws ClassCastException.
     */
    @Override
    public void start(Activity activity, EHandleType eHandleType, SocialModel socialInfo, SocialTaskCompleted socialTaskCompleted) throws Exception {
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

                // These names are passed to getProfile as the fields to return, and the object the
                // callback receives goes to onComplete as it is.
                String[] fields = { "id", "birthday", "gender", "picture", "name" };
                ZaloSDK.Instance.getProfile(activity,
                        new ZaloOpenAPICallback() {
                            @Override
                            public void onResult(JSONObject profile) {
                                listener.onComplete(profile);
                            }

                        }, fields);
            }

            @Override
            public void onFailure(String mgs) {
                listener.onFailure("", mgs);
            }
        });
    }

    /**
     * Does nothing; the profile is read in handleBusinessLogic through the SDK rather than over
     * HTTP.
     */
    @Override
    public void requestAPI(Activity activity, LoginInfo loginInfo, SocialModel socialModel, SocialTaskCompleted socialTaskCompleted) {

    }

    /**
     * Same stack check as in ZaloInviteFriends: the frame two below this method must be start's
     * direct caller, so an extra call level in between makes the check fail.
     */
    private static boolean isAccessRight() {
        StackTraceElement[] stackTraceElements = Thread.currentThread ().getStackTrace ();
        final int caller = startCaller(stackTraceElements);
        boolean isRightAccess = false;
        // Returns false when the trace is too short for the computed index. Otherwise the frame's
        // class must be ZaloSocialMng and its method name must be ZaloProfile.
        if (stackTraceElements.length > caller){
            if (stackTraceElements[caller].getClassName ().equals (ZaloSocialMng.class.getName ())) {
                if(stackTraceElements[caller].getMethodName().equals ("ZaloProfile"))
                    isRightAccess = true;
            }
        }
        return isRightAccess;
    }
}
