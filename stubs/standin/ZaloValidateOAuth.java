// Stand-in for Zalo's OAuth host (oauth.zaloapp.com), part of the one stand-in server:
// v2/mobile/validate_oauth_code accepts the code that the stand-in Zalo account holds now (see the
// Zalo SDK stand-in) for a given app id and answers its uid; any other code answers an error.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZaloValidateOAuth {
    public static void register() {
        StandInServer.route("oauth.zaloapp.com", "/v2/mobile/validate_oauth_code", new StandInServer.Endpoint() {
            @Override
            public void handle(HttpExchange exchange, Map<String, String> params) throws IOException {
                try {
                    String code = params.get("code");
                    JSONObject reply = params.get("app_id") == null || params.get("app_id").isEmpty()
                            ? new JSONObject().put("error", -14001).put("message", "missing app_id")
                            : code == null || !code.equals(ZaloSDK.Instance.currentOAuthCode())
                            ? new JSONObject().put("error", -14002).put("message", "invalid oauth code")
                            : new JSONObject().put("error", 0).put("message", "Success").put("data", new JSONObject().put("uid", String.valueOf(ZaloSDK.STAND_IN_UID)));
                    StandInServer.json(exchange, reply.toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
