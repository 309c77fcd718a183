/*
 * Robolectric tests that drive ZaloSocialMng's feed sharing, invitations, messages, friends lists
 * and profile calls against the server that StandInServer starts, with login and Zalo graph
 * handlers registered on it. Each test checks two things: the strings the shared listener appended
 * to events, and the requests the server recorded. setUp must run in its order: start the server,
 * register the handlers, clear old requests, grant permissions, build the game activity, then init
 * the login manager on it. Every wait goes through until, so any Zalo sign-in activity that a call
 * opens is built and run along the way.
 */
package vn.com.quadeno.zalosocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.m6.guestlogin.BaseActivity;
import com.android.m6.guestlogin.M6_LoginManager;
import com.android.m6.guestlogin.M6_ZaloLoginActivity;
import com.android.m6.guestlogin.helper.LoadingDialog;
import com.android.m6.guestlogin.listener.SocialTaskCompleted;
import com.android.m6.guestlogin.utils.FileUtils;
import com.netease.ntunisdk.unisdk4UnityPlugin.AndroidPlugin;
import com.quadeno.mb.sdk.R;

import host.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.LoginApi;
import standin.StandInServer;
import standin.ZaloGraph;
import vn.com.quadeno.entity.enums.EFriendsType;
import vn.com.quadeno.entity.enums.EHandleType;
import vn.com.quadeno.entity.social.LoginInfo;
import vn.com.quadeno.entity.social.ZaloInvitationModel;
import vn.com.quadeno.entity.social.ZaloSendMessageModel;
import vn.com.quadeno.entity.social.ZaloShareFeedModel;
import vn.com.quadeno.mto.sdk.MTO_MainLoginActivity;
import vn.com.quadeno.zalosocial.ui.ZaloInviteFriendsDialog;
import vn.com.quadeno.zalosocial.ui.ZaloSendMgsDialog;
import vn.com.quadeno.zalosocial.ui.ZaloShareDialog;

@RunWith(RobolectricTestRunner.class)
public class ZaloSocialMngTest {
    private static final String URL = "https://login.l10.games.portal.example/season2";
    /**
     * Filled only in callback order, one entry per listener callback, so result(n) can address the
     * n-th outcome of a test; guestLogin's temporary "login" entry is removed again so it shifts
     * no index.
     */
    private final List<String> events = new ArrayList<>();
    private final ZaloSocialMng zalo = ZaloSocialMng.getInstance();
    private AndroidPlugin game;
    /**
     * onFailure drops the code and keeps only the message, so failures are matched by text prefix.
     */
    private final SocialTaskCompleted listener = new SocialTaskCompleted() {
        @Override
        public void onComplete(JSONObject data) {
            events.add(data.toString());
        }

        @Override
        public void onFailure(String code, String message) {
            events.add("failure " + message);
        }

        @Override
        public void onCancel() {
            events.add("cancel");
        }
    };

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        LoginApi.register();
        ZaloGraph.register();
        // Cleared under the class lock, the same one posted holds while reading, so a request left
        // from an earlier test can never satisfy posted.
        synchronized (StandInServer.class) {
            StandInServer.requests.clear();
        }
        Host.platformPermissions();
        // Permissions are granted before the activity is built, so the normal path needs no
        // permission prompt; the profile test denies them again on purpose.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Host.DANGEROUS);
        game = Robolectric.buildActivity(AndroidPlugin.class).setup().get();
        M6_LoginManager.init(game, false, M6_LoginManager.PRODUCTION_ENVIRONMENT, () -> { });
    }

    /** Runs the main looper until done, going through the Zalo sign-in that a forced login opens. */
    private void until(Callable<Boolean> done) throws Exception {
        Host.until(() -> {
            // Each pass takes one started intent off the queue. An intent without a component is
            // consumed and ignored. An explicit one must be the Zalo login activity, which is
            // built and set up so the pending call can go on.
            Intent next = shadowOf(game).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                assertEquals(M6_ZaloLoginActivity.class.getName(), next.getComponent().getClassName());
                Robolectric.buildActivity(M6_ZaloLoginActivity.class, next).setup();
            }
            return done.call();
        });
    }

    /**
     * One-based: result(3) waits until events holds at least three entries and returns
     * events.get(2).
     */
    private String result(int n) throws Exception {
        until(() -> events.size() >= n);
        return events.get(n - 1);
    }

    /** Whether the last request to the graph edge, as the stand-in server recorded it, had these parameters. */
    private static boolean posted(String edge, String... params) {
        // Later matches overwrite earlier ones, so only the newest request to the edge counts;
        // with no match found stays "", and any parameter then fails.
        String found = "";
        synchronized (StandInServer.class) {
            for (String request : StandInServer.requests) {
                found = request.startsWith("graph.zalo.me /v2.0/" + edge + " ") ? request : found;
            }
        }
        for (String param : params) {
            // The parameter must sit right after "{" or a space and right before "," or "}". In a
            // recorded text like {message=Join me, to=3000000005}, "to=3000000005" matches but
            // "to=300000000" would not; quoting keeps the "?" in "message=Ready?" literal.
            if (!found.matches(".*[{ ]" + java.util.regex.Pattern.quote(param) + "[,}].*")) {
                return false;
            }
        }
        return true;
    }

    /** A guest login through the login screen, which leaves the user and session a signed share link needs. */
    private void guestLogin() throws Exception {
        M6_LoginManager.getInstance().registerLoginListener(new M6_LoginManager.OnLoginListener() {
            @Override
            public void onLoginSuccessful(String userID, String name, String sessionID, String channel, String countryCode,
                                          String token, String expiryTime, String auth, String socialID) {
                events.add("login");
            }

            @Override
            public void onLoginCanceled() {
            }

            @Override
            public void onLoginFailed(int errorcode, String errormgs) {
            }
        });
        M6_LoginManager.getInstance().login(game);
        // login opens the login screen as an activity; the screen is built from that exact intent
        // so it gets the extras login put there.
        Host.until(() -> shadowOf(game).peekNextStartedActivity() != null);
        MTO_MainLoginActivity screen = Robolectric.buildActivity(MTO_MainLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // Two seconds of main-looper time let the screen's delayed setup finish before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.findViewById(1000).performClick();
        // remove returns true only once "login" has arrived, and it takes the entry out so the
        // caller's result indexes stay as counted.
        Host.until(() -> events.remove("login"));
    }

    /**
     * Only the signed form fills image, title and description; the first test shows that these
     * three fields make an API share need a logged-in user.
     */
    private static ZaloShareFeedModel feed(boolean signed) {
        ZaloShareFeedModel model = new ZaloShareFeedModel();
        model.urlShare = URL;
        model.messageContext = "Come play";
        if (signed) {
            model.urlImage = "https://login.l10.games.portal.example/season2.png";
            model.title = "Season 2";
            model.description = "New maps";
        }
        return model;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The last dialog of this type shown. */
    private static Dialog shown(Class<? extends Dialog> type) {
        // Dialogs come in the order shown and later matches overwrite, so a newer instance wins
        // over a closed one of the same type.
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            found = type.isInstance(dialog) ? dialog : found;
        }
        return found;
    }

    /** The friend picker once its list has count friends. */
    private Dialog picker(Class<? extends Dialog> type, int count) throws Exception {
        // The picker loads friends after it opens, so this waits for the exact count rather than
        // just the dialog.
        until(() -> shown(type) != null && ((ListView) shown(type).findViewById(R.id.lvFriends)).getCount() == count);
        return shown(type);
    }

    private static void pick(Dialog picker, int... positions) {
        ListView friends = picker.findViewById(R.id.lvFriends);
        for (int position : positions) {
            // The position doubles as the item id and no view is passed; each click selects that
            // row.
            friends.performItemClick(null, position, position);
        }
    }

    @Test
    public void shareFeedByApiPostsTheMessageAndTheLinkSignedWhenImageTitleAndDescriptionAreGiven() throws Exception {
        zalo.shareFeed(game, EHandleType.API, feed(true), listener);
        // Without a login the signed share fails with this message and posts nothing, so result(1)
        // is that failure.
        assertTrue(result(1).startsWith("failure Cannot get userID and sessionID"));
        zalo.shareFeed(game, EHandleType.API, feed(false), listener);
        assertTrue(result(2).startsWith("{\"id\":\"feed-"));
        // The unsigned share posts the message and the link unchanged.
        assertTrue(posted("me/feed", "message=Come play", "link=" + URL));

        guestLogin();
        ZaloShareFeedModel signed = feed(true);
        zalo.shareFeed(game, EHandleType.API, signed, listener);
        assertTrue(result(3).startsWith("{\"id\":\"feed-"));
        // After login the same model object has its urlShare rewritten in place to a
        // share_zalo.php link, and that rewritten link is what gets posted.
        assertTrue(signed.urlShare.startsWith("https://login.l10.share-host.example/share_zalo.php/"));
        assertTrue(posted("me/feed", "link=" + signed.urlShare));

        // A second share while the first is still loading leaves no loading dialog behind.
        LoginInfo info = new LoginInfo();
        info.setAccessToken("token");
        // Two calls back to back, without waiting between them; they produce events 4 and 5, hence
        // result(5).
        ZaloShareFeeds.getInstance().requestAPI(game, info, feed(false), listener);
        ZaloShareFeeds.getInstance().requestAPI(game, info, feed(false), listener);
        result(5);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof LoadingDialog && dialog.isShowing());
        }
    }

    @Test
    public void shareFeedByUiShowsAvatarMessageAndPreviewSharesTheEditedMessageAndConfirmsClosing() throws Exception {
        guestLogin();
        zalo.shareFeed(game, EHandleType.UI, feed(true), listener);
        // The preview view only shows once the link preview has loaded, so waiting for the dialog
        // alone would be too early.
        until(() -> shown(ZaloShareDialog.class) != null && shown(ZaloShareDialog.class).findViewById(R.id.mto_generate_context).isShown());
        Dialog share = shown(ZaloShareDialog.class);
        assertEquals("Come play", text(share, R.id.etTextContent));
        assertEquals(URL, text(share, R.id.url));
        assertEquals("Season 2", text(share, R.id.title));
        // The user's avatar request for id 1000000001 must reach the server while the dialog is
        // open.
        until(() -> StandInServer.requests.contains("graph.zalo.me /avatar/1000000001.png {}"));

        // Each cancel first asks for confirmation and leaves the share dialog open. btnBoQua keeps
        // it open, which the second pass confirms, and btnDongY then closes it. So exactly one
        // "cancel" event is expected.
        for (int button : new int[]{R.id.btnBoQua, R.id.btnDongY}) {
            share.cancel();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertEquals("Close without sharing?", text(confirm, R.id.payment_message_textview));
            assertTrue(share.isShowing());
            confirm.findViewById(button).performClick();
        }
        assertFalse(share.isShowing());
        assertEquals("[cancel]", events.toString());

        zalo.shareFeed(game, EHandleType.UI, feed(false), listener);
        // Waits for a new ZaloShareDialog instance, since the closed one is still the last shown
        // until then.
        until(() -> shown(ZaloShareDialog.class) != share);
        Dialog again = shown(ZaloShareDialog.class);
        ((EditText) again.findViewById(R.id.etTextContent)).setText("Edited");
        again.findViewById(R.id.btnZaloShare).performClick();
        // Event 1 was the cancel, so this share's result is event 2.
        assertTrue(result(2).startsWith("{\"id\":\"feed-"));
        assertTrue(posted("me/feed", "message=Edited", "link=" + URL));
    }

    @Test
    public void inviteFriendsPostsTheRequestByApiAndWithTheFriendsPickedInItsDialog() throws Exception {
        ZaloInvitationModel invitation = new ZaloInvitationModel();
        invitation.to = new StringBuffer(ZaloGraph.friend(5));
        invitation.messageContext = "Join me";
        zalo.inviteFriends(game, EHandleType.API, invitation, listener);
        // By API the result lists the recipients from to, here friend 5 as 3000000005.
        assertEquals("{\"to\":[\"3000000005\"]}", result(1));
        assertTrue(posted("apprequests", "message=Join me", "to=3000000005"));

        invitation.to = null;
        zalo.inviteFriends(game, EHandleType.UI, invitation, listener);
        // The invite picker is expected to list only friends who are not app users, FRIENDS -
        // APP_USERS of them.
        Dialog picker = picker(ZaloInviteFriendsDialog.class, ZaloGraph.FRIENDS - ZaloGraph.APP_USERS);
        picker.findViewById(R.id.btnZaloSend).performClick();
        // Sending with nothing picked shows this notice instead of posting; btnDongY dismisses it
        // before picking.
        assertEquals("Pick at least one friend.", text(ShadowDialog.getLatestDialog(), R.id.payment_message_textview));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDongY).performClick();
        // The asserted ids show positions 0 and 7 in this list map to 3000000004 and 3000000011.
        pick(picker, 0, 7);
        picker.findViewById(R.id.btnZaloSend).performClick();
        // A UI send closes the picker and reports the picked ids in pick order.
        assertEquals("{\"to\":[\"3000000004\",\"3000000011\"]}", result(2));
        assertFalse(picker.isShowing());
    }

    @Test
    public void sendMessagesPostsTheMessageByApiAndToTheFriendsPickedInItsDialog() throws Exception {
        ZaloSendMessageModel message = new ZaloSendMessageModel();
        message.to = new StringBuffer(ZaloGraph.friend(1));
        message.messageContext = "Ready?";
        message.urlShare = URL;
        zalo.sendMessages(game, EHandleType.API, message, listener);
        assertTrue(result(1).matches("\\{\"id\":\"msg-.*\",\"to\":\\[\"3000000001\"]}"));
        assertTrue(posted("me/message", "message=Ready?", "to=3000000001", "link=" + URL));

        zalo.sendMessages(game, EHandleType.UI, message, listener);
        // The message picker is expected to list only app users.
        Dialog picker = picker(ZaloSendMgsDialog.class, ZaloGraph.APP_USERS);
        ((EditText) picker.findViewById(R.id.etFriendsMessage)).setText("Now?");
        pick(picker, 2);
        picker.findViewById(R.id.btnZaloSend).performClick();
        // Only the tail is checked because the message id varies per send.
        assertTrue(result(2).endsWith("\"to\":[\"3000000002\"]}"));
        assertTrue(posted("me/message", "message=Now?", "to=3000000002", "link=" + URL));
    }

    /** "friends gathered/total_count" of a friends-list result. */
    private String friends(int n) throws Exception {
        JSONObject list = new JSONObject(result(n));
        // For data of 5 items and total_count "8", this gives "5/8".
        return list.getJSONArray("data").length() + "/" + list.getString("total_count");
    }

    @Test
    public void friendsListMergesThePagesOfEachKindAndThePagedFormStopsAtItsLimit() throws Exception {
        zalo.ZaloFriendsList(game, EFriendsType.APP_NON_USERS, listener);
        assertEquals("8/8", friends(1));
        zalo.ZaloFriendsList(game, EFriendsType.APP_USERS, listener);
        assertEquals("4/4", friends(2));
        zalo.ZaloFriendsList(game, EFriendsType.ALL_FRIENDS, listener);
        assertEquals("12/12", friends(3));
        // The paged form with 0 and 5 gathers 5 of the 8 non-users while total_count still reports
        // 8.
        zalo.ZaloFriendsList(game, EFriendsType.APP_NON_USERS, 0, 5, listener);
        assertEquals("5/8", friends(4));
        // A smaller page size forces the friends list across more pages, yet the merged result
        // must still be 12/12; the static value is reset in finally so other tests see 5 again.
        ZaloGraph.PAGE = 3;
        try {
            zalo.ZaloFriendsList(game, EFriendsType.ALL_FRIENDS, listener);
            assertEquals("12/12", friends(5));
        } finally {
            ZaloGraph.PAGE = 5;
        }

        // A cached login without a user id starts a new sign-in.
        FileUtils.set(game, "{}", "ZL_VN");
        zalo.ZaloFriendsList(game, EFriendsType.APP_USERS, listener);
        assertEquals("4/4", friends(6));
    }

    @Test
    public void profileAsksForStorageSignsInAndReturnsTheProfileFieldsAndOnlyTheFacadeMayStartIt() throws Exception {
        // With the permissions denied, ZaloProfile must request them; the two requested names are
        // then answered as granted through the activity's result callback.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Host.DANGEROUS);
        zalo.ZaloProfile(game, listener);
        String[] asked = shadowOf(game).getLastRequestedPermission().requestedPermissions;
        assertEquals(2, asked.length);
        game.onRequestPermissionsResult(BaseActivity.REQUEST_READ_WRITE_STORGAGE, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        JSONObject profile = new JSONObject(result(1));
        assertEquals("1000000001", profile.getString("id"));
        assertEquals("Zalo Stand-in", profile.getString("name"));
        assertTrue(profile.has("birthday") && profile.has("gender") && profile.has("picture"));
        // Calling ZaloProfile directly with null arguments must throw; only ZaloSocialMng's call
        // is expected to start it.
        assertThrows(Exception.class, () -> ZaloProfile.getInstance().start(game, null, null, listener));
    }
}
