/*
 * Robolectric tests that drive M6_LoginManager from an AndroidPlugin activity, with StandInServer
 * and LoginApi answering its network calls. setUp clears the shared static state (recorded
 * requests, LoginApi's notice and ban flags, registered observers) before it builds a fresh
 * activity, so no listener or traffic carries over between tests. init() grants permissions, runs
 * M6_LoginManager.init and registers a listener that turns each callback into a string in events.
 * loginScreen and guestLogin then carry a login through the MTO_MainLoginActivity it starts, and
 * tests check the ordered events, the recorded requests, and the dialogs and intents Robolectric
 * captured.
 */
package com.android.m6.guestlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.ExplanationPermissionDialog;
import com.android.m6.guestlogin.utils.DialogManager;
import com.android.m6.guestlogin.listener.IRequestPermisionListener;
import com.android.m6.guestlogin.utils.FileUtils;
import com.netease.ntunisdk.unisdk4UnityPlugin.AndroidPlugin;
import com.quadeno.mb.sdk.R;

import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.LoginApi;
import standin.StandInServer;
import vn.com.quadeno.mto.sdk.MTOLoginUI;
import vn.com.quadeno.mto.sdk.MTO_MainLoginActivity;

@RunWith(RobolectricTestRunner.class)
public class M6_LoginManagerTest {
    /**
     * Ordered log of callback outcomes; tests compare its toString, e.g. "[init, failed 400]", so
     * both content and order are asserted.
     */
    final List<String> events = new ArrayList<>();
    AndroidPlugin game;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        LoginApi.register();
        // Cleared under the StandInServer class lock, the same lock eventButtonRequests takes
        // while it reads the list.
        synchronized (StandInServer.class) {
            StandInServer.requests.clear();
        }
        LoginApi.notice = null;
        LoginApi.banned = false;
        // observers is static, so without this the listeners registered by earlier tests would
        // still receive this test's callbacks.
        M6_LoginManager.observers.clear();
        Host.platformPermissions();
        // setup() takes the activity through create, start and resume, so it can start activities
        // and show dialogs.
        game = Robolectric.buildActivity(AndroidPlugin.class).setup().get();
    }

    void init() {
        // With every permission in Host.DANGEROUS already granted, init has nothing to ask for and
        // its callback runs before init returns, which initParsesTheConfigAndCompletes relies on
        // when it checks "[init]" without idling.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Host.DANGEROUS);
        // false here skips the explanation dialog that the true case in
        // denyingTheExplanationDialogStillCompletesInit shows before any permission request.
        M6_LoginManager.init(game, false, M6_LoginManager.PRODUCTION_ENVIRONMENT, () -> events.add("init"));
        M6_LoginManager.getInstance().registerLoginListener(new M6_LoginManager.OnLoginListener() {
            @Override
            public void onLoginSuccessful(String userID, String name, String sessionID, String channel, String countryCode,
                                          String token, String expiryTime, String auth, String socialID) {
                // Space-separated so tests can split it: index 1 is the user id, 2 the session id,
                // 3 the channel.
                events.add("success " + userID + " " + sessionID + " " + channel);
            }

            @Override
            public void onLoginCanceled() {
                events.add("canceled");
            }

            @Override
            public void onLoginFailed(int errorcode, String errormgs) {
                // Only the code is kept, so an unknown game gives "failed 400" whatever the
                // message says.
                events.add("failed " + errorcode);
            }
        });
    }

    /** login(activity) up to the login screen it opens. */
    MTO_MainLoginActivity loginScreen() throws Exception {
        M6_LoginManager.getInstance().login(game);
        // login starts the screen asynchronously; peek leaves the intent queued so the next line
        // can take it.
        Host.until(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(MTO_MainLoginActivity.class.getName(), next.getComponent().getClassName());
        // Building from the captured intent hands the screen the extras that login put in it.
        return Robolectric.buildActivity(MTO_MainLoginActivity.class, next).setup().get();
    }

    String guestLogin() throws Exception {
        MTO_MainLoginActivity screen = loginScreen();
        // Advances the main looper two seconds so work the screen posted with a delay has run
        // before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.findViewById(1000).performClick();
        // events[0] is always "init" from init(), so a size above one means the login outcome has
        // arrived.
        Host.until(() -> events.size() > 1);
        return events.get(1);
    }

    @Test
    public void initParsesTheConfigAndCompletes() {
        init();
        assertEquals("[init]", events.toString());
        assertEquals("l10", FileUtils.get(game, Constants.GAMEID));
        // Both values come from the config that init parsed; nothing in the test writes them.
        assertEquals(100L, Constants.PAYMENT_APP_ID(game));
    }

    @Test
    public void aDeniedPermissionShowsTheRetryDialogAndItsCancelStillCompletesInit() {
        // Marking GET_ACCOUNTS as needing a rationale makes a denial lead to the retry dialog
        // rather than a silent finish.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale("android.permission.GET_ACCOUNTS", true);
        M6_LoginManager.init(game, false, M6_LoginManager.PRODUCTION_ENVIRONMENT, () -> events.add("init"));
        String[] asked = shadowOf(game).getLastRequestedPermission().requestedPermissions;
        assertEquals("android.permission.GET_ACCOUNTS", asked[0]);
        // Every requested permission is answered as denied, using the request code the activity
        // actually sent.
        int[] results = new int[asked.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        game.onRequestPermissionsResult(shadowOf(game).getLastRequestedPermission().requestCode, asked, results);
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(retry.isShowing());
        // The init callback is held back while the retry dialog is open.
        assertTrue(events.isEmpty());
        retry.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The callback is posted, so the looper must run before events changes.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[init]", events.toString());
    }

    @Test
    public void anInterruptedPermissionRequestIsACancelNotAGrant() {
        BaseActivity.ExecuteRequestRuntime(game, BaseActivity.REQUEST_READ_WRITE_STORGAGE, new IRequestPermisionListener() {
            @Override
            public void onCompleted(boolean wasgranted) {
                events.add("granted");
            }

            @Override
            public void onCancel() {
                events.add("canceled");
            }
        });
        assertEquals(BaseActivity.REQUEST_READ_WRITE_STORGAGE, shadowOf(game).getLastRequestedPermission().requestCode);
        // Empty arrays are what Android delivers when a permission request is interrupted; the
        // listener must hear onCancel, not onCompleted.
        game.onRequestPermissionsResult(BaseActivity.REQUEST_READ_WRITE_STORGAGE, new String[0], new int[0]);
        assertEquals("[canceled]", events.toString());
    }

    @Test
    public void denyingTheExplanationDialogStillCompletesInit() {
        M6_LoginManager.init(game, true, M6_LoginManager.PRODUCTION_ENVIRONMENT, () -> events.add("init"));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog explanation = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) explanation.findViewById(R.id.permission_context)).getText().toString().contains("Security"));
        // No permission has been requested yet: the explanation dialog comes first and Deny ends
        // init without asking.
        assertNull(shadowOf(game).getLastRequestedPermission());
        explanation.findViewById(R.id.btnDeny).performClick();
        assertEquals("[init]", events.toString());
    }

    @Test
    public void anExplanationDialogMadeWithAThemeShowsTheTextSetBeforeItShows() {
        // The themed constructor must still apply text set before show(), which is when the layout
        // appears.
        ExplanationPermissionDialog dialog = new ExplanationPermissionDialog(game, android.R.style.Theme_Dialog);
        dialog.setText("Photos need storage");
        dialog.show();
        assertEquals("Photos need storage", ((TextView) dialog.findViewById(R.id.permission_context)).getText().toString());
    }

    @Test
    public void loginShowsOneButtonPerChannelAndAGuestClickEndsWithTheServersUserAndSession() throws Exception {
        init();
        MTO_MainLoginActivity screen = loginScreen();
        // The Bootstrap.show call carrying the SDK version must be made before the screen opens.
        assertTrue(StandInServer.requests.stream().anyMatch(r -> r.contains("do=Bootstrap.show") && r.contains("sdk_version=1.0.1")));
        // One button id for each channel the server lists; all must be visible.
        for (int id : new int[]{1000, 1003, 1004, 1005, 1007}) {
            assertTrue(screen.findViewById(id).isShown());
        }
        assertTrue(screen.findViewById(R.id.support).isShown());
        // Same two-second wait and click on view 1000 as guestLogin, here with each part of the
        // success line checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.findViewById(1000).performClick();
        Host.until(() -> events.size() > 1);
        String[] success = events.get(1).split(" ");
        assertEquals("success", success[0]);
        assertTrue(success[1].startsWith("G"));
        assertEquals(36, success[2].length());
        assertEquals("GU_VN", success[3]);
        // A successful login closes the login screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aChannelTheFormDoesNotKnowGetsNoButtonAndTheOthersStillShow() {
        // The list names "LN", which the form has no button for, next to "GU"; support is_show "0"
        // hides the support link.
        FileUtils.set(game, "{\"list\":[{\"line\":\"1\",\"name\":\"LN\"},{\"line\":\"1\",\"name\":\"GU\"}],"
                + "\"support\":{\"is_show\":\"0\"}}", "list_channel_login");
        // The id listener does nothing: the test only checks that building the form still adds the
        // guest button.
        RelativeLayout form = new MTOLoginUI(game, id -> { }).initLoginForm(game);
        assertTrue(form.findViewById(MTOLoginUI.BTN_GUEST) != null);
    }

    @Test
    public void theProgressDialogOnTheLoginScreenClosesWhileTheGameIsFinishing() throws Exception {
        init();
        loginScreen();
        // With the game finishing, closeProcessDialog must still dismiss the progress dialog shown
        // over the login screen.
        game.finish();
        DialogManager.showProgress();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        DialogManager.closeProcessDialog();
        assertFalse(progress.isShowing());
    }

    @Test
    public void theNoticeShowsFirstAndABannedInstallStopsAtTheBanDialog() throws Exception {
        init();
        // These two flags change what LoginApi answers, giving a notice dialog and then a ban
        // dialog.
        LoginApi.notice = "Maintenance at 10:00";
        LoginApi.banned = true;
        M6_LoginManager.getInstance().login(game);
        // The dialogs appear asynchronously; text() returns "" for dialogs without a message view,
        // so polling is safe while other dialogs are latest.
        Host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && "Maintenance at 10:00".equals(text(ShadowDialog.getLatestDialog())));
        Dialog notice = ShadowDialog.getLatestDialog();
        notice.findViewById(R.id.payment_ok_button).performClick();
        // Pressing OK on the notice opens the ban dialog at once, with no wait.
        Dialog ban = ShadowDialog.getLatestDialog();
        assertTrue(text(ban).contains("banned"));
        ban.findViewById(R.id.payment_ok_button).performClick();
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(LoginApi.banUrl, browser.getDataString());
        // Only the browser was started, so a banned install never reaches the login screen, and
        // events stays "[init]": no listener callback.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals("[init]", events.toString());
    }

    @Test
    public void anUnreachableServerFailsTheLoginAndClearsTheBootstrapCache() throws Exception {
        init();
        // A cached ban entry plus a game id the server does not know; the failed bootstrap must
        // remove the cached entry.
        FileUtils.set(game, "{}", Constants.BAN);
        FileUtils.set(game, "nogame", Constants.GAMEID);
        M6_LoginManager.getInstance().login(game);
        Host.until(() -> events.size() > 1);
        assertEquals("failed 400", events.get(1));
        assertFalse(FileUtils.checkKeyExist(game, Constants.BAN));
    }

    @Test
    public void aListenerRegisteredAgainByARecreatedScreenIsTheOnlyOneCalled() throws Exception {
        init();
        // A second init registers a second listener, but only the later one is called: one "failed
        // 400" follows the two "init" entries.
        init();
        FileUtils.set(game, "nogame", Constants.GAMEID);
        M6_LoginManager.getInstance().login(game);
        Host.until(() -> events.size() > 2);
        assertEquals("[init, init, failed 400]", events.toString());
    }

    @Test
    public void afterLogoutTheEventButtonNoLongerSendsTheOldUserId() throws Exception {
        init();
        String userID = guestLogin().split(" ")[1];
        M6_LoginManager manager = M6_LoginManager.getInstance();
        // The EventButton.show request carries the logged-in user's id.
        manager.VNGButtonShow(game, M6_LoginManager.BUTTOM_RIGHT);
        Host.until(() -> eventButtonRequests().size() == 1);
        assertTrue(eventButtonRequests().get(0).contains("userID=" + userID));
        // Logout returns true and runs its callback before returning, as the next line checks.
        assertTrue(manager.Logout(game, () -> events.add("logout")));
        assertEquals("logout", events.get(events.size() - 1));
        manager.VNGButtonShow(game, M6_LoginManager.BUTTOM_RIGHT);
        Host.until(() -> eventButtonRequests().size() == 2);
        assertFalse(eventButtonRequests().get(1).contains("userID"));
    }

    /**
     * Copies matching requests under the server lock so callers get a snapshot they can poll
     * without racing new requests.
     */
    private static List<String> eventButtonRequests() {
        List<String> found = new ArrayList<>();
        synchronized (StandInServer.class) {
            for (String request : StandInServer.requests) {
                if (request.contains("do=EventButton.show")) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    @Test
    public void theApplicationMigratesLoginDataOfTheOldVersion() {
        Application app = RuntimeEnvironment.getApplication();
        // The application already stored version 1.0.1 at start; removing it makes wrap migrate
        // the older preference file into FileUtils storage.
        assertEquals("1.0.1", FileUtils.get(app, "mto_latest_version"));
        FileUtils.remove(app, "mto_latest_version");
        app.getSharedPreferences(".315f915464392a8c35b8a59b84166667", 0).edit().putString("GU_VN", "{\"UserID\":\"G1\"}").commit();
        MTOApplication.wrap(app);
        assertEquals("{\"UserID\":\"G1\"}", FileUtils.get(app, "GU_VN"));
    }

    @Test
    public void theReferrerBroadcastIsWhereGetReferrerReadsIt() {
        Application app = RuntimeEnvironment.getApplication();
        // Addressed to this app's package; getReferrer must return the referrer URL-encoded.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=ads&utm_medium=cpc"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source%3Dads%26utm_medium%3Dcpc", com.android.m6.guestlogin.utils.Utilities.getReferrer(app));
    }

    /**
     * Returns "" when the dialog has no message view, so callers can test any dialog.
     */
    static String text(Dialog dialog) {
        TextView message = dialog.findViewById(R.id.payment_message_textview);
        return message == null ? "" : message.getText().toString();
    }
}
