/*
 * Shows a full-screen, title-less dialog that cannot be cancelled; its height is chosen from the
 * screen density bucket. The title and body text come from string resources, and an override
 * string defined by name in the host package is preferred when it exists. A message passed to
 * setText before onCreate is stored and then replaces the body text. Both buttons report to the
 * static BaseActivity.explainationlistener and then dismiss, so that listener must be set before
 * either button is tapped.
 */
package com.android.m6.guestlogin.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.m6.guestlogin.BaseActivity;
import com.quadeno.mb.sdk.R;

public class ExplanationPermissionDialog extends Dialog {

    /**
     * The button and checkbox fields stay null until onCreate inflates the layout.
     */
    private Button btnOK,btnDeny;
    private CheckBox chkAgree;
    /**
     * Like the other constructors, this keeps the context in act; onCreate needs act to reach the
     * window service.
     */
    protected ExplanationPermissionDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        act = context;
    }
    private Context act=null;
    public ExplanationPermissionDialog(Context context, int theme) {
        super(context, theme);
        act = context;
    }
    /**
     * Every constructor sets act, and onCreate reads the display and resources through act.
     */
    public ExplanationPermissionDialog(Activity context ) {
        super(context );
        act = context;
    }
    /**
     * Resolves the resource to a string and then takes the same path as setText(String).
     */
    public void setText( int resId ) {
        setText( getContext().getString(resId) );
    }

    /**
     * Before onCreate, txtvMessage is null, so the text is held in message and applied later in
     * onCreate; after onCreate it goes straight to the view.
     */
    public void setText( String message ) {
        if (txtvMessage != null)
            txtvMessage.setText( message );
        else
            this.message = message;
    }

    private TextView txtvMessage;
    private String   message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView( R.layout.mto_explaination_permission );

        Display display = ((WindowManager) act.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        float density  = outMetrics.density;
        float heightPixels = outMetrics.heightPixels;
        float widthPixels  = outMetrics.widthPixels;
        Log.d(Constants.VNG_LOGTAG,(int)widthPixels+":"+(int)heightPixels+";"+density);
        int sizeLayout;
        // The height is a fixed dp-like base for each bucket times density; for example,
        // DENSITY_HIGH at 1.5 gives 360 px and DENSITY_MEDIUM at 1.0 gives 160 px, while any other
        // bucket uses 300, so a density of 2.0 gives 600 px.
        switch(outMetrics.densityDpi)
        {
            case DisplayMetrics.DENSITY_LOW:
                sizeLayout = (int)(120*outMetrics.density);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                sizeLayout = (int)(160*outMetrics.density);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                sizeLayout = (int)(240*outMetrics.density);
                break;
            default:
                sizeLayout = (int)(300*outMetrics.density);
                break;
        }
        // Width wraps its content and only the height is forced; the cast assumes main_layout is a
        // RelativeLayout.
        FrameLayout.LayoutParams mainLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,sizeLayout) ;
        RelativeLayout mainLayout = ((RelativeLayout) findViewById(R.id.main_layout));
        mainLayout.setLayoutParams(mainLayoutParam);

        TextView tvcontent = (TextView) findViewById(R.id.permission_context);
        TextView tvtitle = (TextView) findViewById(R.id.txtvTitleExplaination);
        chkAgree=findViewById(R.id.chbAgreement);
        try {
            String gamename = act.getResources().getString(R.string.app_name);
            //check xem game co muon custom doan chen nay ko
            int res_id_game_custom_context= act.getResources().getIdentifier("game_explain_permission_context","string",act.getPackageName());
            // getIdentifier returns 0 when the host package defines no such string, and then the
            // dialog falls back to its own resource; both versions receive the app name as a
            // format argument.
            if(res_id_game_custom_context != 0) {
                tvcontent.setText(act.getResources().getString(res_id_game_custom_context, gamename));
            }
            else {
                tvcontent.setText(act.getResources().getString(R.string.explain_permission_context, gamename));
            }

            // The title uses the same override-or-default lookup, but without format arguments.
            int res_id_game_custom_title= act.getResources().getIdentifier("game_title_header_explaination_permission","string",act.getPackageName());
            if(res_id_game_custom_title != 0) {
                tvtitle.setText(act.getResources().getString(res_id_game_custom_title));
            }
            else {
                tvtitle.setText(act.getResources().getString(R.string.title_header_explaination_permission));
            }



        }
        catch (Exception e)
        {
            Log.d(Constants.VNG_LOG,e.getMessage());
        }
        // Neither Back nor an outside touch closes the dialog, so the two buttons are the only way
        // out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // Make transparent background
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Init UI
        txtvMessage = (TextView)findViewById(R.id.permission_context);
        // txtvMessage is the same permission_context view filled above, so a stored message
        // overrides the resource text.
        if (message != null)
            txtvMessage.setText(message);

        btnOK = (Button) findViewById(R.id.btnOK);
        // The listener is notified before dismiss; if BaseActivity.explainationlistener is null,
        // this tap throws.
        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    BaseActivity.explainationlistener.onComplete();
                dismiss();
            }
        });
        chkAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        btnDeny = (Button)findViewById(R.id.btnDeny);
        // Deny mirrors OK but calls onCancel instead.
        btnDeny.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BaseActivity.explainationlistener.onCancel();
                dismiss();
            }
        });
    }

    /**
     * It always returns false, so the event is left unconsumed; it only prints when the action is
     * ACTION_OUTSIDE.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)  {
        if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
            System.out.println("Touch outside the dialog ******************** ");
        }
        return false;
    }
}
