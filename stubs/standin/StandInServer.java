// Stand-in for every server the code calls (the game's login API and web host, the wallet, Zalo's
// graph and OAuth hosts, the patch update server): one plain HTTPS server on 127.0.0.1:443 that
// answers each endpoint from the request. Host names reach it only through settings: the hosts
// file given by -Djdk.net.hosts.file and the trust store given by -Djavax.net.ssl.trustStore.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    /** One endpoint: answers a request whose host and path it matches. */
    public interface Endpoint {
        void handle(HttpExchange exchange, Map<String, String> params) throws IOException;
    }

    private static final class Route {
        final String host;
        final String pathPrefix;
        final Endpoint endpoint;

        Route(String host, String pathPrefix, Endpoint endpoint) {
            this.host = host;
            this.pathPrefix = pathPrefix;
            this.endpoint = endpoint;
        }
    }

    private static final List<Route> routes = new ArrayList<Route>();
    /** Every request as "host path params", in the order received. */
    public static final List<String> requests = new CopyOnWriteArrayList<String>();
    private static HttpsServer server;

    /** Adds an endpoint; a host that starts with "*." matches every host ending in the rest. */
    public static synchronized void route(String host, String pathPrefix, Endpoint endpoint) {
        routes.add(0, new Route(host, pathPrefix, endpoint));
    }

    /**
     * Starts the server once, with the keystore that the build made, on the address that the
     * setting standin.address gives (127.0.0.1 by default). A server that another class loader of
     * this process started (each test sandbox has its own) is stopped first.
     */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        Object other = System.getProperties().get(StandInServer.class.getName());
        if (other instanceof HttpsServer) {
            ((HttpsServer) other).stop(0);
        }
        String store = System.getProperty("javax.net.ssl.trustStore", "target/standin.p12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(System.getProperty("standin.address", "127.0.0.1"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
        server.start();
        System.getProperties().put(StandInServer.class.getName(), server);
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host != null && host.indexOf(':') > 0) {
                host = host.substring(0, host.indexOf(':'));
            }
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = params(exchange);
            requests.add(host + " " + path + " " + params);
            Endpoint endpoint = find(host, path);
            if (endpoint == null) {
                reply(exchange, 404, "text/plain", "no stand-in for " + host + path);
            } else {
                endpoint.handle(exchange, params);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private static synchronized Endpoint find(String host, String path) {
        for (Route route : routes) {
            boolean hostMatches = route.host.startsWith("*.") ? host != null && host.endsWith(route.host.substring(1))
                    : route.host.equalsIgnoreCase(host);
            if (hostMatches && path.startsWith(route.pathPrefix)) {
                return route.endpoint;
            }
        }
        return null;
    }

    /** The query and the form body of a request, decoded. */
    public static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        InputStream in = exchange.getRequestBody();
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body.toByteArray(), StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parse(String encoded, Map<String, String> into) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    public static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        reply(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.flush();
        }
    }

    public static void json(HttpExchange exchange, String json) throws IOException {
        reply(exchange, 200, "application/json; charset=utf-8", json);
    }
}
