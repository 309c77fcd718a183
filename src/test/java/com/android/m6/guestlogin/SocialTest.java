/*
 * Robolectric tests for the Facebook invite, share and friend-list calls of M6_LoginManager and
 * for the Zalo and Facebook profiles from SocialManagement. setUp registers LoginApi,
 * FacebookGraph and ZaloValidateOAuth on StandInServer, logs out any Facebook session left behind,
 * runs init with permissions granted and clears sCallbackManager. In each test a call starts a
 * Facebook activity for result; dialog() reads what was sent, and facebook() answers it as
 * completed or canceled. The shared Listener then appends one line per callback to events, and the
 * assertions on that list check both results and their order.
 */
package com.android.m6.guestlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.util.Base64;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.EFBFriends;
import com.android.m6.guestlogin.listener.IFBProfileCompleted;
import com.android.m6.guestlogin.listener.IZaloProfileCompleted;
import com.android.m6.guestlogin.listener.M6_FBInviteTaskCompleted;
import com.android.m6.guestlogin.listener.M6_FBShareTaskCompleted;
import com.android.m6.guestlogin.listener.M6_FBTaskCompleted;
import com.android.m6.guestlogin.utils.FileUtils;
import com.android.m6.guestlogin.utils.SocialManagement;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.NativeProtocol;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.netease.ntunisdk.unisdk4UnityPlugin.AndroidPlugin;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;

import host.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import standin.FacebookGraph;
import standin.LoginApi;
import standin.StandInServer;
import standin.ZaloValidateOAuth;

/** Facebook invite, share and friends through M6_LoginManager; Zalo and Facebook profiles. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    private final List<String> events = new ArrayList<>();
    /**
     * One instance serves every listener interface; each callback shape writes its own kind of
     * line.
     */
    private final Listener listener = new Listener();
    private AndroidPlugin game;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        LoginApi.register();
        FacebookGraph.register();
        ZaloValidateOAuth.register();
        Host.platformPermissions();
        // LoginManager is only touched once the SDK is initialized; logging out drops a token an
        // earlier test left, so logins are requested again.
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut();
        }
        game = Robolectric.buildActivity(AndroidPlugin.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Host.DANGEROUS);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.INTERNET");
        M6_LoginManager.init(game, false, M6_LoginManager.PRODUCTION_ENVIRONMENT, () -> events.add("init"));
        // Static, and cleared so a callback manager tied to an earlier test's activity is not
        // reused.
        M6_LoginManager.sCallbackManager = null;
    }

    @After
    public void tearDown() {
        LoginManager.getInstance().logOut();
    }

    @Test
    public void invitesReachTheRequestDialogWithTheirFilterAndItsAnswerReachesTheListener() throws Exception {
        M6_LoginManager.InviteFriendFB(game, "Come play", EFBFriends.APP_NON_USERS, listener);
        // APP_NON_USERS must reach the request dialog as the "app_non_users" filter of an
        // "apprequests" action.
        assertEquals("apprequests app_non_users Come play", dialog("filters", "message"));
        // Completing with a request id and one recipient must give "invited R1 [200000000000001]".
        facebook(bundle("request", "R1", "to[0]", "200000000000001"));
        M6_LoginManager.InviteFriendFB(game, "Come play", EFBFriends.APP_USERS, listener);
        assertEquals("apprequests app_users Come play", dialog("filters", "message"));
        // A null answer is a cancel, which becomes "canceled".
        facebook(null);
        assertEquals("[init, invited R1 [200000000000001], canceled]", events.toString());
    }

    @Test
    public void sharesReachTheShareDialogWithTheLinkTheCodeBuildsAfterAnyLoginTheyNeed() throws Exception {
        // The newest channel and its cached user and session are what the built share link embeds.
        FileUtils.set(game, "GU_VN", Constants.NEWEST_LOGIN_CHANNEL);
        FileUtils.set(game, "{\"UserID\":\"G42\",\"SessionID\":\"S42\"}", "GU_VN");
        // The feed share needs no login: its link reaches the dialog unchanged.
        M6_LoginManager.shareFacebookFeed(game, "https://game.example/event", "Event", "https://game.example/e.png", "Join us", listener);
        assertEquals("feed https://game.example/event", dialog("link"));
        facebook(bundle("post_id", "P1"));

        M6_LoginManager.getInstance().shareFacebookLink(game, ShareDialog.Mode.WEB, "https://game.example/event", "Event", "https://game.example/e.png", "Join us", listener);
        // The link share first needs a login, which this answers; the share dialog is started
        // after it.
        facebook(new Bundle());
        String href = dialog("href");
        assertTrue(href, href.startsWith("share https://login.l10.") && href.contains("/share.php/"));
        // The last path segment is decoded as URI-decode twice, Base64, then UTF-8 JSON, so the
        // code encodes in the reverse order; here it yields uid G42, session S42, the url and the
        // description.
        JSONObject payload = new JSONObject(new String(Base64.decode(Uri.decode(Uri.decode(href.substring(href.lastIndexOf('/') + 1))), 0), "UTF-8"));
        assertEquals("G42 S42 https://game.example/event Join us", payload.getString("uid") + " " + payload.getString("session") + " "
                + payload.getString("url") + " " + payload.getString("desc"));
        // Canceling the link share gives the "canceled" entry.
        facebook(null);

        M6_LoginManager.shareFBLinkWithPublishAction(game, "https://game.example/event", "Event", "https://game.example/e.png", "Join us", listener);
        // This share also needs a login first, answered here before its feed dialog opens.
        facebook(new Bundle());
        assertEquals("feed" + href.substring(5), dialog("link"));
        facebook(bundle("post_id", "P2"));
        assertEquals("[init, shared P1, canceled, shared P2]", events.toString());
    }

    @Test
    public void theFriendListLogsInThenPagesThroughMyFriendsUntilTheLimitAndALaterLoginLeavesItBe() throws Exception {
        // The graph answers with 60 friends.
        FacebookGraph.friends = 60;
        M6_LoginManager.getInstance().FBFriendList(game, 0, 30, listener);
        // The first call starts a login; canceling it gives "canceled" and no friend list.
        facebook(null);
        M6_LoginManager.getInstance().FBFriendList(game, 0, 30, listener);
        // After the login completes the friend list is fetched off the main thread, hence the
        // wait.
        facebook(new Bundle());
        Host.until(() -> events.size() > 2);
        // The token from the earlier login stays current, so no Facebook activity is started;
        // offset 10 still yields 50 friends starting at "Friend 10".
        M6_LoginManager.getInstance().FBFriendList(game, 10, 100, listener);
        Host.until(() -> events.size() > 3);
        assertEquals("[init, canceled, friends 50 from Friend 0, friends 50 from Friend 10]", events.toString());
        LoginManager.getInstance().logOut();
        SocialManagement.getInstance().GetFBProfile(game, listener);
        facebook(new Bundle());
        Host.until(() -> events.size() > 4);
        // The sleep and idle give a late friend-list callback time to land, so the assertion shows
        // that the new login did not fire one.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[init, canceled, friends 50 from Friend 0, friends 50 from Friend 10, profile " + FacebookGraph.USER_ID
                + " Stand-in User]", events.toString());
    }

    @Test
    public void theZaloProfileComesAfterTheCachedCodeIsValidatedOrAfterANewSignIn() throws Exception {
        // With no cached Zalo entry the code starts the sign-in screen, which zaloSignIn runs.
        SocialManagement.getInstance().GetZaloProfile(game, listener);
        zaloSignIn();
        // A cached entry holding the current OAuth code is validated, and the profile comes
        // without a new sign-in screen.
        FileUtils.set(game, "{\"UserID\":\"Z1\",\"OauthCode\":\"" + ZaloSDK.Instance.currentOAuthCode() + "\"}", "ZL_VN");
        SocialManagement.getInstance().GetZaloProfile(game, listener);
        Host.until(() -> events.size() > 2);
        assertNull(shadowOf(game).getNextStartedActivity());
        // An "expired" code fails validation, so the sign-in screen starts again.
        FileUtils.set(game, "{\"UserID\":\"Z1\",\"OauthCode\":\"expired\"}", "ZL_VN");
        SocialManagement.getInstance().GetZaloProfile(game, listener);
        Host.until(() -> shadowOf(game).peekNextStartedActivity() != null);
        zaloSignIn();
        String profile = "profile {\"id\":\"1000000001\",\"birthday\":\"\",\"gender\":\"\",\"picture\":{},\"name\":\"Zalo Stand-in\"}";
        // All three routes must give the same profile JSON.
        assertEquals(Arrays.asList("init", profile, profile, profile), events);
    }

    @Test
    public void theFacebookProfileComesFromTheLoginItStartsOrTheCurrentToken() throws Exception {
        SocialManagement.getInstance().GetFBProfile(game, listener);
        // Canceling the login Facebook starts gives onFailure(-1003, "User has cancelled").
        facebook(null);
        SocialManagement.getInstance().GetFBProfile(game, listener);
        facebook(new Bundle());
        Host.until(() -> events.size() > 2);
        // With a current token the profile arrives without an activity or a wait.
        SocialManagement.getInstance().GetFBProfile(game, listener);
        assertEquals("[init, failed -1003 User has cancelled, profile " + FacebookGraph.USER_ID + " Stand-in User, profile "
                + FacebookGraph.USER_ID + " Stand-in User]", events.toString());
    }

    /** Runs the Zalo sign-in screen that the code started. */
    private void zaloSignIn() throws Exception {
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(M6_ZaloLoginActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(M6_ZaloLoginActivity.class, started).setup();
        // Waits until the newest event is a profile line, so a profile logged earlier does not
        // count.
        Host.until(() -> events.size() > 1 && events.get(events.size() - 1).startsWith("profile"));
    }

    /** The Facebook dialog started last: its action and the given parameters. */
    private String dialog(String... keys) {
        // Peek leaves the intent queued, so facebook() can still take it and answer it.
        Bundle args = shadowOf(game).peekNextStartedActivityForResult().intent.getBundleExtra(NativeProtocol.EXTRA_PROTOCOL_METHOD_ARGS);
        StringBuilder text = new StringBuilder(args.getString("action"));
        for (String key : keys) {
            // Every requested key is read from the "params" bundle, so a key that is absent shows
            // up as "null".
            text.append(' ').append(args.getBundle("params").getString(key));
        }
        return text.toString();
    }

    private static Bundle bundle(String... pairs) {
        Bundle bundle = new Bundle();
        // pairs alternate key and value; an odd count throws on the missing value.
        for (int i = 0; i < pairs.length; i += 2) {
            bundle.putString(pairs[i], pairs[i + 1]);
        }
        return bundle;
    }

    /** Plays Facebook's activity for the last one started: the user completes it with results, or cancels (null). */
    private void facebook(Bundle results) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        Intent answer = null;
        // Only login requests carry this extra; every other dialog is answered with a protocol
        // result.
        Bundle login = started.intent.getBundleExtra("com.facebook.LoginFragment:Request");
        if (login == null) {
            // A null result is sent with a cancellation exception, which the SDK reports as a
            // cancel.
            answer = NativeProtocol.createProtocolResultIntent(started.intent, results, results == null ? new FacebookOperationCanceledException() : null);
        } else if (results != null) {
            Object request = login.getParcelable("request");
            // Reflection reaches the SDK's non-public request and result types, so the token
            // grants exactly the permissions that were requested.
            Method granted = request.getClass().getDeclaredMethod("getPermissions");
            Method result = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
            granted.setAccessible(true);
            result.setAccessible(true);
            // The token expires one hour after now.
            Date hour = new Date(System.currentTimeMillis() + 3600000);
            AccessToken token = new AccessToken("fb-token", FacebookSdk.getApplicationId(), FacebookGraph.USER_ID, (Collection<String>) granted.invoke(request),
                    null, AccessTokenSource.WEB_VIEW, hour, new Date(), hour);
            answer = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, request, token));
        }
        // A canceled login gets a null answer intent; idling then runs the callbacks this delivery
        // posts.
        shadowOf(game).receiveResult(started.intent, results == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    class Listener implements M6_FBInviteTaskCompleted, M6_FBShareTaskCompleted, M6_FBTaskCompleted, IFBProfileCompleted, IZaloProfileCompleted {
        public void onSuccess(GameRequestDialog.Result result) { events.add("invited " + result.getRequestId() + " " + result.getRequestRecipients()); }
        public void onSuccess(Sharer.Result result) { events.add("shared " + result.getPostId()); }
        public void onSuccess(Profile profile) { events.add("profile " + profile.getId() + " " + profile.getName()); }
        public void onSuccess(JSONObject profile) { events.add("profile " + profile); }
        /**
         * Logs the size and the first friend's name, e.g. "friends 50 from Friend 0".
         */
        public void onComplete(JSONArray friends) { events.add("friends " + friends.length() + " from " + friends.optJSONObject(0).optString("name")); }
        public void onCancel() { events.add("canceled"); }
        public void onError(FacebookException error) { events.add("error " + error.getMessage()); }
        public void onFailure(String error) { events.add("failed " + error); }
        public void onFailure(int code, String message) { events.add("failed " + code + " " + message); }
    }
}
