/*
 * Contract for social features. start runs a task for a handle type and model, and requestAPI
 * sends login info together with the model; both report to a SocialTaskCompleted. forceLogin
 * reports its login outcome through a LoginSocialListener instead.
 */
package com.android.m6.guestlogin.listener;

import android.app.Activity;

import vn.com.quadeno.entity.enums.EHandleType;
import vn.com.quadeno.entity.enums.ESocialType;
import vn.com.quadeno.entity.social.LoginInfo;
import vn.com.quadeno.entity.social.SocialModel;

public interface IAlgorithmFeaturesSocial {
    void start(Activity mActivity, EHandleType eType, SocialModel model, SocialTaskCompleted listener) throws Exception;

    void requestAPI(Activity mActivity, LoginInfo info, SocialModel mData, SocialTaskCompleted listener);

    void forceLogin(Activity mActivity, ESocialType eSocialType, LoginSocialListener callback);

}
