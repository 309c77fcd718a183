/*
 * Login result callback carrying a LoginInfo on success or an error string.
 */
package com.android.m6.guestlogin.listener;

import vn.com.quadeno.entity.social.LoginInfo;

public interface LoginSocialListener {
    public void onSuccess(LoginInfo loginInfo);

    public void onFailure(String error);
}
