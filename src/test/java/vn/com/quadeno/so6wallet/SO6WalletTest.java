/*
 * The tests run purchases against WalletServer on StandInServer. setUp resets the server's static
 * answers, starts the login SDK, and starts SO6Wallet with a listener that appends each outcome to
 * outcomes. buy() always places the same order. shown() waits until a dialog of a given type is
 * the latest one and showing, closeMessage() reads and dismisses the outcome message, and
 * requests() picks out the server requests made after a given index. Each test sets the server's
 * balance, billing and pending answers, and sometimes ZmpService's next payment behaviour, then
 * checks the messages, outcomes and requests that follow.
 */
package vn.com.quadeno.so6wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.android.m6.guestlogin.M6_LoginManager;
import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.MessageConfirmDialog;
import com.android.m6.guestlogin.helper.MessageDialog;
import com.android.m6.guestlogin.utils.FileUtils;
import com.appsflyer.AppsFlyerLib;
import com.netease.ntunisdk.unisdk4UnityPlugin.AndroidPlugin;
import com.quadeno.mb.sdk.R;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;

import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import standin.WalletServer;
import vn.zg.py.zmpsdk.ZmpService;
import vn.zg.py.zmpsdk.entity.ZPPtInfo;

@RunWith(RobolectricTestRunner.class)
public class SO6WalletTest {
    private final List<String> outcomes = new ArrayList<>();
    private AndroidPlugin game;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        WalletServer.register();
        // The server's answers are static, so each test starts from these values whatever an
        // earlier test set.
        WalletServer.balance = 2;
        WalletServer.billing = 0;
        WalletServer.pending = 0;
        Host.platformPermissions();
        game = Robolectric.buildActivity(AndroidPlugin.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Host.DANGEROUS);
        M6_LoginManager.init(game, false, M6_LoginManager.PRODUCTION_ENVIRONMENT, () -> { });
        SO6Wallet.initialize(new SO6WalletListener() {
            public void onWalletSuccess() { outcomes.add("success"); }
            public void onWalletProcessing() { outcomes.add("processing"); }
            public void onWalletFailure() { outcomes.add("failure"); }
            public void onWalletCancelled() { outcomes.add("cancelled"); }
        }, false);
    }

    private void buy() {
        SO6Wallet.show(game, "U1", "S1", "20000", "gem100", "Gems", "T1", "info");
    }

    /**
     * Host.until runs the main looper and fails after 20 seconds if no showing dialog of the type
     * appears.
     */
    private static <T extends Dialog> T shown(Class<T> type) throws Exception {
        Host.until(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** Waits for the outcome message, closes it, and gives its text. */
    private static String closeMessage() throws Exception {
        MessageDialog message = shown(MessageDialog.class);
        String text = ((TextView) message.findViewById(R.id.payment_message_textview)).getText().toString();
        // Idling after the OK click runs the work it posts, so the outcome reaches the listener
        // before the caller checks it.
        message.findViewById(R.id.payment_ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }

    private static List<String> requests(String path, int from) {
        List<String> found = new ArrayList<>();
        // Iterating over a copy keeps the subList indexes stable even if more requests are
        // recorded meanwhile.
        List<String> all = new ArrayList<>(StandInServer.requests);
        for (String request : all.subList(from, all.size())) {
            if (request.startsWith(WalletServer.HOST + " " + path)) {
                found.add(request);
            }
        }
        return found;
    }

    @Test
    public void showPostsTheSignedBalanceCheckAndADoneOrderSucceedsWhenItsMessageIsClosed() throws Exception {
        // The stored login channel is expected later in ZaloSDK's app user data as "U1 ZL_VN".
        FileUtils.set(game, "ZL_VN", Constants.NEWEST_LOGIN_CHANNEL);
        WalletServer.balance = 3;
        int from = StandInServer.requests.size();
        buy();
        shown(MessageDialog.class);
        // A balance answer of 3 shows the message, but no outcome is reported until that message
        // is closed.
        assertTrue(outcomes.isEmpty());
        // The server answers 0 "Wrong signature" unless Sig covers the fields and the config's secret.
        assertEquals("Order T1 is already paid", closeMessage());
        assertEquals("[success]", outcomes.toString());
        String request = requests("/check_balance.php", from).get(0);
        // The balance check is expected to carry the game ID, the amount and the OS name as form
        // fields.
        assertTrue(request, request.contains("GameID=l10") && request.contains("Amount=20000") && request.contains("os_name=android"));
        assertEquals("U1 ZL_VN", ZaloSDK.Instance.appUserData.get(ZaloSDK.Instance.appUserData.size() - 1));
    }

    @Test
    public void aConfirmAnswerAsksFirstWhereCancelReportsCancelledAndOkPays() throws Exception {
        // A balance answer of 1 is expected to ask for confirmation first.
        WalletServer.balance = 1;
        int orders = ZmpService.orders.size();
        buy();
        MessageConfirmDialog confirm = shown(MessageConfirmDialog.class);
        assertEquals("Top up to buy gem100 for 20000?", ((TextView) confirm.findViewById(R.id.payment_message_textview)).getText().toString());
        // btnBoQua reports cancelled, and no order is added to ZmpService.
        confirm.findViewById(R.id.btnBoQua).performClick();
        assertEquals("[cancelled]", outcomes.toString());
        assertEquals(orders, ZmpService.orders.size());

        buy();
        // The next payment completes, and billing 3 makes the outcome message read "Paid: gem100".
        ZmpService.completeNextPayment("VND");
        WalletServer.billing = 3;
        shown(MessageConfirmDialog.class).findViewById(R.id.btnDongY).performClick();
        assertEquals("Paid: gem100", closeMessage());
        assertEquals("[cancelled, success]", outcomes.toString());
        ZPPtInfo order = ZmpService.orders.get(orders);
        assertEquals(20000, order.amount);
        assertEquals(100, order.appID);
        assertTrue(order.appTransID.startsWith("W") && order.appTransID.endsWith("T1"));
        // Only the account ID's length, 32 characters, is checked.
        assertEquals(32, order.accountID.length());
        assertTrue(AppsFlyerLib.getInstance().events.toString().contains("af_revenue=20000"));
    }

    @Test
    public void anUnpaidPaymentReportsCancelledWithoutAStatusQuery() throws Exception {
        // With the default balance 2 the payment stays unpaid: one balance check, no status query,
        // and the outcome is cancelled.
        int from = StandInServer.requests.size();
        buy();
        Host.until(() -> !outcomes.isEmpty());
        assertEquals("[cancelled]", outcomes.toString());
        assertEquals(1, requests("/check_balance.php", from).size());
        assertTrue(requests("/check_memcache.php", from).isEmpty());
    }

    @Test
    public void aCompletedPurchaseIsAskedOnceMoreWhileUnknownAndEndsAsTheBillingCodeSays() throws Exception {
        // Each case is {pending, billing}. The status query runs min(2, pending + 1) times:
        // pending 0 gives 1, pending 1 gives 2, pending 2 is capped at 2. The outcomes expected
        // are success for {1, 3}, processing for {2, 3} and failure for {0, 2}.
        int[][] cases = {{1, 3}, {2, 3}, {0, 2}};
        String[] expected = {"success", "processing", "failure"};
        for (int i = 0; i < cases.length; i++) {
            WalletServer.pending = cases[i][0];
            WalletServer.billing = cases[i][1];
            int from = StandInServer.requests.size();
            ZmpService.completeNextPayment("");
            buy();
            closeMessage();
            // Each pass appends exactly one outcome, so pass i's outcome sits at index i.
            assertEquals(expected[i], outcomes.get(i));
            assertEquals(Math.min(2, cases[i][0] + 1), requests("/check_memcache.php", from).size());
        }
        // Billing 1 shows the popup again: a new balance check, whose payment stays unpaid here.
        WalletServer.billing = 1;
        int from = StandInServer.requests.size();
        ZmpService.completeNextPayment("VND");
        buy();
        Host.until(() -> outcomes.size() == 4);
        assertEquals("cancelled", outcomes.get(3));
        // Two balance checks are expected: the first one and the one made when the popup is shown
        // again.
        assertEquals(2, requests("/check_balance.php", from).size());
    }

    @Test
    public void anSmsPaymentIsUnpaidUntilBilledIsAskedOnceMoreAndASecondUnknownIsAFailure() throws Exception {
        // The payment is answered by SMS. With billing 0 it is not paid and the outcome is
        // failure. Pending 1 with billing 3 ends as paid, while pending 2 leaves it "being
        // processed" and reports failure.
        ZmpService.answerNextBySms();
        buy();
        assertEquals("Not paid: gem100", closeMessage());
        WalletServer.billing = 3;
        WalletServer.pending = 1;
        ZmpService.answerNextBySms();
        buy();
        assertEquals("Paid: gem100", closeMessage());
        WalletServer.pending = 2;
        ZmpService.answerNextBySms();
        buy();
        assertEquals("Order is being processed", closeMessage());
        assertEquals("[failure, success, failure]", outcomes.toString());
    }

    @Test
    public void anUnknownBalanceAnswerOrAnUnreachableWalletIsReportedCancelled() throws Exception {
        // A balance answer of 5 shows a plain buy message and reports cancelled.
        WalletServer.balance = 5;
        buy();
        assertEquals("Buy gem100 for 20000", closeMessage());
        // With the stored game ID changed to "nogame", the balance check cannot complete, and the
        // outcome is cancelled as well.
        FileUtils.set(game, "nogame", Constants.GAMEID);
        buy();
        assertEquals("Could not check order T1. Please try again.", closeMessage());
        assertEquals("[cancelled, cancelled]", outcomes.toString());
    }
}
