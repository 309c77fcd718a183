package vn.com.quadeno.zalosocial.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.android.m6.guestlogin.helper.MessageConfirmDialog;
import com.android.m6.guestlogin.listener.ConfirmationPopUpListener;
import com.quadeno.mb.sdk.R;

/**
 * The message with a confirm and a cancel button: each closes the dialog, confirm then calls
 * onRetry and cancel calls onCancel. Back and outside touches do not close it.
 */
public class ConfirmationDialog extends MessageConfirmDialog {
    private boolean cancelHidden;

    public ConfirmationDialog(Activity activity, final ConfirmationPopUpListener listener) {
        super(activity, false, false);
        clickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onCancel();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onRetry();
            }
        });
    }

    /** Leaves only the confirm button, for a message that needs no choice. */
    public void disiableCancelButton() {
        cancelHidden = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.btnBoQua).setVisibility(cancelHidden ? View.GONE : View.VISIBLE);
    }
}
