/*
 * Contract for social calls that each take the current Activity and report through
 * SocialTaskCompleted: fetching a profile, listing friends of a given type, sending messages,
 * sharing to a feed and inviting friends. The second ZaloFriendsList overload adds an offset and a
 * count, and every method may throw a checked Exception to its caller.
 */
package com.android.m6.guestlogin.listener;

import android.app.Activity;

import vn.com.quadeno.entity.enums.EFriendsType;
import vn.com.quadeno.entity.enums.EHandleType;
import vn.com.quadeno.entity.social.SocialModel;

public interface IAlgorithmSocial {

    void ZaloProfile(Activity mActivity, SocialTaskCompleted listener) throws Exception;


    void ZaloFriendsList(Activity mActivity, EFriendsType eFriendsType, SocialTaskCompleted listener) throws Exception;

    void ZaloFriendsList(Activity mActivity, EFriendsType eFriendsType, int offset, int count, SocialTaskCompleted listener) throws Exception;

    void sendMessages(Activity mActivity, EHandleType eHandleType, SocialModel mData, SocialTaskCompleted listener) throws Exception;

    void shareFeed(Activity mActivity, EHandleType eHandleType, SocialModel mData, SocialTaskCompleted listener) throws Exception;

    void inviteFriends(Activity mActivity, EHandleType eHandleType, SocialModel mData, SocialTaskCompleted listener) throws Exception;
}
