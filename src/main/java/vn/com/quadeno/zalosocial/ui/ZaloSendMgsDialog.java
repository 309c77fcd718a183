package vn.com.quadeno.zalosocial.ui;

import android.app.Activity;

import com.android.m6.guestlogin.listener.SocialTaskCompleted;

import vn.com.quadeno.entity.enums.EFriendsType;
import vn.com.quadeno.entity.social.LoginInfo;
import vn.com.quadeno.entity.social.ZaloSendMessageModel;
import vn.com.quadeno.zalosocial.ZaloSendMessages;

/**
 * The UI mode of send message: the friends who use the app (me/friends) to pick from; Send posts
 * the message with the model's link.
 */
public class ZaloSendMgsDialog extends ZaloFriendsPickerDialog {
    private final ZaloSendMessageModel model;

    public ZaloSendMgsDialog(Activity activity, LoginInfo loginInfo, ZaloSendMessageModel model, SocialTaskCompleted listener) {
        super(activity, loginInfo, EFriendsType.APP_USERS, model.messageContext, listener);
        this.model = model;
    }

    @Override
    protected void send(String message, StringBuffer to) {
        model.messageContext = message;
        model.to = to;
        ZaloSendMessages.getInstance().requestAPI(activity, loginInfo, model, listener);
    }
}
