/*
 * Raw HTTP response callback: status code, headers and body bytes on success, plus the Throwable
 * on failure.
 */
package com.android.m6.guestlogin.listener;

import cz.msebera.android.httpclient.Header;

public interface M6_HTTPListener {
    public abstract void onSuccess(int statusCode, Header[] headers, byte[] response);

    public abstract void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                                   Throwable error);
}
