/*
 * An activity that starts a Zalo sign-in as soon as it is created and passes the outcome to one of
 * three static callbacks before finishing itself. The isLogin and issocial extras choose the
 * target. For a login, M6_LoginRequest.zalologinlistener is preferred over
 * SocialManagement.zalotaskcompleted; for a social call, AbstractFeatures.zalotaskcompleted is
 * used; with neither flag, no callback is told. Success, errors, an error dialog and a one-time
 * re-authentication all end in finish().
 */
package com.android.m6.guestlogin;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.MessageDialog;
import com.android.m6.guestlogin.utils.SocialManagement;
import com.quadeno.mb.sdk.R;
import com.zing.zalo.zalosdk.core.exception.InitializedException;
import com.zing.zalo.zalosdk.oauth.LoginVia;
import com.zing.zalo.zalosdk.oauth.OAuthCompleteListener;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;

import vn.com.quadeno.corebusinesslogic.social.AbstractFeatures;
import vn.com.quadeno.corelogin.data.M6_LoginRequest;

public class M6_ZaloLoginActivity extends Activity {

    /**
     * Read from the launch extras; a missing key or missing extras leaves both false. isLogin is
     * checked first, so it wins when both are set.
     */
    private boolean isLogin = false;
    private boolean issocial = false;

    /**
     * Set in onCreate; the -1004 retry reuses this instance.
     */
    private ZaloLoginListener zalolistener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            zalolistener = new ZaloLoginListener();

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                isLogin = getIntent().getExtras().getBoolean("isLogin");
                issocial = getIntent().getExtras().getBoolean("issocial");
            }

            // The SDK reports through zalolistener, whose methods route the result and close the
            // activity.
            ZaloSDK.Instance.authenticate(this, LoginVia.APP_OR_WEB, zalolistener);
        } catch (Exception ex) {
            System.out.println("ZaloLogin: " + ex.getMessage());
            // On failure the callback hears the error and the activity finishes.
            notifyError(-1001, ex.getMessage());
            finish();
        }

    }

    /** Tells the login or social caller of a failed sign-in. */
    private void notifyError(int errorCode, String message) {
        // The login caller gets only onCancel, with no code, while the SocialManagement and social
        // callbacks receive the code and the message.
        if (isLogin) {
            if (M6_LoginRequest.zalologinlistener != null) {
                M6_LoginRequest.zalologinlistener.onCancel();
            } else if (SocialManagement.zalotaskcompleted != null) {
                SocialManagement.zalotaskcompleted.onError(String.valueOf(errorCode), message);
            }
        } else if (issocial) {
            if (AbstractFeatures.zalotaskcompleted != null)
                AbstractFeatures.zalotaskcompleted.onError(errorCode, message);
        }
    }

    /**
     * Handing the result to ZaloSDK lets the SDK finish the flow and call zalolistener. A null
     * data makes getIntExtra throw, and the catch only logs that.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("Callback From Zalologin");
        super.onActivityResult(requestCode, resultCode, data);
        try {
            ZaloSDK.Instance.onActivityResult(this, requestCode, resultCode, data);
            int error = data.getIntExtra("error", 0);
            Log.d(Constants.VNG_LOGTAG, "Zalo -onActivityResult: " + error);
        } catch (Exception ex) {
            Log.d(Constants.VNG_LOGTAG, "Zalo -onActivityResult: " + ex.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("Destroy");
    }

    /**
     * An inner class, so its callbacks read the activity's flags and can finish it.
     */
    class ZaloLoginListener extends OAuthCompleteListener {

        @Override
        public void onGetOAuthComplete(long uId, String oauthCode, String channel) {
            System.out.println("Login Zalo succesfully!");
            try {

                if (isLogin) {
                    if (M6_LoginRequest.zalologinlistener != null) {

                        // The numeric user id is passed on as a decimal string, together with the
                        // OAuth code.
                        M6_LoginRequest.zalologinlistener.onZaloLoginSuccessful(uId + "", oauthCode);
                    } else if (SocialManagement.zalotaskcompleted != null) {
                        // The SocialManagement callback gets the id and the OAuth code, with empty
                        // strings in the other two places.
                        SocialManagement.zalotaskcompleted.onComplete(uId + "", "", oauthCode, "");
                    }
                } else {
                    if (issocial) {
                        if (AbstractFeatures.zalotaskcompleted != null)
                            AbstractFeatures.zalotaskcompleted.onComplete(uId, oauthCode);
                    }
                }
            } catch (Exception e) {
                System.out.println("Error in zalo login: " + e.getMessage());
            }

            // Runs after the routing even when a callback throws, since that exception is caught
            // above.
            finish();
        }


        @Override
        public void onAuthenError(int errorCode, String message) {
            Log.d(Constants.VNG_LOG, "M6_ZaloLoginActivity - onAuthenError: " + errorCode + "- " + message);
            // Each case reports the error, and the finish() after the switch runs for every code
            // except -1004, which waits for the retried sign-in, and a default case whose dialog
            // shows, which finishes once the dialog is closed.
            switch (errorCode) {
                // The cases below rename some codes for the SocialManagement callback: -1114
                // becomes "-1114" "User reject", -1005 becomes "-1111" "User denied", and 2
                // becomes "-2" "Common error". For example, code 2 with isLogin set and no login
                // listener sends onError("-2", "Common error").
                case -1111:
                    if (isLogin) {
                        if (M6_LoginRequest.zalologinlistener != null) {

                            M6_LoginRequest.zalologinlistener.onCancel();
                        } else if (SocialManagement.zalotaskcompleted != null) {
                            SocialManagement.zalotaskcompleted.onError(String.valueOf(errorCode), message);
                        }
                    } else {
                        if (issocial) {
                            if (AbstractFeatures.zalotaskcompleted != null)
                                AbstractFeatures.zalotaskcompleted.onError(errorCode, message);
                        }
                    }
                    finish();

                    break;
                case -1114:
                    // Login failed, login was cancelled by user
                    if (isLogin) {
                        if (M6_LoginRequest.zalologinlistener != null) {

                            M6_LoginRequest.zalologinlistener.onCancel();
                        } else if (SocialManagement.zalotaskcompleted != null) {
                            SocialManagement.zalotaskcompleted.onError("-1114", "User reject");
                        }
                    } else {
                        if (issocial) {
                            if (AbstractFeatures.zalotaskcompleted != null)
                                AbstractFeatures.zalotaskcompleted.onError(errorCode, message);
                        }
                    }
                    finish();

                    break;
                case -1005:
                    if (isLogin) {
                        if (M6_LoginRequest.zalologinlistener != null) {

                            M6_LoginRequest.zalologinlistener.onCancel();
                        } else if (SocialManagement.zalotaskcompleted != null) {
                            SocialManagement.zalotaskcompleted.onError("-1111", "User denied");
                        }
                    } else {
                        if (issocial) {
                            if (AbstractFeatures.zalotaskcompleted != null)
                                AbstractFeatures.zalotaskcompleted.onError(errorCode, message);
                        }
                    }
                    finish();

                    break;
                case 2:
                    if (isLogin) {
                        if (M6_LoginRequest.zalologinlistener != null) {

                            M6_LoginRequest.zalologinlistener.onCancel();
                        } else if (SocialManagement.zalotaskcompleted != null) {
                            SocialManagement.zalotaskcompleted.onError("-2", "Common error");
                        }
                    } else {
                        if (issocial) {
                            if (AbstractFeatures.zalotaskcompleted != null)
                                AbstractFeatures.zalotaskcompleted.onError(errorCode, message);
                        }
                    }
                    finish();
                    break;
                case -1011:
                    // Uses the shared routing, which keeps the SDK's own code and message.
                    notifyError(errorCode, message);
                    break;
                case -1004:
                    // Reset the session and authenticate again
                    try {
                        // A failed unauthenticate is only printed; the fresh sign-in is started
                        // anyway.
                        ZaloSDK.Instance.unauthenticate();
                    } catch (InitializedException e) {
                        e.printStackTrace();
                    }
                    // Reuses the same listener, so the second attempt goes through the same
                    // routing and ends the activity.
                    ZaloSDK.Instance.authenticate(M6_ZaloLoginActivity.this, zalolistener);
                    // The activity stays open: the retried sign-in reports and finishes it.
                    return;
                // -1023 swaps in a resource message and falls through to the default case, which
                // shows it and notifies the callbacks.
                case -1023:
                    // The SDK's message is replaced before the default case checks it, so the
                    // resource text is the one shown and reported.
                    message = getResources().getString(R.string.mgs_zalo_error1023);
                default:
                    // Other errors
                    if (message == null || message.length() == 0) {
                        // A null or empty message is replaced by a generic resource text, so the
                        // dialog never shows blank.
                        message = getResources().getString(R.string.mgs_zalo_errordefault);

                    }
                    // Callbacks are notified, and the activity finishes, when the dialog closes, or
                    // at once if building or showing the dialog throws.
                    final String shown = message;
                    try {
                        MessageDialog errorDialog = new MessageDialog(M6_ZaloLoginActivity.this, true, true, null);
                        errorDialog.setText(message);
                        // The handler passes the copy taken above, because message is reassigned
                        // in this method and so cannot be captured.
                        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                notifyError(errorCode, shown);
                                finish();
                            }
                        });
                        errorDialog.show();
                        super.onAuthenError(errorCode, message);
                        // Returning here keeps the activity open until the dialog is dismissed.
                        return;
                    } catch (Exception e) {
                        // When the dialog cannot be shown, the login side reports at once, while
                        // the social side passes the original code. In either case the break leads
                        // to the finish() below the switch.
                        if (isLogin) {
                            if (M6_LoginRequest.zalologinlistener != null) {

                                M6_LoginRequest.zalologinlistener.onCancel();
                            } else if (SocialManagement.zalotaskcompleted != null) {
                                SocialManagement.zalotaskcompleted.onError("-1001", e.getMessage());
                            } else if (SocialManagement.zalotaskcompleted != null) {
                                SocialManagement.zalotaskcompleted.onError("-1001", e.getMessage());
                            }
                            finish();
                        } else {
                            if (issocial) {
                                if (AbstractFeatures.zalotaskcompleted != null)
                                    AbstractFeatures.zalotaskcompleted.onError(errorCode, message);
                            } else {
                                finish();
                            }
                        }
                    }
                    break;
            }

            // Passes the possibly replaced message to the SDK's base handler before the activity
            // closes.
            super.onAuthenError(errorCode, message);

            finish();
        }
    }

}
