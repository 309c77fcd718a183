// Stand-in for the patch update server (patch.portal.example) on the shared StandInServer: keeps
// the patches published to it, signs each one's MD5 hex with its own RSA key (a key the app does
// not trust), lists a channel's patches for a version query and serves patch files, from a byte
// offset when the request gives a range.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateServer {
    private static final Map<String, List<String>> entries = new HashMap<String, List<String>>();
    private static final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private static KeyPair key;

    public static synchronized void register() throws Exception {
        if (key != null) {
            return;
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        key = generator.generateKeyPair();
        StandInServer.route("patch.portal.example", "/version", new StandInServer.Endpoint() {
            @Override
            public void handle(HttpExchange exchange, Map<String, String> params) throws IOException {
                List<String> list = entries.get(params.get("channel"));
                StandInServer.json(exchange, "{\"data\":[" + (list == null ? "" : String.join(",", list)) + "]}");
            }
        });
        StandInServer.route("patch.portal.example", "/patch/", new StandInServer.Endpoint() {
            @Override
            public void handle(HttpExchange exchange, Map<String, String> params) throws IOException {
                byte[] file = files.get(exchange.getRequestURI().getPath().substring("/patch/".length()));
                String range = exchange.getRequestHeaders().getFirst("Range");
                if (file == null) {
                    StandInServer.reply(exchange, 404, "text/plain", "no such patch");
                } else if (range != null && range.startsWith("bytes=")) {
                    int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
                    exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
                    StandInServer.reply(exchange, 206, "application/octet-stream", Arrays.copyOfRange(file, from, file.length));
                } else {
                    StandInServer.reply(exchange, 200, "application/octet-stream", file);
                }
            }
        });
    }

    /**
     * Offers a patch file on a channel. fields are the entry's other JSON members, such as
     * "unisdk_ver":"2.0","game_id":"l10"; name, channel, size, hash_value and download_url are added.
     */
    public static synchronized void publish(String channel, String name, byte[] content, String fields) throws Exception {
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content)));
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(key.getPrivate());
        signer.update(md5.getBytes("UTF-8"));
        files.put(name, content);
        if (!entries.containsKey(channel)) {
            entries.put(channel, new ArrayList<String>());
        }
        entries.get(channel).add("{" + fields + ",\"name\":\"" + name + "\",\"channel\":\"" + channel + "\",\"size\":" + content.length
                + ",\"hash_value\":\"" + Base64.getEncoder().encodeToString(signer.sign()) + "\",\"download_url\":\"patch/" + name + "\"}");
    }
}
