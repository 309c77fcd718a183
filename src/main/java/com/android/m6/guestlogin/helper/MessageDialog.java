/*
 * Displays a message and a single button in a title-less dialog with a transparent background;
 * Back and outside-touch behaviour are set once in the constructor. Text and a button label set
 * before onCreate are buffered in fields and applied there, and later calls update the views
 * directly.
 */
package com.android.m6.guestlogin.helper;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.m6.guestlogin.listener.M6_CancelListener;
import com.quadeno.mb.sdk.R;

/**
 * Single-button message dialog. Tapping OK, or Back when isBack allows it, notifies m6_cancelListener and
 * then dismisses.
 */
public class MessageDialog extends Dialog {

    private String message,btnMessage;
    private Button btnOk;
    private TextView txtvMessage;
    private boolean isBackEnable,isTouchOutSide;
    private M6_CancelListener m6_cancelListener = null;

    /**
     * This constructor also takes the message text; the other constructor leaves it for setText.
     */
    public MessageDialog(Context context, boolean isBack, String message, boolean isOutSide, M6_CancelListener m6_cancelListener) {
        super(context);
        isBackEnable = isBack;
        isTouchOutSide = isOutSide;
        this.m6_cancelListener = m6_cancelListener;
        this.message = message;
    }

    public MessageDialog(Context context, boolean isBack, boolean isOutSide, M6_CancelListener m6_cancelListener) {
        super(context);
        isBackEnable = isBack;
        isTouchOutSide = isOutSide;
        this.m6_cancelListener = m6_cancelListener;
    }

    public void setText( int resId ) {
        setText( getContext().getString(resId) );
    }

    public void setText( String message ) {
        if (txtvMessage != null)
            txtvMessage.setText( message );
        else
            this.message = message;
    }

    /**
     * Buffered in btnMessage until onCreate, in the same way as setText; a null label keeps the
     * layout's own button text.
     */
    public void setButtonMessage( String message ) {
        if (btnOk != null)
            btnOk.setText( message );
        else
            this.btnMessage = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView( R.layout.mto_payment_message_dialog );

        // setCancelable governs Back, and setCanceledOnTouchOutside governs outside touches; both
        // take the values from construction.
        setCancelable(isBackEnable);
        setCanceledOnTouchOutside(isTouchOutSide);

        // Make transparent background
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Init UI
        txtvMessage = (TextView)findViewById(R.id.payment_message_textview);

        btnOk = (Button) findViewById(R.id.payment_ok_button);

        if (message != null)
            txtvMessage.setText(message);
        if (btnMessage != null)
            btnOk.setText(btnMessage);

        // The listener fires before dismiss, so it runs while the dialog is still showing.
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(m6_cancelListener != null)
                {
                    m6_cancelListener.onCancel();
                }
                dismiss();
            }
        });
    }

    /**
     * An outside touch cancels the dialog through Dialog.cancel and never reaches this method, so
     * m6_cancelListener is not notified in that case; when isBackEnable is false, Back does
     * nothing.
     */
    @Override
    public void onBackPressed() {
        if (!isBackEnable)
            return;
        super.onBackPressed();
        if (m6_cancelListener != null) {
            m6_cancelListener.onCancel();
        }
        dismiss();
    }
}
