/*
 * Drives an Android login screen that swaps panels inside one layout: the channel login form, a
 * support panel, guest protect and recover forms, a forgot-password form and a Zing ID form.
 * onCreate either builds the channel form through MTOLoginUI or, when the launching intent carries
 * the force-protect flag, goes straight to the guest protect form. Each show method hides one
 * container, shows another, retitles the shared header and records the panel in currentScreen.
 * onBackPressed and backtoLogin read that value to step back one panel. Form handlers check input
 * here and pass valid values to inherited login methods.
 */
package vn.com.quadeno.mto.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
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
import com.android.m6.guestlogin.helper.MessageDialog;
import com.android.m6.guestlogin.listener.IForceRGAListener;
import com.android.m6.guestlogin.listener.ILoginListener;
import com.android.m6.guestlogin.utils.DialogManager;
import com.android.m6.guestlogin.utils.EmailValidator;
import com.android.m6.guestlogin.utils.FileUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.quadeno.mb.sdk.R;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.quadeno.corelogin.data.BaseSeaLogin;
import vn.com.quadeno.corelogin.data.M6_LoginRequest;

/**
 * @brief
 * Login activity with the UI and logic.
 * Extended from {@link BaseSeaLogin}
 * Contain {@link MTOLoginUI} to handle multiple login channel features
 *
 * Screen ids: 2000 main login, 2001 support, 2002 protect guest,
 * 2003 recover guest, 2004 forgot password, 2005 Zing ID login.
 */
public class MTO_MainLoginActivity extends BaseSeaLogin implements ILoginListener {

	/**
	 * Time of the last accepted channel click from SystemClock.elapsedRealtime; onClick measures
	 * the gap from it to drop rapid repeat taps.
	 */
	private long mLastClickTime = 0;
	/**
	 * Each submit handler assigns a fresh instance just before validating, so no handler reads a
	 * value left by another form.
	 */
	private EmailValidator emailValidator;
	/**
	 * Value of the intent extra stored under Constants.FORCE_PROTECT_GUEST_ACCOUNT. The forced
	 * flow runs only when that extra's value equals its own key, ignoring case.
	 */
	private String FORCE_PROTECT_GUEST_ACCOUNT ="";

	/**
	 * The main method for Android's activity life-cycle.
	 * This method is used to init data, UI, handler for the clicks, ...
	 *
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// NO title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Immersive full screen mode
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Setup UI main layout
		setContentView(R.layout.mto_login_activity_newway);
		// Start on the main panel, so a back press here cancels login and finishes.
		currentScreen = Constants.LOGINUI_SCREEN;

		try {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				// A missing or empty extra stays "", so the equalsIgnoreCase below never runs on
				// null.
				FORCE_PROTECT_GUEST_ACCOUNT = TextUtils.isEmpty(bundle.getString(Constants.FORCE_PROTECT_GUEST_ACCOUNT)) ? "" : bundle.getString(Constants.FORCE_PROTECT_GUEST_ACCOUNT);
			}
		}
		catch (Exception e){
			// A failure while reading extras is only logged, and the normal channel form is built.
			Log.e(Constants.VNG_LOGTAG, e.getMessage());
		}

		if (FORCE_PROTECT_GUEST_ACCOUNT.equalsIgnoreCase(Constants.FORCE_PROTECT_GUEST_ACCOUNT)){
			// Returning here skips building the channel form, leaving only the protect form as the
			// way forward.
			ProtectGuestAccountHandling();
			return;
		}

		// MTOLoginUI gets this activity as its listener, so its button taps arrive in
		// onClick(int).
		LinearLayout include = (LinearLayout) findViewById(R.id.channel_container);
		// Setup the Multiple Channel Login customer UI
		MTOLoginUI view = new MTOLoginUI(this, this);

		RelativeLayout layout_loginform = view.initLoginForm(this);
		include.addView(layout_loginform);
	}



	/**
	 * Hides the login container, shows the protect form without its back link, and adds a continue
	 * link that logs in with the stored guest data. currentScreen is not changed, so a back press
	 * acts on the screen already recorded: the main screen when called from onCreate, which
	 * cancels login.
	 */
	private void ProtectGuestAccountHandling() {
		final RelativeLayout layoutcontain = (RelativeLayout) findViewById(R.id.loginContainer);
		final RelativeLayout register_guest = (RelativeLayout) findViewById(R.id.email_guard_container);
		RelativeLayout rootlayout = (RelativeLayout) findViewById(R.id.gateway_root);
		final TextView tvtitle = (TextView) rootlayout.findViewById(R.id.title);

		layoutcontain.setVisibility(View.GONE);
		register_guest.setVisibility(View.VISIBLE);
		tvtitle.setText(getResources().getString(R.string.protect_account_string));

		TextView tvContinute = (TextView) register_guest.findViewById(R.id.tt_continue_login);
		tvContinute.setVisibility(View.VISIBLE);
		RelativeLayout tvback = (RelativeLayout) register_guest.findViewById(R.id.back_form);
		tvback.setVisibility(View.GONE);
		tvContinute.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A failure to show progress is ignored so the login attempt still runs.
					DialogManager.showProgress();
				}
				catch (Exception e){}
				try {
					// The stored "GU_VN" entry must be JSON holding UserID and SessionID. Those
					// values go to onSucessful with the tag "GU_VN" and empty other fields.
					String guestdata = FileUtils.get(MTO_MainLoginActivity.this, "GU_VN");
					JSONObject localJson = new JSONObject(guestdata);
					String userID_Guest = localJson.getString("UserID");
					String sessionID_Guest = localJson.getString("SessionID");
					MTO_MainLoginActivity.this.onSucessful(userID_Guest, "", sessionID_Guest, "GU_VN", "", "", "", "");
				}
				catch (Exception e){
					// A missing entry, bad JSON or a missing key shows the exception text with
					// code "-3". A null message shows as "null" because of the string
					// concatenation.
					showMessage(MTO_MainLoginActivity.this, "" +e.getMessage(), "-3");
				}

			}
		});

		// Wires the protect form's submit button the same way the support route does.
		registerGuestLogin(MTO_MainLoginActivity.this, register_guest);

	}

	/**
	 * Shows the Zing ID form over the hidden login container and sets currentScreen so a back
	 * press returns to the main panel.
	 */
	private void showZingIDUI(final Activity act) {
		currentScreen = Constants.LOGIN_ZING_SCREEN;

		RelativeLayout rootlayout = (RelativeLayout) findViewById(R.id.gateway_root);
		final TextView tvtitle = (TextView) rootlayout.findViewById(R.id.title);
		tvtitle.setText(getResources().getString(R.string.mto_title_loginzingid));

		final RelativeLayout layoutcontain = (RelativeLayout) findViewById(R.id.loginContainer);
		layoutcontain.getWidth();
		layoutcontain.setVisibility(View.GONE);

		final RelativeLayout zingID_UI = (RelativeLayout) findViewById(R.id.loginZingIDForm);
		RelativeLayout backtoLogin = (RelativeLayout) zingID_UI.findViewById(R.id.back_login_form);
		backtoLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentScreen = Constants.LOGINUI_SCREEN;
				zingID_UI.setVisibility(View.GONE);
				layoutcontain.setVisibility(View.VISIBLE);
				tvtitle.setText(MTO_MainLoginActivity.this.getResources().getString(R.string.mto_title_login));
			}
		});

		zingID_UI.setVisibility(View.VISIBLE);
		final EditText username = (EditText) zingID_UI.findViewById(R.id.userName);
		final EditText password = (EditText) zingID_UI.findViewById(R.id.userPass);

		//check file contains last zingID uid
		try {
			// Prefills the last stored username and clears the password. If the read throws, both
			// fields keep their earlier text.
			String lastUsername = FileUtils.get(act, M6_LoginRequest.ZINGID_THELASTEST_UID);
			username.setText(lastUsername);
			password.setText("");
		} catch (Exception e) {
		}

		Button btnsubmit = (Button) zingID_UI.findViewById(R.id.submit);
		btnsubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields must be non-blank after trimming, and the trimmed values are sent,
				// so leading or trailing spaces in a password are dropped.
				if (!TextUtils.isEmpty(username.getText().toString().trim())
						&& !TextUtils.isEmpty(password.getText().toString().trim())) {
					ZingLogin(act, username.getText().toString().trim(), password.getText().toString().trim(), ".YOUR_APP_KEY");
				} else {
					MessageDialog dialog = new MessageDialog(act, false, false, null);
					dialog.setText(MTO_MainLoginActivity.this.getResources().getString(R.string.mto_mgs_enter_acc));
					dialog.show();
				}

			}
		});
	}

	/**
	 * Wires the nested support panels: support to protect, and support to recover to forgot
	 * password. Each back link undoes one step and resets currentScreen to the value that
	 * backtoLogin expects for the panel now shown. Listeners are set again every time support
	 * opens.
	 */
	private void showSupport(final Activity act) {
		currentScreen = Constants.CUSTOMERSUPPORT_SCREEEN;

		RelativeLayout rootlayout = (RelativeLayout) findViewById(R.id.gateway_root);
		final TextView tvtitle = (TextView) rootlayout.findViewById(R.id.title);
		tvtitle.setText(getResources().getString(R.string.mto_customer_support));

		final RelativeLayout layoutcontain = (RelativeLayout) findViewById(R.id.loginContainer);
		layoutcontain.setVisibility(View.GONE);

		final RelativeLayout support_container = (RelativeLayout) findViewById(R.id.support_container);
		RelativeLayout backtoLogin = (RelativeLayout) support_container.findViewById(R.id.back_login_form_from_support);
		backtoLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentScreen = Constants.LOGINUI_SCREEN;
				support_container.setVisibility(View.GONE);
				layoutcontain.setVisibility(View.VISIBLE);
				tvtitle.setText(MTO_MainLoginActivity.this.getResources().getString(R.string.mto_title_login));
			}
		});

		/**process protect guest account**/
		final RelativeLayout register_guest = (RelativeLayout) findViewById(R.id.email_guard_container);
		Button btnregisterGuest = (Button) support_container.findViewById(R.id.register_guest);
		btnregisterGuest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentScreen = Constants.REGISTER_SCREEN;
				support_container.setVisibility(View.GONE);
				register_guest.setVisibility(View.VISIBLE);
				tvtitle.setText(MTO_MainLoginActivity.this.getResources().getString(R.string.protect_account_string));

				// Clears the protect fields and binds the submit button again each time this panel
				// opens.
				MTO_MainLoginActivity.this.registerGuestLogin(act, register_guest);
			}
		});

		RelativeLayout backtocs1 = (RelativeLayout) register_guest.findViewById(R.id.back_form);
		backtocs1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentScreen = Constants.CUSTOMERSUPPORT_SCREEEN;
				register_guest.setVisibility(View.GONE);
				support_container.setVisibility(View.VISIBLE);
				tvtitle.setText(MTO_MainLoginActivity.this.getResources().getString(R.string.mto_customer_support));
			}
		});

		/**process recover guest account**/
		Button btnRecoverGuest = (Button) support_container.findViewById(R.id.recovery_guest);
		// The recover panel is looked up from the activity, not from the support panel, like the
		// protect and forgot-password panels.
		final RelativeLayout recover_guest = (RelativeLayout) findViewById(R.id.recover_guest);
		btnRecoverGuest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentScreen = Constants.RECOVER_SCREEN;
				support_container.setVisibility(View.GONE);
				recover_guest.setVisibility(View.VISIBLE);
				tvtitle.setText(MTO_MainLoginActivity.this.getResources().getString(R.string.recover_account_string));

				// Clears the recover fields and binds that form's submit each time it opens.
				MTO_MainLoginActivity.this.recoverGuestLogin(act, recover_guest);
			}
		});


		RelativeLayout backtocs2 = (RelativeLayout) recover_guest.findViewById(R.id.back_form);
		backtocs2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentScreen = Constants.CUSTOMERSUPPORT_SCREEEN;
				recover_guest.setVisibility(View.GONE);
				support_container.setVisibility(View.VISIBLE);
				tvtitle.setText(MTO_MainLoginActivity.this.getResources().getString(R.string.mto_customer_support));
			}
		});

		TextView tvforgotpass = (TextView) recover_guest.findViewById(R.id.title_forget_pass);
		final RelativeLayout forgot_pass = (RelativeLayout) findViewById(R.id.forgot_pass);
		tvforgotpass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentScreen = Constants.FORGOT_PASS_SCREEN;
				recover_guest.setVisibility(View.GONE);
				forgot_pass.setVisibility(View.VISIBLE);
				tvtitle.setText(MTO_MainLoginActivity.this.getResources().getString(R.string.mto_title_forgotpass));

				// Clears the email field and binds the forgot-password submit each time it opens.
				MTO_MainLoginActivity.this.forgotpassword(act, forgot_pass);
			}
		});

		RelativeLayout backtocs3 = (RelativeLayout) forgot_pass.findViewById(R.id.back_form_forgotpass);
		backtocs3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentScreen = Constants.RECOVER_SCREEN;
				forgot_pass.setVisibility(View.GONE);
				recover_guest.setVisibility(View.VISIBLE);
				tvtitle.setText(MTO_MainLoginActivity.this.getResources().getString(R.string.recover_account_string));
			}
		});

		// The support panel is shown first, then handleshowingfeature sets the two buttons'
		// visibility.
		support_container.setVisibility(View.VISIBLE);

		//handle showing feature
		handleshowingfeature(act, btnregisterGuest, btnRecoverGuest);
	}

	/**
	 * Reads the stored "list_channel_login" JSON and follows support.list[].name. A "PA" entry
	 * shows the protect button only when a "GU_VN" key exists and no IS_PROTECTED key does;
	 * otherwise the button is hidden. An "RA" entry shows the recover button. A button whose name
	 * is absent keeps its layout visibility. For example, list [{"name":"RA"}] shows recover and
	 * leaves protect untouched. A JSONException is printed and both buttons stay as they were.
	 */
	private void handleshowingfeature(Activity act, Button protectaccount, Button recoveryaccount) {
		try {
			String data = FileUtils.get(act, "list_channel_login");
			JSONObject js = new JSONObject(data);

			js = js.getJSONObject("support");

			JSONArray jsarray = js.getJSONArray("list");
			HashMap<String, String> listfeatures = new HashMap<String, String>();
			for (int i = 0; i < jsarray.length(); i++) {
				JSONObject value = jsarray.getJSONObject(i);
				String name = value.optString("name").toString();
				// Keys "l0", "l1" and so on keep every entry, including duplicate names. A
				// repeated name only sets the same visibility again, so iteration order does not
				// change the result.
				listfeatures.put("l" + i, name);
			}


			Iterator<String> iterator = listfeatures.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = listfeatures.get(key);

				if (value.equalsIgnoreCase("PA")) {
					if (FileUtils.checkKeyExist(act, "GU_VN")) {
						if (FileUtils.checkKeyExist(act, Constants.IS_PROTECTED)) {
							protectaccount.setVisibility(View.GONE);
						} else {
							protectaccount.setVisibility(View.VISIBLE);
						}
					} else {
						protectaccount.setVisibility(View.GONE);
					}
				} else if (value.equalsIgnoreCase("RA")) {
					recoveryaccount.setVisibility(View.VISIBLE);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks in order: a blank email gives the enter-account dialog, a bad format gives the email
	 * message, and otherwise the trimmed email goes to forgotpass.
	 */
	private void forgotpassword(final Activity act, RelativeLayout rootlayout) {
		final EditText etemail = (EditText) rootlayout.findViewById(R.id.email_recovery);
		etemail.setText("");

		Button btnsubmit = (Button) rootlayout.findViewById(R.id.submit_email_recovery);
		btnsubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(etemail.getText().toString().trim())) {
					MessageDialog dialog = new MessageDialog(act, false, false, null);
					dialog.setText(MTO_MainLoginActivity.this.getResources().getString(R.string.mto_mgs_enter_protect_acc));
					dialog.show();
				} else {
					emailValidator = new EmailValidator();
					if (!emailValidator.validate(etemail.getText().toString().trim())) {
						MTO_MainLoginActivity.this.showMessage(act, MTO_MainLoginActivity.this.getResources().getString(R.string.title_validate_email_protect_account), "");
					} else {
						MTO_MainLoginActivity.this.forgotpass(act, etemail.getText().toString().trim());
					}
				}
			}
		});
	}

	private void recoverGuestLogin(final Activity act, RelativeLayout rootlayout) {
		final EditText etemail = (EditText) rootlayout.findViewById(R.id.email_guard);
		final EditText etpass = (EditText) rootlayout.findViewById(R.id.emailPass);
		etemail.setText("");
		etpass.setText("");

		Button btnsubmitrecover = (Button) rootlayout.findViewById(R.id.submit_email_guard);
		btnsubmitrecover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(etemail.getText().toString().trim())
						|| TextUtils.isEmpty(etpass.getText().toString().trim())) {
					MessageDialog dialog = new MessageDialog(act, false, false, null);
					dialog.setText(MTO_MainLoginActivity.this.getResources().getString(R.string.mto_mgs_enter_protect_acc));
					dialog.show();
				} else {
					emailValidator = new EmailValidator();
					// The password must be longer than six characters after trimming: "abc1234"
					// (7) passes and "abc123" (6) fails. When the password is short, the email is
					// still checked, so a short password with a bad email gets the combined
					// message.
					if (etpass.getText().toString().trim().length() <= 6) {
						if (!emailValidator.validate(etemail.getText().toString().trim())) {
							MTO_MainLoginActivity.this.showMessage(act, MTO_MainLoginActivity.this.getResources().getString(R.string.title_validate_email_pass_protect_account), "");
						} else {
							MTO_MainLoginActivity.this.showMessage(act, MTO_MainLoginActivity.this.getResources().getString(R.string.title_validate_pass_protect_account), "");
						}
					} else {
						if (!emailValidator.validate(etemail.getText().toString().trim())) {
							MTO_MainLoginActivity.this.showMessage(act, MTO_MainLoginActivity.this.getResources().getString(R.string.title_validate_email_protect_account), "");
						} else {
							MTO_MainLoginActivity.this.RecoverGuestLogin(act, etemail.getText().toString().trim(), etpass.getText().toString().trim());
						}
					}
				}
			}
		});
	}

	/**
	 * Checks in order: blank email or password, password length over six, confirm length over six,
	 * match, and email format. Only then are the trimmed email and password sent. A blank confirm
	 * field passes the first check but fails at the confirm length check.
	 */
	private void registerGuestLogin(final Activity act, RelativeLayout rootlayout) {
		final EditText etemail = (EditText) rootlayout.findViewById(R.id.email_guard);
		final EditText etpass = (EditText) rootlayout.findViewById(R.id.emailPass);
		final EditText etconfirmpass = (EditText) rootlayout.findViewById(R.id.emailPassconfirm);
		etemail.setText("");
		etpass.setText("");
		etconfirmpass.setText("");


		Button btnsubmit = (Button) rootlayout.findViewById(R.id.submit_email_guard);
		btnsubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(etemail.getText().toString().trim())
						|| TextUtils.isEmpty(etpass.getText().toString().trim())) {
					MessageDialog dialog = new MessageDialog(act, false, false, null);
					dialog.setText(MTO_MainLoginActivity.this.getResources().getString(R.string.mto_mgs_enter_protect_acc));
					dialog.show();
				} else {
					emailValidator = new EmailValidator();
					if (etpass.getText().toString().trim().length() <= 6) {
						if (!emailValidator.validate(etemail.getText().toString().trim())) {
							MTO_MainLoginActivity.this.showMessage(act, MTO_MainLoginActivity.this.getResources().getString(R.string.title_validate_email_pass_protect_account), "");
						} else {
							MTO_MainLoginActivity.this.showMessage(act, MTO_MainLoginActivity.this.getResources().getString(R.string.title_validate_pass_protect_account), "");
						}
					} else {

						if (etconfirmpass.getText().toString().trim().length() <= 6) {
							MTO_MainLoginActivity.this.showMessage(act, MTO_MainLoginActivity.this.getResources().getString(R.string.title_validate_pass_protect_account), "");
						} else {
							if (!etpass.getText().toString().trim().equals(etconfirmpass.getText().toString().trim())) {
								MTO_MainLoginActivity.this.showMessage(act, MTO_MainLoginActivity.this.getResources().getString(R.string.title_validate_pass_ismatch_protect_account), "");
							} else {
								if (!emailValidator.validate(etemail.getText().toString().trim())) {
									MTO_MainLoginActivity.this.showMessage(act, MTO_MainLoginActivity.this.getResources().getString(R.string.title_validate_email_protect_account), "");
								} else {
									MTO_MainLoginActivity.this.ProtectGuestAccount(act, etemail.getText().toString().trim(), etpass.getText().toString().trim());
								}
							}
						}

					}
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Reads the currentScreen value set by the show methods and back links.
		switch (currentScreen) {
			case Constants.LOGINUI_SCREEN:
				// Every registered observer hears of the cancel before the activity finishes.
				for (M6_LoginManager.OnLoginListener observer : M6_LoginManager.observers) {
					observer.onLoginCanceled();
				}

				this.finish();
				break;
			case Constants.CUSTOMERSUPPORT_SCREEEN:
				backtoLogin(Constants.CUSTOMERSUPPORT_SCREEEN);
				break;
			case Constants.REGISTER_SCREEN:
				backtoLogin(Constants.REGISTER_SCREEN);
				break;
			case Constants.RECOVER_SCREEN:
				backtoLogin(Constants.RECOVER_SCREEN);
				break;
			case Constants.FORGOT_PASS_SCREEN:
				backtoLogin(Constants.FORGOT_PASS_SCREEN);
				break;
			case Constants.LOGIN_ZING_SCREEN:
				backtoLogin(Constants.LOGIN_ZING_SCREEN);
				break;

			// An unrecorded screen value makes back do nothing, so the activity stays open.
			default:
				break;
		}
	}

	/**
	 * Mirrors the on-screen back links: support and Zing ID return to the main panel, protect and
	 * recover return to support, and forgot password returns to recover. Each case sets
	 * currentScreen to the panel now shown, so repeated back presses unwind to the main panel and
	 * then cancel.
	 */
	private void backtoLogin(int type) {
		RelativeLayout rootlayout = (RelativeLayout) findViewById(R.id.gateway_root);
		final TextView tvtitle = (TextView) rootlayout.findViewById(R.id.title);
		switch (type) {
			case Constants.CUSTOMERSUPPORT_SCREEEN:
				currentScreen = Constants.LOGINUI_SCREEN;
				RelativeLayout rootlogin = (RelativeLayout) findViewById(R.id.loginContainer);
				rootlogin.setVisibility(View.VISIBLE);

				RelativeLayout rl_support = (RelativeLayout) findViewById(R.id.support_container);
				rl_support.setVisibility(View.GONE);
				tvtitle.setText(MTO_MainLoginActivity.this.getResources().getString(R.string.mto_title_login));
				break;
			case Constants.REGISTER_SCREEN:
				currentScreen = Constants.CUSTOMERSUPPORT_SCREEEN;
				RelativeLayout rl_support2 = (RelativeLayout) findViewById(R.id.support_container);
				rl_support2.setVisibility(View.VISIBLE);

				RelativeLayout protectguest = (RelativeLayout) findViewById(R.id.email_guard_container);
				protectguest.setVisibility(View.GONE);
				tvtitle.setText(MTO_MainLoginActivity.this.getResources().getString(R.string.mto_customer_support));
				break;
			case Constants.RECOVER_SCREEN:
				currentScreen = Constants.CUSTOMERSUPPORT_SCREEEN;
				RelativeLayout rl_support3 = (RelativeLayout) findViewById(R.id.support_container);
				rl_support3.setVisibility(View.VISIBLE);

				RelativeLayout recover_guest = (RelativeLayout) findViewById(R.id.recover_guest);
				recover_guest.setVisibility(View.GONE);
				tvtitle.setText(MTO_MainLoginActivity.this.getResources().getString(R.string.mto_customer_support));
				break;
			case Constants.FORGOT_PASS_SCREEN:
				currentScreen = Constants.RECOVER_SCREEN;
				RelativeLayout rl_recoverguest = (RelativeLayout) findViewById(R.id.recover_guest);
				rl_recoverguest.setVisibility(View.VISIBLE);

				RelativeLayout forgotpass = (RelativeLayout) findViewById(R.id.forgot_pass);
				forgotpass.setVisibility(View.GONE);
				tvtitle.setText(MTO_MainLoginActivity.this.getResources().getString(R.string.recover_account_string));
				break;
			case Constants.LOGIN_ZING_SCREEN:
				currentScreen = Constants.LOGINUI_SCREEN;
				RelativeLayout rl_mainlogin = (RelativeLayout) findViewById(R.id.loginContainer);
				rl_mainlogin.setVisibility(View.VISIBLE);

				RelativeLayout zingID_UI = (RelativeLayout) findViewById(R.id.loginZingIDForm);
				zingID_UI.setVisibility(View.GONE);
				tvtitle.setText(MTO_MainLoginActivity.this.getResources().getString(R.string.mto_title_login));
				break;
			default:
				break;
		}
	}

	/**
	 * On-click listener method
	 * This method is the handler for user's click action on views that has onClickListener is registered in class {@link MTOLoginUI}
	 * @param id the view's ID that was clicked
	 */
	@Override
	public void onClick(int id) {
		// ignore clicks that come within one second of the previous one
		if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
			// A dropped tap does not update the stored time. For example, with the last accepted
			// tap at 5000 ms, a tap at 5800 (gap 800) is ignored and a tap at 6100 (gap 1100) is
			// accepted.
			return;
		}

		mLastClickTime = SystemClock.elapsedRealtime();

		if (id == MTOLoginUI.BTN_FB) {// Facebook
			processFBLogin(false);
		}
		else if (id == MTOLoginUI.BTN_GUEST){// guest
			// If the guest login asks for forced protection, the progress dialog is closed and the
			// protect form opens with no back link.
			loginGuest(MTO_MainLoginActivity.this, ".YOUR_APP_KEY", new IForceRGAListener() {
				@Override
				public void onForceProtectGuestAccount() {
					DialogManager.closeProcessDialog();
					ProtectGuestAccountHandling();
				}
			});
		} else if (id == MTOLoginUI.BTN_GG) {// Google
			int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
			// Google sign-in starts only when Play Services reports SUCCESS; any other status
			// shows a dialog.
			if (status != ConnectionResult.SUCCESS) {
				MessageDialog dialog = new MessageDialog(this, true, true, null);
				dialog.setText("Google Play Services are not available.");
				dialog.show();
			} else {
				processGoogleSignIn(false);
			}
		} else if (id == MTOLoginUI.BTN_ZM) {// Zing ID
			// With a stored "ZM_VN" entry, verifyZing is called instead of showing the form.
			if (FileUtils.checkKeyExist(this, "ZM_VN")) {
				verifyZing(this);
			} else {
				showZingIDUI(this);
			}
		} else if (id == MTOLoginUI.BTN_ZL) {// Zalo
			loginZalo(this, Constants.NORMAL_ZALO_LOGIN);
		} else if (id == R.id.support) {
			showSupport(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
