/*
 * Drives each login entry point end to end under Robolectric: a test triggers a login through the
 * login screen or M6_LoginManager, then waits with Host.until for the started activities, message
 * dialogs and the game's listener calls. Every listener call lands in events as a string such as
 * "success <id> ..." or "failed <code>", with init's at index 0, so tests check callbacks by
 * position. The static LoginApi fields set the server's answers for each test, and
 * StandInServer.requests records what was sent, which asked searches. The helpers at the end share
 * the common steps: tap waits out the double-tap guard, started builds the next launched activity,
 * and ok reads and closes the message on screen.
 */
package com.android.m6.guestlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.ELoginOption;
import com.android.m6.guestlogin.helper.MessageDialog;
import com.android.m6.guestlogin.listener.IZaloProfileCompleted;
import com.android.m6.guestlogin.ui.AbstractWebView;
import com.android.m6.guestlogin.utils.FileUtils;
import com.android.m6.guestlogin.utils.SocialManagement;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.netease.ntunisdk.unisdk4UnityPlugin.AndroidPlugin;
import com.quadeno.mb.sdk.R;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;

import host.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import standin.LoginApi;
import standin.StandInServer;
import vn.com.quadeno.corelogin.data.M6_AutoLoginHandle;
import vn.com.quadeno.corelogin.data.M6_DirectLogin;
import vn.com.quadeno.corelogin.data.M6_LoginRequest;
import vn.com.quadeno.corelogin.data.MTO_ForcePAActivity;
import vn.com.quadeno.entity.zingid.ZingIDModel;
import vn.com.quadeno.mto.sdk.MTO_MainLoginActivity;

/** Each login channel and account flow, driven as the game and the player would. */
@RunWith(RobolectricTestRunner.class)
public class LoginChannelsTest {
    /**
     * Reused for its setup, init, login screen and guest-login helpers; JUnit makes a new test
     * object for each test, so each test gets a fresh one.
     */
    private final M6_LoginManagerTest login = new M6_LoginManagerTest();
    /**
     * The same list login fills, taken over in setUp after init; index 0 holds init's callback.
     */
    private List<String> events;
    private AndroidPlugin game;

    @Before
    public void setUp() throws Exception {
        login.setUp();
        // LoginApi's fields are static, so every test resets them to counter "5", no popup and no
        // extra info before anything runs.
        LoginApi.counter = "5";
        LoginApi.popup = null;
        LoginApi.extInfo = null;
        // Comes after the server values are set and before events and game are read from login.
        login.init();
        events = login.events;
        game = login.game;
        // A push id the server has not seen, so the first guest login in each test creates a new
        // account.
        newDevice();
    }

    /** A device the server has not seen: the guest account is made from its push id. */
    private void newDevice() {
        FileUtils.set(game, UUID.randomUUID().toString(), Constants.FCM_ID);
    }

    @Test
    public void aGuestProtectsTheAccountRecoversItOnANewInstallAndCanResetThePassword() throws Exception {
        // Field 1 of the space-split success event is the account id; the other tests read the
        // same field.
        String guest = login.guestLogin().split(" ")[1];
        MTO_MainLoginActivity screen = login.loginScreen();
        tap(screen.findViewById(R.id.support));
        screen.findViewById(R.id.register_guest).performClick();
        View form = screen.findViewById(R.id.email_guard_container);
        // Each submission triggers a different message in turn: the email-and-password check, then
        // the password match, then the email check. The last address has spaces around it and
        // still succeeds, with the message quoting it trimmed.
        assertEquals(screen.getString(R.string.title_validate_email_pass_protect_account), protect(form, "lan@", "abc", "abc"));
        assertEquals(screen.getString(R.string.title_validate_pass_ismatch_protect_account), protect(form, "lan@example.com", "secret123", "secret321"));
        assertEquals(screen.getString(R.string.title_validate_email_protect_account), protect(form, "lan@example", "secret123", "secret123"));
        assertEquals(screen.getString(R.string.mto_txtmsg_protectaccount, "lan@example.com"), protect(form, " lan@example.com ", "secret123", "secret123"));
        // Protecting signs the same guest in again, as callback 2.
        assertTrue(event(2).startsWith("success " + guest + " "));

        // Clearing that preferences file, running init again and taking a new push id make the
        // next screen act as a fresh install: register_guest is hidden and recovery is the path
        // back.
        game.getSharedPreferences(".338273", 0).edit().clear().commit();
        M6_LoginManager.init(game, false, M6_LoginManager.PRODUCTION_ENVIRONMENT, () -> { });
        newDevice();
        screen = login.loginScreen();
        tap(screen.findViewById(R.id.support));
        assertEquals(View.GONE, screen.findViewById(R.id.register_guest).getVisibility());
        screen.findViewById(R.id.recovery_guest).performClick();
        View recover = screen.findViewById(R.id.recover_guest);
        type(recover, R.id.email_guard, "lan@example.com");
        type(recover, R.id.emailPass, "secret999");
        recover.findViewById(R.id.submit_email_guard).performClick();
        // A wrong password gets the server's message; the recover form stays for the retry at the
        // end.
        assertEquals("Wrong email or password.", ok());
        recover.findViewById(R.id.title_forget_pass).performClick();
        View forgot = screen.findViewById(R.id.forgot_pass);
        type(forgot, R.id.email_recovery, "nobody@example.com");
        forgot.findViewById(R.id.submit_email_recovery).performClick();
        assertEquals("No account is protected with this email.", ok());
        type(forgot, R.id.email_recovery, "lan@example.com");
        forgot.findViewById(R.id.submit_email_recovery).performClick();
        assertEquals(screen.getString(R.string.mto_txtmsg_resetpassword, "lan@example.com"), ok());
        // LoginApi.mails records the address a reset mail went to.
        assertTrue(LoginApi.mails.contains("lan@example.com"));
        // Back from the forgot form returns to the recover form, whose email field still holds the
        // address, so only the password is typed again.
        screen.onBackPressed();
        type(recover, R.id.emailPass, "secret123");
        recover.findViewById(R.id.submit_email_guard).performClick();
        // Recovery gives back the first guest's id, not a new account.
        assertTrue(event(3).startsWith("success " + guest + " "));
    }

    @Test
    public void pastTheServersCounterAnUnprotectedGuestMustProtectOrContinueAndTheForcedScreenProtects() throws Exception {
        // With counter "1" the next guest login on the screen shows the protect form instead of
        // finishing.
        LoginApi.counter = "1";
        String guest = login.guestLogin().split(" ")[1];
        MTO_MainLoginActivity screen = login.loginScreen();
        tap(screen.findViewById(1000));
        View form = screen.findViewById(R.id.email_guard_container);
        Host.until(() -> form.getVisibility() == View.VISIBLE);
        // Only init and the first guest login have called back: the form holds the next callback
        // until continue is tapped.
        assertEquals(2, events.size());
        form.findViewById(R.id.tt_continue_login).performClick();
        assertTrue(event(2).startsWith("success " + guest + " "));

        // Built without an intent; agreeing protects the account that is signed in and reports it
        // as callback 3.
        MTO_ForcePAActivity force = Robolectric.buildActivity(MTO_ForcePAActivity.class).setup().get();
        View root = force.getWindow().getDecorView();
        type(root, R.id.etemail, "minh@example.com");
        type(root, R.id.etpassword, "secret123");
        type(root, R.id.etpasswordconfirm, "secret123");
        force.findViewById(R.id.btnAgree).performClick();
        assertTrue(ok().contains("minh@example.com"));
        assertTrue(event(3).startsWith("success " + guest + " "));
        // Once protected, the same guest signs in from the screen without the form.
        tap(login.loginScreen().findViewById(1000));
        assertTrue(event(4).startsWith("success " + guest + " "));
    }

    @Test
    public void zingIdRefusesAWrongPasswordWithTheServersMessageAndTheNextLoginVerifiesTheSession() throws Exception {
        LoginApi.zingIDs.put("player01", "secret123");
        // A direct API login with the wrong password shows the server's message, reports "failed
        // -1001" and closes the M6_DirectLogin it started.
        M6_LoginManager.getInstance().login(game, ELoginOption.ZINGID_VIA_API, zingID("wrong-pass"));
        M6_DirectLogin direct = started(game, M6_DirectLogin.class);
        assertEquals("Wrong Zing ID or password.", ok());
        assertEquals("failed -1001", event(1));
        assertTrue(direct.isFinishing());

        MTO_MainLoginActivity screen = login.loginScreen();
        tap(screen.findViewById(1005));
        View form = screen.findViewById(R.id.loginZingIDForm);
        type(form, R.id.userName, "player01");
        form.findViewById(R.id.submit).performClick();
        // An empty password is rejected before any request is made.
        assertEquals(screen.getString(R.string.mto_mgs_enter_acc), ok());
        type(form, R.id.userPass, "wrong-pass");
        form.findViewById(R.id.submit).performClick();
        assertEquals("Wrong Zing ID or password.", ok());
        // On the screen a wrong password leaves it open for another try, unlike the direct login
        // above.
        assertFalse(screen.isFinishing());
        type(form, R.id.userPass, "secret123");
        form.findViewById(R.id.submit).performClick();
        String[] success = event(2).split(" ");
        // Field 3 of the success event is the channel code.
        assertEquals("ZM_VN", success[3]);

        M6_LoginManager.getInstance().login(game, ELoginOption.ZINGID_VIA_API, zingID("secret123"));
        started(game, M6_DirectLogin.class);
        // The second API login with that account verifies the session through createGameSession
        // instead of creating a user.
        assertTrue(event(3).startsWith("success " + success[1] + " "));
        assertTrue(asked("createGameSession/zing", "userID=" + success[1]));
    }

    @Test
    public void zaloSignsInThroughItsActivityTheNextLoginVerifiesAndCancelsReachTheRightListener() throws Exception {
        MTO_MainLoginActivity screen = login.loginScreen();
        // nextError makes the next sign-in fail with that code and then clears, so the second tap
        // succeeds. Code -1111 is shown as the cancel message and leaves the screen open.
        ZaloSDK.nextError = -1111;
        tap(screen.findViewById(1007));
        started(screen, M6_ZaloLoginActivity.class);
        assertEquals(screen.getString(R.string.mto_mgs_cancel_zalo_login), ok());
        assertFalse(screen.isFinishing());
        tap(screen.findViewById(1007));
        started(screen, M6_ZaloLoginActivity.class);
        String[] success = event(1).split(" ");
        assertEquals("ZL_VN", success[3]);
        // The first success creates the user from the Zalo id; the next tap only verifies the
        // session.
        assertTrue(asked("createUser/zalo", "socialID=" + ZaloSDK.STAND_IN_UID));
        tap(login.loginScreen().findViewById(1007));
        assertTrue(event(2).startsWith("success " + success[1] + " "));
        assertTrue(asked("createGameSession/zalo", "userID=" + success[1]));

        M6_LoginManager.getInstance().Logout(game, () -> { });
        ZaloSDK.nextError = -1111;
        M6_LoginManager.getInstance().login(game, ELoginOption.ZALO);
        // After logout, a direct Zalo login cancelled the same way reports "failed -1001" to the
        // game; Zalo is opened by M6_DirectLogin this time.
        started(started(game, M6_DirectLogin.class), M6_ZaloLoginActivity.class);
        assertEquals("failed -1001", event(3));

        JSONObject[] profile = new JSONObject[1];
        // Fetching the profile also goes through M6_ZaloLoginActivity.
        SocialManagement.getInstance().GetZaloProfile(game, new IZaloProfileCompleted() {
            @Override
            public void onSuccess(JSONObject result) {
                profile[0] = result;
            }

            @Override
            public void onFailure(int errorCode, String message) {
            }
        });
        started(game, M6_ZaloLoginActivity.class);
        Host.until(() -> profile[0] != null);
        assertEquals(ZaloSDK.STAND_IN_NAME, profile[0].getString("name"));
        // The profile fetch adds no game callback, so the count stays at 4.
        assertEquals(4, events.size());
    }

    @Test
    public void eachZaloErrorReachesTheLoginAfterItsMessageAndA1004RetryKeepsTheActivityOpen() throws Exception {
        // Each code is tried in a fresh activity with a new static listener, and all of them share
        // this intent.
        Intent intent = new Intent(game, M6_ZaloLoginActivity.class).putExtra("isLogin", true);
        for (int error : new int[]{-1004, -1011, -1023, -7}) {
            ZaloSDK.nextError = error;
            ActivityController<M6_ZaloLoginActivity> zalo = Robolectric.buildActivity(M6_ZaloLoginActivity.class, intent);
            M6_LoginRequest.zalologinlistener = new M6_LoginRequest.OnZaloLoginListener() {
                @Override
                public void onZaloLoginSuccessful(String socialID, String _oauthCode) {
                    events.add("signed in, finishing " + zalo.get().isFinishing());
                }

                @Override
                public void onCancel() {
                    events.add("canceled");
                }
            };
            zalo.setup();
            // -1023 and -7 first show a message and keep the activity open; closing it and then
            // idling the main looper delivers the listener call.
            if (error == -1023 || error == -7) {
                assertFalse(zalo.get().isFinishing());
                assertEquals(error == -1023 ? game.getString(R.string.mgs_zalo_error1023) : "stand-in sign-in error -7", ok());
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Only -1004 reaches onZaloLoginSuccessful, before the activity finishes; the others
            // cancel. remove(1) drops the entry, so the next pass reads index 1 again.
            assertEquals(error == -1004 ? "signed in, finishing false" : "canceled", events.remove(1));
            assertTrue(zalo.get().isFinishing());
        }
        // The listener is static, so clearing it stops it leaking into other tests.
        M6_LoginRequest.zalologinlistener = null;
    }

    @Test
    public void facebookPostsTheDevicesTokenTheNextLoginVerifiesAndOnlyADirectLoginFailsOnCancel() throws Exception {
        MTO_MainLoginActivity screen = login.loginScreen();
        // With no current token the tap starts FacebookActivity; a cancelled result leaves the
        // screen open.
        AccessToken.setCurrentAccessToken(null);
        tap(screen.findViewById(1003));
        Intent facebook = shadowOf(screen).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        shadowOf(screen).receiveResult(facebook, Activity.RESULT_CANCELED, null);
        assertFalse(screen.isFinishing());
        M6_LoginManager.getInstance().login(game, ELoginOption.FACEBOOK);
        M6_DirectLogin direct = started(game, M6_DirectLogin.class);
        // The same cancel during a direct login fails with -1001 and closes M6_DirectLogin.
        shadowOf(direct).receiveResult(shadowOf(direct).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("failed -1001", event(1));
        assertTrue(direct.isFinishing());

        // A current token and profile let the tap sign in at once, posting the user id and token
        // to createUser/facebook.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-10001", FacebookSdk.getApplicationId(), "10001",
                null, null, null, null, null, null));
        Profile.setCurrentProfile(new Profile("10001", "Lan", null, "Tran", "Lan Tran", null));
        tap(login.loginScreen().findViewById(1003));
        String[] success = event(2).split(" ");
        assertEquals("FB_VN", success[3]);
        assertTrue(asked("createUser/facebook", "socialID=10001", "oauthCode=fb-token-10001"));
        tap(login.loginScreen().findViewById(1003));
        assertTrue(event(3).startsWith("success " + success[1] + " "));
        assertTrue(asked("createGameSession/facebook", "userID=" + success[1]));
        AccessToken.setCurrentAccessToken(null);
        // With the token cleared, auto login opens sign-in again through M6_AutoLoginHandle, and a
        // cancel there also fails with -1001.
        M6_LoginManager.getInstance().login(game, ELoginOption.AUTO_LOGIN);
        M6_AutoLoginHandle auto = started(game, M6_AutoLoginHandle.class);
        shadowOf(auto).receiveResult(shadowOf(auto).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("failed -1001", event(4));
    }

    @Test
    public void withoutPlayServicesTheScreenSaysSoAndASignInResultReachesTheServerThenItsVerify() throws Exception {
        MTO_MainLoginActivity screen = login.loginScreen();
        tap(screen.findViewById(1004));
        // Without Play Services the screen only shows a message, while a direct login fails with
        // -1001 and finishes.
        assertEquals("Google Play Services are not available.", ok());
        M6_LoginManager.getInstance().login(game, ELoginOption.GOOGLE);
        assertTrue(started(game, M6_DirectLogin.class).isFinishing());
        assertEquals("failed -1001", event(1));

        Intent signedIn = new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa(new JSONObject().put("id", "20002")
                .put("tokenId", "google-id-token").put("displayName", "Lan Tran").put("expirationTime", "4102444800")
                .put("obfuscatedIdentifier", "20002").put("grantedScopes", new JSONArray()).toString()));
        // The account result goes straight to the screen's onActivityResult with request code
        // 9001, without the sign-in UI; the same result on a new screen then verifies the session.
        shadowOf(screen).callOnActivityResult(9001, Activity.RESULT_OK, signedIn);
        String[] success = event(2).split(" ");
        assertEquals("GG_VN", success[3]);
        assertTrue(asked("createUser/google", "socialID=20002", "oauthCode=google-id-token"));
        shadowOf(login.loginScreen()).callOnActivityResult(9001, Activity.RESULT_OK, signedIn);
        assertTrue(event(3).startsWith("success " + success[1] + " "));
        assertTrue(asked("createGameSession/google", "userID=" + success[1]));
    }

    @Test
    public void eachOptionOpensTheDirectLoginOnItsChannelAndAutoLoginUsesTheLastChannel() throws Exception {
        for (ELoginOption option : new ELoginOption[]{ELoginOption.FACEBOOK, ELoginOption.ZALO, ELoginOption.GUEST,
                ELoginOption.GOOGLE, ELoginOption.ZINGID}) {
            M6_LoginManager.getInstance().login(game, option);
            // Waits for the activity start before reading it; each option reaches M6_DirectLogin
            // with itself as the DIRECT_LOGIN extra.
            Host.until(() -> shadowOf(game).peekNextStartedActivity() != null);
            Intent direct = shadowOf(game).getNextStartedActivity();
            assertEquals(M6_DirectLogin.class.getName(), direct.getComponent().getClassName());
            assertEquals(option, direct.getSerializableExtra(Constants.DIRECT_LOGIN));
        }
        // ZINGID_VIA_API without a model fails with -1001 as callback 1.
        M6_LoginManager.getInstance().login(game, ELoginOption.ZINGID_VIA_API);
        assertEquals("failed -1001", event(1));

        LoginApi.notice = "Maintenance at 10:00";
        M6_LoginManager.getInstance().login(game, ELoginOption.AUTO_LOGIN);
        MessageDialog notice = message();
        // Back does not close the server notice; only its button does.
        notice.onBackPressed();
        assertTrue(notice.isShowing());
        ok();
        // With no successful login yet, auto login goes on to the main login screen.
        started(started(game, M6_AutoLoginHandle.class), MTO_MainLoginActivity.class);
        LoginApi.notice = null;

        M6_LoginManager.getInstance().login(game, ELoginOption.GUEST);
        started(game, M6_DirectLogin.class);
        String guest = event(2).split(" ")[1];
        M6_LoginManager.getInstance().login(game, ELoginOption.AUTO_LOGIN);
        M6_AutoLoginHandle auto = started(game, M6_AutoLoginHandle.class);
        assertTrue(event(3).startsWith("success " + guest + " "));
        // After a guest login, auto login signs that guest in again and starts no further
        // activity.
        assertNull(shadowOf(auto).getNextStartedActivity());
    }

    @Test
    public void aDirectLoginWithoutItsChannelFailsOnceAndCloses() throws Exception {
        M6_DirectLogin direct = Robolectric.buildActivity(M6_DirectLogin.class).setup().get();
        // Started with no channel, it fails with -10001 and finishes.
        assertEquals("failed -10001", event(1));
        assertTrue(direct.isFinishing());
        direct = Robolectric.buildActivity(M6_DirectLogin.class, new Intent().putExtra("MTO_USN", "player01")).setup().get();
        // An MTO_USN extra alone does not change that: one more -10001 and nothing else.
        assertEquals("[init, failed -10001, failed -10001]", events.toString());
        assertTrue(direct.isFinishing());
    }

    @Test
    public void theLoginIsTrackedAndThePromotionAndUpdateInfoFormComeBeforeTheCallback() throws Exception {
        // A popup URL makes the login open a web view dialog before the callback; events holds
        // only init until its close view is clicked.
        LoginApi.popup = "https://" + LoginApi.WEB_HOST + "/?do=Promotion.page";
        MTO_MainLoginActivity screen = login.loginScreen();
        tap(screen.findViewById(1000));
        Host.until(() -> AbstractWebView.isFirst);
        ViewGroup promotion = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(LoginApi.popup, shadowOf((WebView) promotion.getChildAt(0)).getLastLoadedUrl());
        assertEquals(1, events.size());
        promotion.getChildAt(1).performClick();
        String guest = event(1).split(" ")[1];
        // Filtered on a copy so the tracker's own list is untouched; the last registration event
        // has to be af_complete_registration.
        List<String> tracked = new ArrayList<>(AppsFlyerLib.getInstance().events);
        tracked.removeIf(event -> !event.contains("registration"));
        assertEquals("trackEvent af_complete_registration {}", tracked.get(tracked.size() - 1));
        assertTrue(screen.isFinishing());
        assertTrue(asked("Tracking.submitTracking", "userID=" + guest));
        assertTrue(asked("Popup.show", "userID=" + guest));

        LoginApi.popup = null;
        // With this extra info each guest login shows the update form and holds its callback until
        // the form is left. The last child skips; the one before it submits what was typed.
        LoginApi.extInfo = "{\"bypass\":\"1\",\"phone\":\"\"}";
        ViewGroup form = updateInfoForm();
        assertEquals(2, events.size());
        form.getChildAt(form.getChildCount() - 1).performClick();
        assertTrue(event(2).startsWith("success " + guest + " "));
        form = updateInfoForm();
        ((EditText) form.findViewWithTag("phone")).setText("0901234567");
        form.getChildAt(form.getChildCount() - 2).performClick();
        assertTrue(event(3).startsWith("success " + guest + " "));
        // The submitted phone is stored for this guest.
        assertEquals("0901234567", LoginApi.updatedInfo.get(guest).get("phone"));
    }

    /** A guest login from the login screen, up to the update-info form that it shows. */
    private ViewGroup updateInfoForm() throws Exception {
        MTO_MainLoginActivity screen = login.loginScreen();
        tap(screen.findViewById(1000));
        View root = screen.getWindow().getDecorView();
        // Waits for the field tagged "phone" and returns the form that holds it.
        Host.until(() -> root.findViewWithTag("phone") != null);
        return (ViewGroup) root.findViewWithTag("phone").getParent();
    }

    private static ZingIDModel zingID(String password) {
        ZingIDModel model = new ZingIDModel();
        model.userName = "player01";
        model.passWord = password;
        return model;
    }

    /** Submits the protect form and answers the message it shows. */
    private static String protect(View form, String email, String password, String confirm) throws Exception {
        type(form, R.id.email_guard, email);
        type(form, R.id.emailPass, password);
        type(form, R.id.emailPassconfirm, confirm);
        form.findViewById(R.id.submit_email_guard).performClick();
        return ok();
    }

    private static void type(View in, int id, String text) {
        ((EditText) in.findViewById(id)).setText(text);
    }

    /** A tap after the login screen's one-second guard against double taps. */
    private static void tap(View view) {
        // Runs two seconds of main-looper time, more than the one-second guard, and any tasks due
        // in it, before clicking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        view.performClick();
    }

    /** The i-th callback the game's listener got (0 is init's), once it came. */
    private String event(int i) throws Exception {
        // Waits instead of asserting at once, so a callback delivered later on the looper is still
        // seen.
        Host.until(() -> events.size() > i);
        return events.get(i);
    }

    /** The activity that from started next, created. */
    private static <T extends Activity> T started(Activity from, Class<T> type) throws Exception {
        Host.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Builds the activity from the started intent through setup, so its extras reach onCreate;
        // the class check fails the test when another activity was started.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The message dialog on screen, once one shows. */
    private static MessageDialog message() throws Exception {
        MessageDialog[] shown = new MessageDialog[1];
        Host.until(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Keeps the last MessageDialog that is still showing, since each later match
                // overwrites the earlier one.
                shown[0] = dialog instanceof MessageDialog && dialog.isShowing() ? (MessageDialog) dialog : shown[0];
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    /** Reads the message on screen and closes it with its button. */
    private static String ok() throws Exception {
        MessageDialog dialog = message();
        // Read before clicking, because the button closes the dialog.
        String text = M6_LoginManagerTest.text(dialog);
        dialog.findViewById(R.id.payment_ok_button).performClick();
        return text;
    }

    /** Whether the stand-in server got a request holding every part. */
    private static boolean asked(String... parts) {
        // Loops over a copy, so the request list can grow while it is searched.
        for (String request : new ArrayList<>(StandInServer.requests)) {
            boolean all = true;
            for (String part : parts) {
                // Every part has to be in the same request; parts spread over different requests
                // do not count.
                all &= request.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }
}
