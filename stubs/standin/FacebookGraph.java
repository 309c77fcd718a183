// Stand-in for Facebook's Graph API host (graph.facebook.com), part of the one stand-in server,
// reached by the Facebook SDK's own requests: "me" answers the token's stand-in user, and
// "me/friends" pages through that user's friends (friends of them in all, at most 25 a page, from
// limit and offset) with paging.next while more remain. Paths may carry a version (v3.2/...); a
// request without access_token, or another path, answers a Graph error.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookGraph {
    public static final String HOST = "graph.facebook.com";
    public static final String USER_ID = "100000000000001";
    /** How many friends the stand-in user has. */
    public static int friends = 60;

    public static void register() {
        StandInServer.route(HOST, "/", new StandInServer.Endpoint() {
            @Override
            public void handle(HttpExchange exchange, Map<String, String> params) throws IOException {
                try {
                    String path = exchange.getRequestURI().getPath().replaceAll("^/+(v\\d+\\.\\d+/)?", "");
                    String token = params.get("access_token");
                    if (token == null || token.isEmpty()) {
                        error(exchange, 400, 190, "An active access token must be used");
                    } else if (path.equals("me")) {
                        StandInServer.json(exchange, new JSONObject().put("id", USER_ID).put("name", "Stand-in User").put("first_name", "Stand-in")
                                .put("last_name", "User").put("link", "https://www.facebook.com/" + USER_ID).toString());
                    } else if (path.equals("me/friends")) {
                        StandInServer.json(exchange, friends(params, token).toString());
                    } else {
                        error(exchange, 404, 2500, "Unknown path components: /" + path);
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    private static JSONObject friends(Map<String, String> params, String token) throws JSONException {
        int limit = params.get("limit") == null ? 25 : Integer.parseInt(params.get("limit"));
        int offset = params.get("offset") == null ? 0 : Integer.parseInt(params.get("offset"));
        int end = Math.min(friends, offset + Math.min(limit, 25));
        JSONArray data = new JSONArray();
        for (int i = offset; i < end; i++) {
            String id = String.valueOf(200000000000000L + i);
            data.put(new JSONObject().put("id", id).put("name", "Friend " + i)
                    .put("picture", new JSONObject().put("data", new JSONObject().put("url", "https://" + HOST + "/" + id + "/picture"))));
        }
        JSONObject paging = new JSONObject();
        if (end < friends) {
            paging.put("next", "https://" + HOST + "/v3.2/me/friends?fields=picture%2Cname&limit=" + limit + "&offset=" + end + "&access_token=" + token);
        }
        return new JSONObject().put("data", data).put("paging", paging).put("summary", new JSONObject().put("total_count", friends));
    }

    private static void error(HttpExchange exchange, int status, int code, String message) throws IOException, JSONException {
        StandInServer.reply(exchange, status, "application/json; charset=utf-8", new JSONObject()
                .put("error", new JSONObject().put("message", message).put("type", "OAuthException").put("code", code)).toString());
    }
}
