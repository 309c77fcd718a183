package com.android.m6.guestlogin.listener;

import cz.msebera.android.httpclient.Header;

/**
 * Receives the raw response as headers plus body bytes; the failure callback also gets the
 * Throwable.
 */
public interface M6_HTTPListener {
    public abstract void onSuccess(int i, Header[] headers, byte[] bytes);

    public abstract void onFailure(int i, Header[] headers, byte[] bytes,
                                   Throwable throwable);
}
