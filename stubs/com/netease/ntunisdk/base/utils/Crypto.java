// Stand-in for the NetEase UniSDK base library's crypto helper: checks a Base64 RSA signature
// (SHA-256 with RSA) over data against a Base64 X.509 public key.
package com.netease.ntunisdk.base.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class Crypto {
    public static boolean rsaVerify(byte[] data, String signature, String publicKey) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(key);
        verifier.update(data);
        return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
    }
}
