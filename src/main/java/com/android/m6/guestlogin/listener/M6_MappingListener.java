/*
 * Account mapping outcome callback: a cancel or an error with a message and content, or a result
 * carrying status, guest id, user id and token.
 */
package com.android.m6.guestlogin.listener;

public interface M6_MappingListener {
    public abstract void onCancel(String message, String content);

    public abstract void onError(String message, String content);

    public abstract void onResult(String status, String userGuestId,
                                  String userId, String token);

}
