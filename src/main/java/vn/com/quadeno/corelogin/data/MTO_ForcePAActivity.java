/*
 * Shows a screen where a guest user can protect the account by adding an email and password, or
 * skip and keep playing as a guest. The Agree handler checks the three fields in a fixed order,
 * shows the first failing rule's message, and only then calls M6_LoginRequest.ProtectAccount. Both
 * skipping and dismissing the success dialog read the guest record stored under "GU_VN" through
 * FileUtils, take its UserID and SessionID from JSON, and hand them to onSucessful. The view
 * lookups in mappingresource depend on the layout set in onCreate, so that order must hold.
 */
package vn.com.quadeno.corelogin.data;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.m6.guestlogin.helper.MessageDialog;
import com.android.m6.guestlogin.listener.M6_CancelListener;
import com.android.m6.guestlogin.listener.M6_MappingListener;
import com.android.m6.guestlogin.utils.EmailValidator;
import com.android.m6.guestlogin.utils.FileUtils;
import com.quadeno.mb.sdk.R;

import org.json.JSONObject;

/**
 * showMessage and onSucessful are not declared here and come from the BaseSeaLogin hierarchy;
 * every outcome of both buttons ends in one of them or in a MessageDialog.
 */
public class MTO_ForcePAActivity extends BaseSeaLogin {

    private EditText etemail;
    private EditText etpass;
    private EditText etconfirmpass;
    private Button btnAgree;
    private LinearLayout btnContinuetoPlay;
    /**
     * Reassigned with a new EmailValidator on every Agree click that passes the empty check, so it
     * holds no state between clicks.
     */
    private EmailValidator emailValidator;
    private RelativeLayout layoutheader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay
        // between super.onCreate and the layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mto_foce_protectaccount_activity2);
        // Runs after setContentView because every findViewById inside it searches the layout
        // inflated there.
        mappingresource();
    }

    private void mappingresource() {
        btnContinuetoPlay = (LinearLayout) findViewById(R.id.btnContinueToPlay);
        etemail = (EditText) findViewById(R.id.etemail);
        etpass = (EditText) findViewById(R.id.etpassword);
        btnAgree = (Button) findViewById(R.id.btnAgree);
        etconfirmpass = (EditText) findViewById(R.id.etpasswordconfirm);
        layoutheader = (RelativeLayout) findViewById(R.id.layoutheader);

        layoutheader.setVisibility(View.VISIBLE);

        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only email and password are checked for emptiness here; an empty confirmation
                // field is caught further down by its length rule.
                if (TextUtils.isEmpty(etemail.getText().toString().trim()) || TextUtils.isEmpty(etpass.getText().toString().trim())) {
                    MessageDialog mes_input_protect_account = new MessageDialog(MTO_ForcePAActivity.this, false, false, null);
                    mes_input_protect_account.setText(getResources().getString(R.string.mto_mgs_enter_protect_acc));
                    mes_input_protect_account.show();
                } else {
                    emailValidator = new EmailValidator();

                    // A password passes only if its trimmed length is at least 7, so "abcdef" (6)
                    // fails and "abcdefg" (7) passes. When both the password and the email fail,
                    // this branch shows one combined message instead of reporting only the
                    // password.
                    if (etpass.getText().toString().trim().length() <= 6 && !emailValidator.validate(etemail.getText().toString().trim())) {
                        showMessage(MTO_ForcePAActivity.this, getResources().getString(R.string.title_validate_email_pass_protect_account), "");
                    } else if (etpass.getText().toString().trim().length() <= 6) {
                        showMessage(MTO_ForcePAActivity.this, getResources().getString(R.string.title_validate_pass_protect_account), "");
                    } else if (etconfirmpass.getText().toString().trim().length() <= 6) {
                        showMessage(MTO_ForcePAActivity.this, getResources().getString(R.string.title_validate_pass_protect_account), "");
                    } else if (!etpass.getText().toString().trim().equals(etconfirmpass.getText().toString().trim())) {
                        showMessage(MTO_ForcePAActivity.this, getResources().getString(R.string.title_validate_pass_ismatch_protect_account), "");
                    } else if (!emailValidator.validate(etemail.getText().toString().trim())) {
                        showMessage(MTO_ForcePAActivity.this, getResources().getString(R.string.title_validate_email_protect_account), "");
                    } else {
                        // Sends the trimmed email and password; the confirmation value is used
                        // only for the checks above and is not sent.
                        M6_LoginRequest.ProtectAccount(MTO_ForcePAActivity.this, etemail.getText().toString().trim(), etpass.getText().toString().trim(), new M6_MappingListener() {
                            @Override
                            public void onResult(String UserID, String AccountName, String Email, String SessionID) {
                                // The guest login runs in this dialog's cancel callback, so the
                                // user sees the success text before the screen moves on with the
                                // stored guest session.
                                MessageDialog success = new MessageDialog(MTO_ForcePAActivity.this, false, false, new M6_CancelListener() {
                                    @Override
                                    public void onCancel() {
                                        try {
                                            String guestdata = FileUtils.get(MTO_ForcePAActivity.this, "GU_VN");
                                            JSONObject localJson = new JSONObject(guestdata);
                                            String userID_Guest = localJson.getString("UserID");
                                            String sessionID_Guest = localJson.getString("SessionID");
                                            onSucessful(userID_Guest, "", sessionID_Guest, "GU_VN", "", "", "", "");
                                        } catch (Exception e) {
                                            // Any failure while reading the stored guest data,
                                            // parsing it or reading a missing key ends here and is
                                            // reported with the code "-400".
                                            showMessage(MTO_ForcePAActivity.this, e.getMessage(), "-400");
                                        }
                                    }
                                });
                                success.setText("Bạn đã bảo vệ tài khoản với email [" + Email + "] thành công");
                                success.show();
                            }

                            @Override
                            public void onError(String ErrorCode, String ErrorDescription) {
                                // The server's error description and code are passed to
                                // showMessage unchanged, and the user stays on this screen.
                                showMessage(MTO_ForcePAActivity.this, ErrorDescription, ErrorCode);
                            }

                            @Override
                            public void onCancel(String UserID, String SessionID) {
                                // The UserID and SessionID supplied on cancel are ignored; only a
                                // fixed message is shown.
                                MessageDialog msgcancel = new MessageDialog(MTO_ForcePAActivity.this, false, false, null);
                                msgcancel.setText(getResources().getString(R.string.title_cancel_protect_account));
                                msgcancel.show();
                            }
                        });
                    }
                }
            }
        });
        btnContinuetoPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same guest continuation as the success dialog's cancel callback: parse the
                    // "GU_VN" record and call onSucessful with its UserID and SessionID, leaving
                    // the other arguments empty.
                    String guestdata = FileUtils.get(MTO_ForcePAActivity.this, "GU_VN");
                    JSONObject localJson = new JSONObject(guestdata);
                    String userID_Guest = localJson.getString("UserID");
                    String sessionID_Guest = localJson.getString("SessionID");
                    onSucessful(userID_Guest, "", sessionID_Guest, "GU_VN", "", "", "", "");
                } catch (Exception e) {
                    showMessage(MTO_ForcePAActivity.this, e.getMessage(), "-400");
                }

            }
        });
    }
}
