/*
 * Activity that resumes the most recent login. It reads the channel stored under
 * NEWEST_LOGIN_CHANNEL and calls the matching verification inherited from BaseSeaLogin. If no
 * channel is stored, it starts a Zalo login only when the launching intent carries the expected
 * marker extra and the Zalo app is installed; in every other case it shows the login UI.
 */
package vn.com.quadeno.corelogin.data;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.listener.IForceRGAListener;
import com.android.m6.guestlogin.utils.DialogManager;
import com.android.m6.guestlogin.utils.FileUtils;
import com.android.m6.guestlogin.utils.Utilities;
import com.quadeno.mb.sdk.R;

import vn.com.quadeno.mto.sdk.MTO_MainLoginActivity;

public class M6_AutoLoginHandle extends BaseSeaLogin {

    /**
     * Stays "" unless the launching intent supplies the extra; only that exact marker value,
     * compared ignoring case, triggers the direct Zalo path.
     */
    private String directZaloLogin = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("Auto Login Here!");
        //Get the lastet login type
        System.out.println("The lastest login type: "+ FileUtils.get(this, Constants.NEWEST_LOGIN_CHANNEL));
        //Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Remove notification bar
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The title and fullscreen settings above come first because Android requires
        // requestWindowFeature to be called before setContentView.
        this.setContentView(R.layout.mto_login_activity_newway);
        //Manage the direct zalo login
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The extra's key and its expected value are the same string.
            directZaloLogin = extras.getString(".862fdca01d94776c00476baefaf3a1f1");
        }

        // The progress dialog is shown before dispatch; closing it is left to the path that is
        // taken.
        DialogManager.showProgressAuthenticate();
        if(!TextUtils.isEmpty(FileUtils.get(this, Constants.NEWEST_LOGIN_CHANNEL))){
            // The isEmpty guard above keeps a null channel out of this switch, where a null string
            // would throw. An unknown channel falls through to the login UI.
            switch (FileUtils.get(this, Constants.NEWEST_LOGIN_CHANNEL)){
                case "GU_VN":
                    VerifyGuestSession();
                    break;
                case "ZM_VN":
                    VerifyZingIDSession();
                    break;
                case "ZL_VN":
                    VerifyZaloSession();
                    break;
                case "FB_VN":
                    VerifyFBSession();
                    break;
                case "GG_VN":
                    processGoogleLogin();
                    break;
                default:
                    showLoginUI(M6_AutoLoginHandle.this);
                    break;
            }
        }else{
            //Check if the SDK is supplied the direct zalo login
            if(!TextUtils.isEmpty(directZaloLogin) && directZaloLogin.
                    equalsIgnoreCase(".862fdca01d94776c00476baefaf3a1f1")) {

                // Checks whether the "com.zing.zalo" package is installed; without it the ordinary
                // login UI is shown.
                boolean installed = Utilities.appInstalledOrNot(this, "com.zing.zalo");

                if(!installed)
                    showLoginUI(M6_AutoLoginHandle.this);
                else
                    requestnewLoginZalo(this, ".862fdca01d94776c00476baefaf3a1f1");
            }else{
                showLoginUI(M6_AutoLoginHandle.this);
            }
        }
    }

    /**
     * Process Google login
     */
    private void processGoogleLogin(){
        processGoogleSignIn(true);
    }

    /**
     * Verify guest session
     */
    private void VerifyGuestSession(){

        // Verifies the stored guest session; the callback runs when that account must first be
        // protected.
        verifyuserIDGuest(this, "", new IForceRGAListener() {
            @Override
            public void onForceProtectGuestAccount() {
                forceShowProtectGuestAccount();
            }
        });
    }

    private void VerifyZingIDSession(){
        // Passes empty credentials and an empty tag to the inherited ZingLogin.
        ZingLogin(this, "", "", "");
    }

    /**
     * Verify Zalo session
     */
    private void VerifyZaloSession(){

        loginZalo(this, "");
    }

    /**
     * Verify FB session
     */
    private void VerifyFBSession(){

        processFBLogin(true);
    }

    /**
     * Force show the Protect Guest Account UI
     */
    private void forceShowProtectGuestAccount(){
        // Opens the main login screen with the force-protect extra and finishes this activity so
        // Back does not return here.
        Intent i = new Intent(M6_AutoLoginHandle.this, MTO_MainLoginActivity.class);
        i.putExtra(Constants.FORCE_PROTECT_GUEST_ACCOUNT, Constants.FORCE_PROTECT_GUEST_ACCOUNT);
        startActivity(i);
        finish();
    }
}
