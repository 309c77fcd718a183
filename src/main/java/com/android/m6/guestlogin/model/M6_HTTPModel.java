/*
 * Each request builds a new loopj client with its own timeout and header, and wraps the caller's
 * listener in a handler that passes success and failure through unchanged. No client or state is
 * shared between calls. doGet and doPost use the default timeout, while doPostWithTimeOut converts
 * its seconds to the milliseconds the client takes.
 */
package com.android.m6.guestlogin.model;

import android.os.Looper;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

/**
 * The SDK's HTTP calls over loopj's async client. Each call carries the SDK-Source header; its
 * outcome reaches the listener on the main (UI) thread, since callers open dialogs from it.
 */
public class M6_HTTPModel {

    /**
     * setTimeout takes milliseconds; a fresh client means no timeout or header set for one call
     * carries over to another.
     */
    private static AsyncHttpClient client(int timeout) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(timeout);
        // The header value is the two constants joined with no separator.
        client.addHeader(Constants.SDK_SOURCE, Constants.HEADER_VALUE + Constants.RELEASE_DATE);
        return client;
    }

    private static AsyncHttpResponseHandler handler(final M6_HTTPListener listener) {
        // Binding the handler to the main Looper makes loopj post the callbacks there whatever
        // thread started the request.
        return new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                listener.onSuccess(statusCode, headers, responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                listener.onFailure(statusCode, headers, responseBody, error);
            }
        };
    }

    public static void doGet(String url, M6_HTTPListener listener) {
        client(Constants.TIMEOUTS_REQUEST_NETWORK_DEFAULT).get(url, handler(listener));
    }

    public static void doPost(String url, RequestParams params, M6_HTTPListener listener) {
        client(Constants.TIMEOUTS_REQUEST_NETWORK_DEFAULT).post(url, params, handler(listener));
    }

    /**
     * timeout is in seconds.
     */
    public static void doPostWithTimeOut(int timeout, String url, RequestParams params, M6_HTTPListener listener) {
        // For example, 30 becomes 30000 ms.
        client(timeout * 1000).post(url, params, handler(listener));
    }
}
