/*
 * Three callbacks, one for each way a share can end: success, a Facebook error or cancellation.
 */
package com.android.m6.guestlogin.listener;

import com.facebook.FacebookException;
import com.facebook.share.Sharer;

/**
 * Outcome of a Facebook share.
 */
public interface M6_FBShareTaskCompleted {
    void onSuccess(Sharer.Result result);

    void onError(FacebookException error);

    void onCancel();
}
