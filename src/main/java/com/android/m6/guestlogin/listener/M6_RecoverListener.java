/*
 * Recovery outcome callback: a result with status, token, user id and timestamp, or an error.
 */
package com.android.m6.guestlogin.listener;

public interface M6_RecoverListener {
    public abstract void onResult(String status, String token, String userId,
                                  String timeStamp);

    public abstract void onError(String status, String message);
}
