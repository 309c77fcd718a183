/*
 * setUp starts StandInServer, builds the game activity, starts the login SDK and stores a guest
 * record whose user G42 appears in every page URL checked. The tests show and hide the floating
 * button through M6_LoginManager and find it with selector(). They inspect the web dialogs through
 * ShadowDialog.getLatestDialog and the helpers url(), close(), art(), find() and fetch(). events
 * records the SDK's init callback and each dialog's completion callback in the order they run, so
 * each test can compare one list.
 */
package vn.com.quadeno.drageventbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.m6.guestlogin.M6_LoginManager;
import com.android.m6.guestlogin.ui.AbstractWebView;
import com.android.m6.guestlogin.ui.CustomerSupport;
import com.android.m6.guestlogin.ui.GrossPromotion;
import com.android.m6.guestlogin.ui.ShowWebView;
import com.android.m6.guestlogin.utils.FileUtils;
import com.netease.ntunisdk.unisdk4UnityPlugin.AndroidPlugin;

import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import standin.LoginApi;
import standin.StandInServer;

/** The floating event button and the web dialogs it and the game open. */
@RunWith(RobolectricTestRunner.class)
public class EventButtonTest {
    /**
     * The init callback passed in setUp adds "init", and the tests expect it first in every list.
     */
    private final List<String> events = new ArrayList<>();
    private AndroidPlugin game;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        LoginApi.register();
        Host.platformPermissions();
        game = Robolectric.buildActivity(AndroidPlugin.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Host.DANGEROUS);
        M6_LoginManager.init(game, false, M6_LoginManager.PRODUCTION_ENVIRONMENT, () -> events.add("init"));
        // "G42" is the user ID the page URLs below are expected to carry.
        FileUtils.storeLastestSocial(game, null, null, "G42", "GU_VN"); // the record a guest login leaves
    }

    /**
     * Only the content frame's direct children are searched. A null result is what the tests take
     * to mean the button is not shown.
     */
    private ExpandableSelector selector() {
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ExpandableSelector) {
                return (ExpandableSelector) content.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theButtonShowsTheShownEntriesByIndexWithRedDotsForUnseenOnesAndOpensTheirPages() throws Exception {
        LoginApi.eventItems = new String[]{"3:1800:true", "1:-1:true", "4:1900:false", "2:1700:true"};
        FileUtils.setEventButtonInfo(game, "1700", "button_2");
        M6_LoginManager.getInstance().VNGButtonShow(game, M6_LoginManager.TOP_LEFT);
        Host.until(() -> selector() != null);
        // TOP_LEFT is expected to become LEFT | TOP gravity in the content FrameLayout.
        assertEquals(Gravity.LEFT | Gravity.TOP, ((FrameLayout.LayoutParams) selector().getLayoutParams()).gravity);
        // The selector's first child holds the row of icons. Before the first icon is clicked the
        // others are hidden, and clicking it expands the row.
        ViewGroup row = (ViewGroup) selector().getChildAt(0);
        assertEquals(4, row.getChildCount());
        assertFalse(row.getChildAt(1).isShown());
        row.getChildAt(0).performClick();
        // art() reads the resource names of the icons' drawables. After expanding, only the first
        // and fourth icons use their red-dot art.
        assertEquals("[button_first_reddot, button_cs, button_web, button_web_reddot]", art(row));
        assertTrue(row.getChildAt(3).isShown());

        // Clicking the fourth icon opens its page with index=3, and the next assertion expects
        // both red dots gone afterwards.
        row.getChildAt(3).performClick();
        assertEquals("https://" + LoginApi.WEB_HOST + "/?do=Event.page&index=3&userID=G42", url(ShadowDialog.getLatestDialog()));
        assertEquals("[button_first, button_cs, button_web, button_web]", art(row));
        close(ShadowDialog.getLatestDialog());
        row.getChildAt(1).performClick();
        // Only the prefix of the support URL is compared; it is expected with a double slash and
        // with empty token and accType values.
        assertTrue(url(ShadowDialog.getLatestDialog()).startsWith("https://" + LoginApi.WEB_HOST + "//?do=Cskh.show&token=&accType=&userId=G42&"));
        close(ShadowDialog.getLatestDialog());

        // Hiding removes the selector from the content frame, so selector() returns null again.
        M6_LoginManager.getInstance().VNGButtonHide();
        assertNull(selector());
    }

    @Test
    public void aReplyWithShowFalseShowsNoButton() throws Exception {
        // With no entries set on the server, the test expects no button to appear.
        LoginApi.eventItems = null;
        // Counting requests beforehand lets the wait below notice the request made by this show
        // call.
        int before = StandInServer.requests.size();
        M6_LoginManager.getInstance().VNGButtonShow(game, M6_LoginManager.BUTTOM_RIGHT);
        Host.until(() -> StandInServer.requests.size() > before);
        // The pause and the idle give the reply time to arrive and any posted UI work time to run,
        // so a null selector means no button rather than not yet.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(selector());
    }

    @Test
    public void aWebDialogOpensTheSignedPageOnTheWebHostAndClosingItCompletesAndLetsTheNextOpen() throws Exception {
        // The arguments are in the order the next test checks: character, level, guild, content,
        // server.
        CustomerSupport.show(game, "Hero", "10", "Knights", "", "S1", () -> events.add("support closed"));
        Dialog support = ShadowDialog.getLatestDialog();
        // A web server reads the code's "//?do=" as "/?do="; the JDK server behind the stand-in can't take it as it is.
        assertEquals("<html><body><h1>Support for G42 Hero</h1></body></html>", fetch(url(support).replace("//?do=", "/?do=")));
        ShowWebView.show(game, "Hero", "10", "Knights", "S1", "R7", () -> events.add("page closed"));
        // While the support dialog is open, ShowWebView opens no new dialog, and its completion
        // callback never runs: "page closed" is missing from the list below.
        assertSame(support, ShadowDialog.getLatestDialog());

        // close() clicks the dialog's close icon, which dismisses it and runs its completion
        // callback.
        close(support);
        assertFalse(support.isShowing());
        assertEquals("[init, support closed]", events.toString());
        // With the first dialog gone, the same call now opens its own dialog.
        ShowWebView.show(game, "Hero", "10", "Knights", "S1", "R7", () -> events.add("page closed"));
        assertEquals("<html><body><h1>Game page for G42 Hero</h1></body></html>", fetch(url(ShadowDialog.getLatestDialog())));
        close(ShadowDialog.getLatestDialog());
        // GrossPromotion is expected to load the given URL unchanged.
        GrossPromotion.show(game, "https://" + LoginApi.WEB_HOST + "/news", () -> events.add("news closed"));
        assertEquals("https://" + LoginApi.WEB_HOST + "/news", url(ShadowDialog.getLatestDialog()));
        close(ShadowDialog.getLatestDialog());
        assertEquals("[init, support closed, page closed, news closed]", events.toString());
    }

    @Test
    public void aWebDialogLeftByBackOrAnOutsideTapCompletesTooAndItsUrlCarriesTheValuesWhole() throws Exception {
        // The guild and content values hold "&", "=" and spaces, so they must be encoded in the
        // URL for getQueryParameter to return them whole.
        CustomerSupport.show(game, "Hero", "10", "Knights & Co", "a=b c", "S1", () -> events.add("support closed"));
        Uri support = Uri.parse(url(ShadowDialog.getLatestDialog()));
        assertEquals("Knights & Co|a=b c", support.getQueryParameter("guild") + "|" + support.getQueryParameter("content"));
        ShadowDialog.getLatestDialog().onBackPressed(); // Back while the page lacks focus
        shadowOf(Looper.getMainLooper()).idle();
        ShowWebView.LoadWebView(game, "https://" + LoginApi.WEB_HOST + "/news", () -> events.add("news closed"));
        // Back and cancel are both expected to run the completion callback, as the list below
        // shows.
        ShadowDialog.getLatestDialog().cancel(); // what a tap outside does
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[init, support closed, news closed]", events.toString());
        assertFalse(AbstractWebView.isFirst);
    }

    /**
     * Each child of the row must be an ImageView, or the cast fails. The names come out in row
     * order.
     */
    private static String art(ViewGroup row) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            names.add(row.getResources().getResourceEntryName(shadowOf(((ImageView) row.getChildAt(i)).getDrawable()).getCreatedFromResId()));
        }
        return names.toString();
    }

    /**
     * url() reads the last URL loaded by the first WebView found in the dialog's view tree.
     */
    private static String url(Dialog dialog) {
        return shadowOf(find(dialog.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
    }

    /**
     * close() clicks the first ImageView found depth-first in the dialog, which the tests treat as
     * its close button.
     */
    private static void close(Dialog dialog) {
        find(dialog.getWindow().getDecorView(), ImageView.class).performClick();
    }

    /** What the web host answers the dialog's page with. */
    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // A status other than 200 reads the error stream instead, so the body of an error page is
        // returned rather than an exception thrown.
        try (InputStream in = connection.getResponseCode() == 200 ? connection.getInputStream() : connection.getErrorStream()) {
            // The "\A" delimiter makes next() return the whole stream as one token. An empty body
            // makes next() throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /**
     * The walk is depth-first, tests the root before its children, and returns the first match or
     * null.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
