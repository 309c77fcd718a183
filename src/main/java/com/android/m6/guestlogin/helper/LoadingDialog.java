/*
 * Shows an indeterminate ProgressBar alone in a title-less window with a transparent background,
 * and applies the two close flags from the constructor when the dialog is created.
 */
package com.android.m6.guestlogin.helper;

import android.content.Context;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A modal spinner. Like MessageDialog, isBack lets Back close it and isOutSide lets a touch
 * outside close it.
 */
public class LoadingDialog extends Dialog {
    private boolean isBackEnable;
    private boolean isTouchOutSide;

    public LoadingDialog(Context context, boolean isBack, boolean isOutSide) {
        super(context);
        isBackEnable = isBack;
        isTouchOutSide = isOutSide;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog needs window features requested before content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(getContext()));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With isBack false, Back leaves the spinner on screen.
        setCancelable(isBackEnable);
        setCanceledOnTouchOutside(isTouchOutSide);
    }
}
