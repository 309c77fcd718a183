// Stand-in for Zalo's OAuth host (oauth.zaloapp.com/v3/access_token) and graph API
// (graph.zalo.me/v2.0: me, me/friends, me/invitable_friends, apprequests, me/message, me/feed),
// and for the game's share page (login.l10.share-host.example/share_zalo.php/<payload>), part of
// the one stand-in server (StandInServer). The signed-in account has FRIENDS friends, the first
// APP_USERS of them playing the game; lists come PAGE friends at a time at most. Graph calls need
// a token that this server issued for the config's app id and secret; errors answer Zalo-style
// {"error", "message"}.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZaloGraph {
    public static final String APP_ID = "1000000010";
    public static final String APP_SECRET = "standin-zalo-app-secret";
    public static final int FRIENDS = 12;
    public static final int APP_USERS = 4;
    public static int PAGE = 5;
    private static final Set<String> tokens = new HashSet<String>();
    private static boolean registered;

    /** The id of friend i. */
    public static String friend(int i) {
        return String.valueOf(3000000000L + i);
    }

    public static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        StandInServer.route("oauth.zaloapp.com", "/v3/access_token", new StandInServer.Endpoint() {
            @Override
            public void handle(HttpExchange exchange, Map<String, String> params) throws IOException {
                boolean valid = APP_ID.equals(params.get("app_id")) && APP_SECRET.equals(params.get("app_secret"))
                        && params.get("code") != null && !params.get("code").isEmpty();
                String token = UUID.randomUUID().toString();
                synchronized (tokens) {
                    tokens.add(token);
                }
                reply(exchange, valid ? "{\"access_token\":\"" + token + "\",\"expires_in\":3600}" : error(-14002, "invalid app or code"));
            }
        });
        StandInServer.route("graph.zalo.me", "/v2.0/", new StandInServer.Endpoint() {
            @Override
            public void handle(HttpExchange exchange, Map<String, String> params) throws IOException {
                try {
                    reply(exchange, graph(exchange.getRequestURI().getPath().substring("/v2.0/".length()), params));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        StandInServer.route("login.l10.share-host.example", "/share_zalo.php/", new StandInServer.Endpoint() {
            @Override
            public void handle(HttpExchange exchange, Map<String, String> params) throws IOException {
                share(exchange);
            }
        });
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        StandInServer.json(exchange, json);
    }

    private static String error(int code, String message) {
        return "{\"error\":" + code + ",\"message\":\"" + message + "\"}";
    }

    private static String graph(String edge, Map<String, String> params) throws JSONException {
        synchronized (tokens) {
            // A token issued here stays valid for as long as the process runs, though the token
            // reply gives expires_in 3600; Zalo's own access tokens stop working once they expire.
            if (!tokens.contains(params.get("access_token"))) {
                return error(-124, "Access token is invalid");
            }
        }
        switch (edge) {
            // The me edge answers this one fixed profile for any token the server issued, whereas
            // Zalo's graph API answers the profile of the account that the access token belongs
            // to.
            case "me":
                return new JSONObject().put("id", "1000000001").put("name", "Zalo Stand-in")
                        .put("picture", new JSONObject().put("data", new JSONObject().put("url", "https://graph.zalo.me/avatar/1000000001.png"))).toString();
            case "me/friends":
                // The friend lists are made up from friend(i) and the fixed counts, not from any
                // real account's friends on Zalo.
                return list(edge, params, 0, APP_USERS);
            case "me/invitable_friends":
                return list(edge, params, APP_USERS, FRIENDS);
            case "apprequests":
                return sent(params, APP_USERS, FRIENDS, "to");
            case "me/message":
                return sent(params, 0, FRIENDS, "id");
            case "me/feed":
                if (params.get("link") == null || params.get("link").isEmpty()) {
                    return error(-201, "link is missing");
                }
                return new JSONObject().put("id", "feed-" + UUID.randomUUID()).toString();
            default:
                return error(-404, "unknown edge " + edge);
        }
    }

    /** Friends from..to-1, the page that offset and limit ask for, with paging.next while more are left. */
    private static String list(String edge, Map<String, String> params, int from, int to) throws JSONException {
        int offset = Integer.parseInt(params.get("offset"));
        int limit = Math.min(Integer.parseInt(params.get("limit")), PAGE);
        JSONArray data = new JSONArray();
        for (int i = from + offset; i < to && i < from + offset + limit; i++) {
            data.put(new JSONObject().put("id", friend(i)).put("name", "Friend " + i).put("gender", i % 2 == 0 ? "male" : "female")
                    .put("picture", new JSONObject().put("data", new JSONObject().put("url", "https://graph.zalo.me/avatar/" + friend(i) + ".png"))));
        }
        JSONObject paging = new JSONObject();
        if (from + offset + limit < to) {
            paging.put("next", "https://graph.zalo.me/v2.0/" + edge + "?access_token=" + params.get("access_token")
                    + "&offset=" + (offset + limit) + "&limit=" + limit + "&fields=" + params.get("fields"));
        }
        return new JSONObject().put("data", data).put("summary", new JSONObject().put("total_count", to - from)).put("paging", paging).toString();
    }

    /** An invitation or message to the comma-separated ids of to, each one a friend from..to-1. */
    private static String sent(Map<String, String> params, int from, int to, String key) throws JSONException {
        String recipients = params.get("to");
        if (recipients == null || recipients.isEmpty()) {
            return error(-201, "to is missing");
        }
        for (String id : recipients.split(",")) {
            long index = Long.parseLong(id) - 3000000000L;
            if (index < from || index >= to) {
                return error(-210, "user " + id + " cannot receive this");
            }
        }
        JSONArray ids = new JSONArray(Arrays.asList(recipients.split(",")));
        return key.equals("to") ? new JSONObject().put("to", ids).toString()
                : new JSONObject().put("id", "msg-" + UUID.randomUUID()).put("to", ids).toString();
    }

    /** The share page: the payload's title, description, image and url if its signature holds. */
    private static void share(HttpExchange exchange) throws IOException {
        try {
            String payload = URLDecoder.decode(exchange.getRequestURI().getPath().substring("/share_zalo.php/".length()), "UTF-8");
            JSONObject share = new JSONObject(new String(java.util.Base64.getMimeDecoder().decode(payload), StandardCharsets.UTF_8));
            String joined = share.getString("url") + share.getString("title") + share.getString("desc") + share.getString("img")
                    + share.getString("uid") + share.getString("session");
            String sig = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(joined.getBytes(StandardCharsets.UTF_8))));
            if (!sig.equals(share.getString("sig"))) {
                StandInServer.reply(exchange, 403, "text/plain", "bad signature");
                return;
            }
            String html = "<html><head><title>" + share.getString("title") + "</title>"
                    + "<meta property=\"og:description\" content=\"" + share.getString("desc") + "\">"
                    + "<meta property=\"og:image\" content=\"" + share.getString("img") + "\">"
                    + "<link rel=\"canonical\" href=\"" + share.getString("url") + "\"></head><body></body></html>";
            StandInServer.reply(exchange, 200, "text/html; charset=utf-8", html);
        } catch (Exception e) {
            StandInServer.reply(exchange, 400, "text/plain", "bad share payload: " + e);
        }
    }
}
