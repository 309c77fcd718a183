package com.android.m6.guestlogin.model;

import java.security.MessageDigest;

/**
 * Signs request values: the lower-case hex MD5 of the values joined in the given order, nulls as
 * "". A caller that needs separators or a secret puts them among the values.
 */
public class RequestSigner {

    public static String sign(String[] values) {
        StringBuilder joined = new StringBuilder();
        for (String value : values) {
            joined.append(value == null ? "" : value);
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(joined.toString().getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
