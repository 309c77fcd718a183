// Stand-in for the ZMP payment SDK's HMAC helper: a real HMAC through javax.crypto, as lower-case
// hex. HMACS maps a security mode (its index) to an algorithm name.
package vn.zg.py.zmpsdk.utils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HMACUtil {
    public static final List<String> HMACS = Arrays.asList("HmacSHA1", "HmacSHA256", "HmacMD5", "HmacSHA512");

    public static String HMacHexStringEncode(String algorithm, String key, String data) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
