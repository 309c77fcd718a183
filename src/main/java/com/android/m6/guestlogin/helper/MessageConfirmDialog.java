/*
 * Shows a two-button confirmation dialog with no title on a transparent background. Back and
 * outside-touch cancelling are fixed when the dialog is constructed, and the message and click
 * listeners are stored in fields until onCreate wires them to the views. If both listeners are
 * supplied, they replace the default behaviour of dismissing on either button.
 */
package com.android.m6.guestlogin.helper;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quadeno.mb.sdk.R;

public class MessageConfirmDialog extends Dialog {

    private String message;
    private Button btnNapTien,btnHuy;
    private TextView txtvMessage;
    private View.OnClickListener _huylistener,_naplistener;
    /**
     * The two-argument constructor sets both flags to true, and the three-argument constructor
     * sets them from its arguments.
     */
    private boolean isBackEnable,isTouchOutSide;

    public MessageConfirmDialog(Context context) {
        super(context);
        isBackEnable = true;
        isTouchOutSide = true;
    }

    public MessageConfirmDialog(Context context, boolean isBack, boolean isOutSide) {
        super(context);
        isBackEnable = isBack;
        isTouchOutSide = isOutSide;
    }

    /**
     * This constructor leaves both flags at their default of false, so the dialog cannot be closed
     * with Back or an outside touch.
     */
    public MessageConfirmDialog(Context context, int theme) {
        super(context, theme);
    }
    public void setText( int resId ) {
        setText( getContext().getString(resId) );
    }

    /**
     * The text is buffered in message until onCreate creates the view; after that it is written
     * directly.
     */
    public void setText( String message ) {
        if (txtvMessage != null)
            txtvMessage.setText( message );
        else
            this.message = message;
    }

    /**
     * The listeners are read only in onCreate, so this must be called before the dialog is first
     * shown to have any effect.
     */
    public void clickListener(View.OnClickListener huyListener,View.OnClickListener naplistener) {
        _huylistener = huyListener;
        _naplistener = naplistener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView( R.layout.mto_payment_message_dialog_confirm );

        // Only the stored flags control cancelling here; they cannot be changed after
        // construction.
        setCancelable(isBackEnable);
        setCanceledOnTouchOutside(isTouchOutSide);

        // Make transparent background
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Init UI
        txtvMessage = (TextView)findViewById(R.id.payment_message_textview);
        btnNapTien = (Button) findViewById(R.id.btnDongY);
        btnHuy = (Button)findViewById(R.id.btnBoQua);

        if (message != null)
            txtvMessage.setText(message);

        // Both listeners must be non-null; if only one is given, both buttons fall back to plain
        // dismiss. Supplied listeners do not dismiss by themselves, so they must call dismiss if
        // the dialog should close.
        if(_huylistener != null && _naplistener != null )
        {
            btnNapTien.setOnClickListener(_naplistener);
            btnHuy.setOnClickListener(_huylistener);
        }
        else {
            btnNapTien.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
            btnHuy.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }
}
