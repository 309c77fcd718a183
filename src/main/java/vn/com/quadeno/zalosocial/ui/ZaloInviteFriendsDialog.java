package vn.com.quadeno.zalosocial.ui;

import android.app.Activity;

import com.android.m6.guestlogin.listener.SocialTaskCompleted;

import vn.com.quadeno.entity.enums.EFriendsType;
import vn.com.quadeno.entity.social.LoginInfo;
import vn.com.quadeno.entity.social.ZaloInvitationModel;
import vn.com.quadeno.zalosocial.ZaloInviteFriends;

/**
 * The UI mode of invite: the friends who do not use the app yet (me/invitable_friends) to pick
 * from; Send posts the invitation.
 */
public class ZaloInviteFriendsDialog extends ZaloFriendsPickerDialog {
    private final ZaloInvitationModel model;

    public ZaloInviteFriendsDialog(Activity activity, LoginInfo loginInfo, ZaloInvitationModel model, SocialTaskCompleted listener) {
        super(activity, loginInfo, EFriendsType.APP_NON_USERS, model.messageContext, listener);
        this.model = model;
    }

    @Override
    protected void send(String message, StringBuffer to) {
        model.messageContext = message;
        model.to = to;
        ZaloInviteFriends.getInstance().requestAPI(activity, loginInfo, model, listener);
    }
}
