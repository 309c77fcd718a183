/*
 * Activity that logs in through one channel named by an ELoginOption extra, without showing the
 * channel chooser. It hides the landscape form, dispatches to the inherited BaseSeaLogin login
 * methods, and reports failure or cancellation to every observer in M6_LoginManager.observers. For
 * ZingID it verifies a cached "ZM_VN" session if one exists; otherwise it shows its own username
 * and password form or, with API credentials, logs in with them.
 */
package vn.com.quadeno.corelogin.data;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.m6.guestlogin.M6_LoginManager;
import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.ELoginOption;
import com.android.m6.guestlogin.helper.MessageDialog;
import com.android.m6.guestlogin.listener.IForceRGAListener;
import com.android.m6.guestlogin.listener.IZingIDListener;
import com.android.m6.guestlogin.listener.M6_CancelListener;
import com.android.m6.guestlogin.listener.M6_UpdateInfoListener;
import com.android.m6.guestlogin.ui.UserInfo_Component;
import com.android.m6.guestlogin.utils.DialogManager;
import com.android.m6.guestlogin.utils.FileUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.quadeno.mb.sdk.R;

import vn.com.quadeno.entity.zingid.ZingIDModel;
import vn.com.quadeno.mto.sdk.MTO_MainLoginActivity;

public class M6_DirectLogin extends BaseSeaLogin {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Remove notification bar
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.mto_login_activity_newway);

        //Collapse landscape login
        LinearLayout linerlogin = (LinearLayout) findViewById(R.id.login_form);
        // The landscape login form is hidden because a single channel is handled here.
        linerlogin.setVisibility(View.GONE);

        ELoginOption channel = null;
        //ZingID model
        ZingIDModel zingIDModel = null;

        try {

            // If reading the extras throws, for example when the extra is not an ELoginOption and
            // the cast fails, -1001 is reported and execution continues. channel is then null, so
            // -10001 is also reported and observers receive two failures.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {

                channel = (ELoginOption) extras.get(".40b6457896533486442e0fd164f6a496");

                // Username and password are read from the extras only for the API variant of
                // ZingID.
                if(ELoginOption.ZINGID_VIA_API.equals(channel)){
                    //Get the username and password
                    zingIDModel = new ZingIDModel();
                    zingIDModel.userName = extras.getString("MTO_USN");
                    zingIDModel.passWord = extras.getString("MTO_PW");
                }
            }
        }catch (Exception ex){
            Log.e(Constants.VNG_LOGTAG, "" + ex.getMessage());
            logincallbackfail(-1001, ex.getMessage());
        }

        // A missing channel reports failure and closes the activity before anything is shown.
        if (channel == null) {
            logincallbackfail(-10001, "Cannot detect login direct");
            finish();
            return;
        }

        switch (channel){
            case FACEBOOK:
                processFBLogin(true);
                break;
            case ZALO:
                loginZalo(this, ".e9eea81023fdc4553d10c6af1967831a");
                break;
            case GOOGLE:
                processGoogleLogin();
                break;
            case ZINGID:
                // An existing "ZM_VN" record means a stored session, which is verified instead of
                // showing the form.
                if(FileUtils.checkKeyExist(this, "ZM_VN")){
                    verifyZingIDSession();
                }else
                    showZingIDUI();
                break;
            case ZINGID_VIA_API:
                if(zingIDModel != null){
                    if(FileUtils.checkKeyExist(this, "ZM_VN")){
                        verifyZingIDSession();
                    }else
                        ZingLogin(this, zingIDModel.userName.trim(), zingIDModel.passWord.trim(), ".5759960096cfe00e32b0a2e61748605d");
                }else
                    logincallbackfail(-1002, "Cannot get ZingID account");
                break;
            case GUEST:
                // On a forced protect, the progress dialog is closed first so it does not stay
                // over the next screen.
                loginGuest(this, ".bc9783a307f341dbb32a9f15e863b012", new IForceRGAListener() {
                    @Override
                    public void onForceProtectGuestAccount() {
                        DialogManager.closeProcessDialog();
                        forceShowProtectGuestAccount();
                    }
                });
                break;
            default:
                // Any other option reports the same code as a missing channel but, unlike that
                // case, leaves the activity open.
                logincallbackfail(-10001, "Cannot detect login direct");
                break;
        }
    }

    /**
     * Force show the Protect Guest Account UI
     */
    private void forceShowProtectGuestAccount(){
        Intent i = new Intent(M6_DirectLogin.this, MTO_MainLoginActivity.class);
        i.putExtra(Constants.FORCE_PROTECT_GUEST_ACCOUNT, Constants.FORCE_PROTECT_GUEST_ACCOUNT);
        startActivity(i);
        finish();
    }

    /**
     * Notifies all login observers of a failure
     */
    private void logincallbackfail(int errorcode, String errormgs){
        // Notify for multiple listeners
        for(M6_LoginManager.OnLoginListener observer : M6_LoginManager.observers) {
            observer.onLoginFailed(errorcode, "" + errormgs);
        }
    }

    /**
     * Process Google login
     */
    private void processGoogleLogin(){

        //Check available of google service of device
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Sign-in starts only when Google Play Services reports SUCCESS; otherwise observers get
        // -1001 and the activity closes.
        if (status != ConnectionResult.SUCCESS) {

            logincallbackfail(-1001, "Google Play Services are not available.");
            finish();
        } else {
            processGoogleSignIn(true);
        }
    }

    /**
     * Back is reported to every observer as a cancellation, then the activity closes.
     */
    @Override
    public void onBackPressed(){

        // Notify for multiple listeners
        for(M6_LoginManager.OnLoginListener observer : M6_LoginManager.observers) {
            observer.onLoginCanceled();
        }
        finish();
    }
    /**
     * Build ZingID UI
     */
    private void showZingIDUI(){

        // Records in the inherited currentScreen field that the ZingID form is showing.
        currentScreen = Constants.LOGIN_ZING_SCREEN;

        RelativeLayout rootlayout = (RelativeLayout) findViewById(R.id.gateway_root);
        TextView tvtitle = (TextView) rootlayout.findViewById(R.id.title);
        tvtitle.setText(getResources().getString(R.string.mto_title_loginzingid));

        RelativeLayout layoutcontain = (RelativeLayout) findViewById(R.id.loginContainer);
        layoutcontain.getWidth();
        layoutcontain.setVisibility(View.GONE);

        //Show the ZingID UI
        RelativeLayout zingID_UI = (RelativeLayout) findViewById(R.id.loginZingIDForm);

        RelativeLayout backtoLogin = (RelativeLayout) zingID_UI.findViewById(R.id.back_login_form);
        // The back-to-login control is hidden, so the form is the only screen shown here.
        backtoLogin.setVisibility(View.GONE);

        zingID_UI.setVisibility(View.VISIBLE);

        final EditText username = (EditText)zingID_UI.findViewById(R.id.userName);
        final EditText password = (EditText)zingID_UI.findViewById(R.id.userPass);

        try {
            //Set the username to the EdittextView
            String _username = FileUtils.get(M6_DirectLogin.this, Constants.ZINGID_THELASTEST_UID);
            username.setText(_username);
            password.setText("");
        }catch (Exception ex){}//silently

        Button btnsubmit = (Button) zingID_UI.findViewById(R.id.submit);
        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both fields must be non-empty after trimming; otherwise a message asks the user
                // to enter the account.
                if(!TextUtils.isEmpty(username.getText().toString().trim()) &&
                        !TextUtils.isEmpty(password.getText().toString().trim())){
                    //Process login zingID
                    ZingLogin(M6_DirectLogin.this, username.getText().toString().trim(),
                            password.getText().toString().trim(), ".9c1665ce33ab2ef1ba1eabda3ebe3721");
                }else{
                    //Show mgs
                    MessageDialog dialog = new MessageDialog(M6_DirectLogin.this, false, false, null);
                    dialog.setText(getResources().getString(R.string.mto_mgs_enter_acc));
                    dialog.show();
                }
            }
        });
    }

    /**
     * Verify ZingID session
     */
    private void verifyZingIDSession(){

        // On failure the process dialog is closed and a message is shown; dismissing that message
        // reopens the ZingID form.
        M6_LoginVerification.VerfifyZingID(M6_DirectLogin.this, new IZingIDListener() {
            @Override
            public void onFailure(int errorcode, String mgs) {
                DialogManager.closeProcessDialog();
                showMessageAutoLogin(M6_DirectLogin.this, mgs, "" + errorcode);
            }

            @Override
            @RequiresApi(api = 16)
            public void onSuccess(String userID, String dob, String accname, String sessionID,
                                   String oauthCode, String socialID) {

                DialogManager.closeProcessDialog();
                //Verify flag
                String bypass = FileUtils.get(M6_DirectLogin.this, Constants.EXT_INFO);
                // A non-empty EXT_INFO value shows the update-info form first. Both its complete
                // and cancel paths call onSucessful with the same values, so the form cannot block
                // the login.
                if (!TextUtils.isEmpty(bypass)) {

                    UserInfo_Component updateinfo = new UserInfo_Component(M6_DirectLogin.this);
                    updateinfo.createUI(M6_DirectLogin.this, "ZM_VN", new M6_UpdateInfoListener() {
                        @Override
                        public void onComplete(View updateInfoLayout) {

                            onSucessful(userID, accname, sessionID, "ZM_VN", oauthCode, "", "", socialID);
                        }

                        @Override
                        public void onCancel(View updateInfoLayout) {

                            onSucessful(userID, accname, sessionID, "ZM_VN", oauthCode, "", "", socialID);
                        }
                    });
                }else{
                    onSucessful(userID, accname, sessionID, "ZM_VN", oauthCode, "", "", socialID);
                }
            }
        });
    }

    /**
     * Show message automatically Login
     */
    private void showMessageAutoLogin(Activity ctx, String mgs, String error){

        // Cancelling the dialog returns the user to the ZingID form so they can enter credentials
        // again.
        MessageDialog dialog = new MessageDialog(ctx, false, false, new M6_CancelListener() {
            @Override
            public void onCancel() {
                showZingIDUI();
            }
        });
        dialog.setText(mgs);
        dialog.show();
    }
}
