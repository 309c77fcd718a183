// Stand-in for the NetEase UniSDK base library's HTTP helper: one request over HttpURLConnection
// whose response body is handed to a dealer. A range with key "START" asks for the bytes from
// that offset on.
package com.netease.ntunisdk.base.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;

public class NetUtil {
    public interface InputStreamDealer<T> {
        T process(InputStream in) throws IOException, JSONException;
    }

    /** Sends the request (params go into the query) and returns what the dealer makes of the body. */
    public static Object doHttpReq(String url, Map<String, String> params, String method, Map<String, Long> range,
            InputStreamDealer<?> dealer) throws IOException {
        StringBuilder full = new StringBuilder(url);
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                full.append(full.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(full.toString()).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        if (range != null && range.containsKey("START")) {
            connection.setRequestProperty("Range", "bytes=" + range.get("START") + "-");
        }
        try {
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                return dealer.process(in);
            } catch (JSONException e) {
                throw new IOException(e);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
