// Stand-in for the game's login API (api.portal.example/api/login/...) and the game web host
// (login.l10.games.portal.example/?do=...), part of the one stand-in server (StandInServer): each
// reply is built from the request and from the state below, which a test or the start may set.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
    /** The bootstrap's local pushes: each a text and a time of day in seconds. */
    public static String localPush = "[{\"content\":\"Your daily reward is ready\",\"timer\":72000}]";

    /** The server's count of logins after which an unprotected guest must protect the account. */
    public static String counter = "5";
    /** The page of a promotion shown after login, or null for none. */
    public static String popup = null;
    /** The extInfo asked of each user who has not answered updateExtInfo yet, or null for none. */
    public static String extInfo = null;
    /** Zing IDs the server knows: user name to password (Zing ID accounts are made elsewhere). */
    public static final Map<String, String> zingIDs = new HashMap<String, String>();
    /** The accounts made, by user id: name, social id, sign-in code, protecting email and password. */
    private static final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
    /** The current session of each user, the answers to updateExtInfo, and the reset mails sent. */
    private static final Map<String, String> sessions = new HashMap<String, String>();
    public static final Map<String, Map<String, String>> updatedInfo = new HashMap<String, Map<String, String>>();
    public static final List<String> mails = new ArrayList<String>();
    /** The event button's entries as "index:timestamp:show" (timestamp -1 is the support entry); null answers show "false". */
    public static String[] eventItems = {"1:-1:true", "2:1700000000:true"};

    public static void register() {
        StandInServer.route("api.portal.example", "/api/login/", new StandInServer.Endpoint() {
            @Override
            public void handle(HttpExchange exchange, Map<String, String> params) throws IOException {
                reply(exchange, api(exchange.getRequestURI().getPath().substring("/api/login/".length()), params));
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

    /**
     * The login API: accounts are made by createUser and auth/zing and found again by the other
     * calls; each call is signed, but updateExtInfo, which the user's session proves.
     */
    private static synchronized JSONObject api(String call, Map<String, String> params) {
        try {
            if (isEmpty(params.get("gameID")) || isEmpty(params.get("sig")) && !call.equals("updateExtInfo")) {
                return fail(-2, "missing gameID or sig");
            }
            String channel = call.substring(call.indexOf('/') + 1);
            JSONObject user = users.get(String.valueOf(params.get("userID")));
            switch (call) {
                case "createUser/guest":
                    return session(account("G", String.valueOf(params.get("deviceID")), "guest", null));
                case "createUser/facebook":
                case "createUser/zalo":
                case "createUser/google":
                    if (isEmpty(params.get("socialID")) || isEmpty(params.get("oauthCode"))) {
                        return fail(-3, "missing socialID or oauthCode");
                    }
                    return session(account(channel.substring(0, 2).toUpperCase(), params.get("socialID"), channel, params.get("oauthCode")));
                case "auth/zing":
                    String password = zingIDs.get(params.get("u"));
                    if (password == null || !md5(password).equals(params.get("p"))) {
                        return fail(-10, "Wrong Zing ID or password.");
                    }
                    return session(account("ZM", params.get("u"), params.get("u"), UUID.randomUUID().toString()).put("dob", 631152000L));
                case "createGameSession/guest":
                    return user == null || !user.has("deviceID") ? fail(-5, "No such guest.") : session(user);
                case "createGameSession/facebook":
                case "createGameSession/zalo":
                case "createGameSession/google":
                case "createGameSession/zing":
                    if (user == null || !user.optString("oauthCode").equals(params.get("oauthCode"))) {
                        return fail(-5, "The session has expired. Please log in again.");
                    }
                    return session(user);
                case "mapGuestEmail":
                    JSONObject owner = findByEmail(params.get("email"));
                    if (user == null || owner != null && owner != user) {
                        return fail(-8, owner != null ? "This email already protects another account." : "No such guest.");
                    }
                    user.put("email", params.get("email")).put("password", params.get("password"));
                    return ok(new JSONObject(user, new String[]{"userID", "accountName", "email"}));
                case "recoverGuestEmail":
                    user = findByEmail(params.get("email"));
                    if (user == null || !user.getString("password").equals(params.get("password"))) {
                        return fail(-6, "Wrong email or password.");
                    }
                    return session(user);
                case "forgetPassword":
                    if (findByEmail(params.get("email")) == null) {
                        return fail(-7, "No account is protected with this email.");
                    }
                    mails.add(params.get("email"));
                    return ok(null);
                case "updateExtInfo":
                    if (isEmpty(params.get("sessionID")) || !params.get("sessionID").equals(sessions.get(params.get("userID")))) {
                        return fail(-5, "The session has expired. Please log in again.");
                    }
                    updatedInfo.put(params.get("userID"), params);
                    return ok(null);
                default:
                    return null;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The account of a device, social or Zing id, made on first use. */
    private static JSONObject account(String prefix, String id, String name, String code) throws JSONException {
        String userID = prefix + Integer.toHexString((prefix + "/" + id).hashCode());
        if (!users.containsKey(userID)) {
            users.put(userID, new JSONObject().put("userID", userID).put("accountName", name.equals(id) ? id : name + "_" + userID.substring(prefix.length()))
                    .put("socialID", id).put(prefix.equals("G") ? "deviceID" : "oauthCode", id));
        }
        return code == null ? users.get(userID) : users.get(userID).put("oauthCode", code);
    }

    /** A new session for the user, with the extInfo it still owes and whether a guest is protected. */
    private static JSONObject session(JSONObject user) throws JSONException {
        String userID = user.getString("userID");
        sessions.put(userID, UUID.randomUUID().toString());
        JSONObject data = new JSONObject(user.toString()).put("sessionID", sessions.get(userID)).put("map", user.has("email"))
                .put("extInfo", extInfo == null || updatedInfo.containsKey(userID) ? new JSONObject() : new JSONObject(extInfo));
        data.remove("password");
        return ok(data);
    }

    private static JSONObject findByEmail(String email) {
        for (JSONObject user : users.values()) {
            if (user.optString("email").equalsIgnoreCase(String.valueOf(email))) {
                return user;
            }
        }
        return null;
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("returnCode", 1).put("message", "OK").put("data", data == null ? new JSONObject() : data);
    }

    private static JSONObject fail(int code, String message) throws JSONException {
        return new JSONObject().put("returnCode", code).put("message", message);
    }

    private static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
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
                                    .put("notify", "This install of " + params.get("package") + " is banned.").put("counter", counter))
                            .put("local_push", new JSONObject().put("data", new JSONArray(localPush)));
                case "Tracking.submitTracking":
                    return new JSONObject().put("returnCode", 1);
                case "Popup.show":
                    return new JSONObject().put("show", String.valueOf(popup != null)).put("notify", popup == null ? "" : popup);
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
