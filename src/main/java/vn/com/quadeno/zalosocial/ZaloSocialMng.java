/*
 * Routes each Zalo social action to the singleton feature object that handles it. shareFeed and
 * sendMessages must call start directly, because those start methods inspect the stack and accept
 * only these two methods as their callers.
 */
package vn.com.quadeno.zalosocial;

import android.app.Activity;

import com.android.m6.guestlogin.listener.SocialTaskCompleted;

import vn.com.quadeno.corebusinesslogic.social.AbstractSocial;
import vn.com.quadeno.entity.enums.EFriendsType;
import vn.com.quadeno.entity.enums.EHandleType;
import vn.com.quadeno.entity.social.SocialModel;

public class ZaloSocialMng extends AbstractSocial {

    private static ZaloSocialMng helper;

    public static ZaloSocialMng getInstance() {
        if (helper == null) {
            helper = new ZaloSocialMng();
        }
        return helper;
    }


    @Override
    public void shareFeed(final Activity activity, final EHandleType handleType, SocialModel socialInfo, SocialTaskCompleted listener) throws Exception {
        // Calling start here with no helper in between keeps shareFeed at the stack frame
        // ZaloShareFeeds checks; putting any wrapper around this call would make every share
        // throw.
        ZaloShareFeeds.getInstance().start(activity, handleType, socialInfo, listener);
    }


    @Override
    public void inviteFriends(final Activity activity, final EHandleType handleType, SocialModel friendsModel, final SocialTaskCompleted listener) throws Exception {
        ZaloInviteFriends.getInstance().start(activity, handleType, friendsModel, listener);
    }

    @Override
    public void sendMessages(final Activity activity, final EHandleType handleType, SocialModel socialModel, SocialTaskCompleted listener) throws Exception {
        // This direct call is likewise what ZaloSendMessages' caller check expects from
        // sendMessages.
        ZaloSendMessages.getInstance().start(activity, handleType, socialModel, listener);
    }

    @Override
    public void ZaloFriendsList(Activity activity, EFriendsType eFriendsType, SocialTaskCompleted listener) throws Exception {
        ZaloFriendsList.getInstance().request(activity, eFriendsType, listener);
    }

    @Override
    public void ZaloFriendsList(Activity activity, EFriendsType eFriendsType, int offset, int limit, SocialTaskCompleted listener) throws Exception {
        ZaloFriendsList.getInstance().request(activity, eFriendsType, offset, limit, listener);
    }

    @Override
    public void ZaloProfile(Activity activity, SocialTaskCompleted listener) throws Exception {
        // ZaloProfile.start gets null for both the handle type and the model.
        ZaloProfile.getInstance().start(activity, null, null, listener);
    }
}
