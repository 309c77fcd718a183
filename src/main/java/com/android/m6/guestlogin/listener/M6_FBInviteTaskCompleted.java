package com.android.m6.guestlogin.listener;

import com.facebook.FacebookException;
import com.facebook.share.widget.GameRequestDialog;

/**
 * Outcome of a Facebook game request (invite) dialog.
 */
public interface M6_FBInviteTaskCompleted {
    void onSuccess(GameRequestDialog.Result result);

    void onCancel();

    void onError(FacebookException error);
}
