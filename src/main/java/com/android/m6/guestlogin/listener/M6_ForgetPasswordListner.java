/*
 * Password reset result callback: success, or an error with a status and a message.
 */
package com.android.m6.guestlogin.listener;

public interface M6_ForgetPasswordListner {
    public void onSuccess();

    public void onError(String status, String message);
}
