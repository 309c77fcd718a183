// Stand-in for the game's wallet server (wallet.l10.games.portal.example) on the shared
// StandInServer. check_balance.php checks the request's Sig against the payment secret it shares
// with the game's config, opens an order and answers with the ErrorCode that a test chooses in
// balance (3 done, 2 pay, 1 confirm first); a wrong Sig answers 0. check_memcache.php answers an
// order's status: -1 (not known yet) for the first pending queries, then 1 with the billing
// outcome: unpaid (0, failed) unless a test chooses another in billing (3 success, 1 show the
// popup again).
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class WalletServer {
    public static final String HOST = "wallet.l10.games.portal.example";
    /** The payment secret of the config asset (serectkey). */
    public static final String SECRET = "standin-payment-secret";
    public static int balance = 2;
    public static int billing = 0;
    public static int pending = 0;
    private static final Map<String, Map<String, String>> orders = new HashMap<String, Map<String, String>>();
    private static boolean registered;

    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        StandInServer.route(HOST, "/check_balance.php", new StandInServer.Endpoint() {
            @Override
            public void handle(HttpExchange exchange, Map<String, String> params) throws IOException {
                StandInServer.json(exchange, balance(params).toString());
            }
        });
        StandInServer.route(HOST, "/check_memcache.php", new StandInServer.Endpoint() {
            @Override
            public void handle(HttpExchange exchange, Map<String, String> params) throws IOException {
                StandInServer.json(exchange, status(params).toString());
            }
        });
    }

    private static synchronized JSONObject balance(Map<String, String> params) {
        try {
            String[] keys = {"UserID", "appTransID", "ItemID", "ServerID", "GameID", "Amount"};
            StringBuilder signed = new StringBuilder();
            for (String key : keys) {
                signed.append(params.get(key) == null ? "" : params.get(key));
            }
            if (!md5(signed + SECRET).equals(params.get("Sig"))) {
                return new JSONObject().put("ErrorCode", "0").put("Content", "Wrong signature").put("wTransID", "").put("Embedded_data", "");
            }
            String wTransID = "W" + (orders.size() + 1) + params.get("appTransID");
            orders.put(wTransID, params);
            String item = params.get("ItemID") + " for " + params.get("Amount");
            String content = balance == 3 ? "Order " + params.get("appTransID") + " is already paid" : balance == 1 ? "Top up to buy " + item + "?" : "Buy " + item;
            return new JSONObject().put("ErrorCode", String.valueOf(balance)).put("Content", content).put("wTransID", wTransID)
                    .put("Embedded_data", new JSONObject().put("ServerID", params.get("ServerID")).put("addInfo", params.get("addInfo")).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized JSONObject status(Map<String, String> params) {
        try {
            Map<String, String> order = orders.get(params.get("TransactionID"));
            if (order == null || !md5(params.get("UserID") + params.get("TransactionID")).equals(params.get("Sig"))) {
                return new JSONObject().put("ErrorCode", "0").put("Content", "Unknown order").put("ErrorCodeBilling", "0");
            }
            if (pending > 0) {
                pending--;
                return new JSONObject().put("ErrorCode", "-1").put("Content", "Order is being processed").put("ErrorCodeBilling", "0");
            }
            return new JSONObject().put("ErrorCode", "1").put("ErrorCodeBilling", String.valueOf(billing))
                    .put("Content", (billing == 3 ? "Paid: " : "Not paid: ") + order.get("ItemID")).put("Amount", order.get("Amount"))
                    .put("ItemID", order.get("ItemID")).put("Channel", "SMS").put("Currency", "VND");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
