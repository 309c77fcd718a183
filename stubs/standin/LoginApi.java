// Stand-in for the game's login API (api.portal.example/api/login/...) and the game web host
// (login.l10.games.portal.example/?do=...), part of the one stand-in server (StandInServer): each
// reply is built from the request and from the state below, which a test or the start may set.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginApi {
    public static final String WEB_HOST = "login.l10.games.portal.example";
    /** The login channels of the bootstrap as "line:code" (GU, FB, GG, ZM, ZL). */
    public static String[] channels = {"1:GU", "2:FB", "2:GG", "3:ZM", "3:ZL"};
    /** A server notice shown before login, or null for none. */
    public static String notice = null;
    /** Whether this install is banned, and where the ban notice sends the player. */
    public static boolean banned = false;
    public static String banUrl = "https://" + WEB_HOST + "/ban";
    /** The event button's entries as "index:timestamp:show" (timestamp -1 is the support entry); null answers show "false". */
    public static String[] eventItems = {"1:-1:true", "2:1700000000:true"};

    public static void register() {
        StandInServer.route("api.portal.example", "/api/login/createUser/guest", new StandInServer.Endpoint() {
            @Override
            public void handle(HttpExchange exchange, Map<String, String> params) throws IOException {
                reply(exchange, guest(params, params.get("deviceID")));
            }
        });
        StandInServer.route("api.portal.example", "/api/login/createGameSession/guest", new StandInServer.Endpoint() {
            @Override
            public void handle(HttpExchange exchange, Map<String, String> params) throws IOException {
                reply(exchange, guest(params, null));
            }
        });
        StandInServer.route(WEB_HOST, "/", new StandInServer.Endpoint() {
            @Override
            public void handle(HttpExchange exchange, Map<String, String> params) throws IOException {
                String action = String.valueOf(params.get("do"));
                if (action.equals("Cskh.show") || action.equals("WebView.show")) {
                    page(exchange, action, params);
                } else {
                    reply(exchange, web(action, params));
                }
            }
        });
    }

    private static void reply(HttpExchange exchange, JSONObject json) throws IOException {
        if (json == null) {
            StandInServer.reply(exchange, 404, "text/plain", "unknown request");
        } else {
            StandInServer.json(exchange, json.toString());
        }
    }

    /** A guest account: made from the device id, or found again from its user id. */
    private static JSONObject guest(Map<String, String> params, String deviceID) {
        try {
            if (isEmpty(params.get("gameID")) || isEmpty(params.get("sig"))) {
                return new JSONObject().put("returnCode", -2).put("message", "missing gameID or sig");
            }
            String userID = deviceID != null ? "G" + Integer.toHexString((params.get("gameID") + "/" + deviceID).hashCode()) : params.get("userID");
            if (isEmpty(userID) || !userID.startsWith("G")) {
                return new JSONObject().put("returnCode", -5).put("message", "no such guest");
            }
            JSONObject data = new JSONObject().put("userID", userID).put("sessionID", UUID.randomUUID().toString())
                    .put("accountName", "guest_" + userID.substring(1)).put("map", false).put("extInfo", new JSONObject());
            return new JSONObject().put("returnCode", 1).put("message", "OK").put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject web(String action, Map<String, String> params) {
        try {
            switch (action) {
                case "Bootstrap.show":
                    JSONArray list = new JSONArray();
                    for (int i = 0; i < channels.length; i++) {
                        String[] channel = channels[i].split(":");
                        list.put(new JSONObject().put("line", channel[0]).put("index", String.valueOf(i + 1)).put("name", channel[1]));
                    }
                    JSONArray support = new JSONArray().put(new JSONObject().put("name", "PA")).put(new JSONObject().put("name", "RA"));
                    return new JSONObject()
                            .put("login_channel", new JSONObject().put("list", list).put("support", new JSONObject().put("is_show", "1").put("list", support)))
                            .put("notify", new JSONObject().put("show", String.valueOf(notice != null)).put("notify", notice == null ? "" : notice))
                            .put("bann", new JSONObject().put("banned", String.valueOf(banned)).put("url", banUrl)
                                    .put("notify", "This install of " + params.get("package") + " is banned.").put("counter", "5"))
                            .put("local_push", new JSONObject().put("data", new JSONArray()
                                    .put(new JSONObject().put("content", "Your daily reward is ready").put("timer", 20 * 3600))));
                case "Tracking.submitTracking":
                    return new JSONObject().put("returnCode", 1);
                case "Popup.show":
                    return new JSONObject().put("show", "false").put("notify", "");
                case "EventButton.show":
                    JSONArray items = new JSONArray();
                    for (int i = 0; eventItems != null && i < eventItems.length; i++) {
                        String[] item = eventItems[i].split(":");
                        String link = item[1].equals("-1") ? "" : "https://" + WEB_HOST + "/?do=Event.page&index=" + item[0] + "&userID=" + params.get("userID");
                        items.put(new JSONObject().put("show", item[2]).put("timestamp", item[1]).put("link", link).put("index", item[0]));
                    }
                    return new JSONObject().put("show", String.valueOf(eventItems != null)).put("data", items);
                default:
                    return null;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The support (Cskh.show) and in-game (WebView.show) pages: a page for the signed-in user when
     * the query's sig matches its values (the web pages' MD5 scheme, WebView.show's with the
     * payment secret), else 403.
     */
    private static void page(HttpExchange exchange, String action, Map<String, String> params) throws IOException {
        String signed = action.equals("Cskh.show") ? params.get("userId") + params.get("accType") + params.get("ts")
                : "#" + params.get("gameID") + "#" + params.get("rolename") + "#" + params.get("level") + "#" + params.get("guild") + "#"
                + params.get("serverid") + "#" + params.get("userId") + "#" + params.get("accType") + "##" + params.get("roleID") + "#" + WalletServer.SECRET;
        if (!WalletServer.md5(signed).equals(params.get("sig"))) {
            StandInServer.reply(exchange, 403, "text/plain", "wrong signature");
        } else {
            StandInServer.reply(exchange, 200, "text/html; charset=utf-8", "<html><body><h1>" + (action.equals("Cskh.show") ? "Support" : "Game page")
                    + " for " + params.get("userId") + " " + params.get("rolename") + "</h1></body></html>");
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
