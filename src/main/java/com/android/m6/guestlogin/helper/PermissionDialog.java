/*
 * Builds an alert that Back cannot dismiss, whose Retry and Cancel buttons forward to the static
 * BaseActivity.permissionlistener. The title and texts come from string resources.
 */
package com.android.m6.guestlogin.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.android.m6.guestlogin.BaseActivity;
import com.quadeno.mb.sdk.R;

/**
 * Tells that permissions were refused. Retry and Cancel report to BaseActivity.permissionlistener,
 * as ExplanationPermissionDialog reports to BaseActivity.explainationlistener.
 */
public class PermissionDialog extends AlertDialog {

    public PermissionDialog(Activity activity) {
        super(activity);
        setTitle(R.string.title_header_explaination_permission);
        setMessage(activity.getString(R.string.permission_denied_message));
        // Not cancelable, so the dialog closes only through one of the two buttons and the
        // listener hears of it.
        setCancelable(false);
        setButton(BUTTON_POSITIVE, activity.getString(R.string.permission_retry), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The static field is read at click time, not at construction, so it must be set
                // by then, and whichever listener is set at that moment gets the call.
                BaseActivity.permissionlistener.onRetry();
            }
        });
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.permission_cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseActivity.permissionlistener.onCancel();
            }
        });
    }
}
