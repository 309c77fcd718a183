/*
 * Keeps one shared progress dialog, shown on the current activity or on the owner activity when
 * there is no current one, and closes it automatically after a timeout. Show and close both lock
 * on SYNC. Showing posts closeOnTimeout on the handler, and a successful close removes that
 * runnable. A timed-out runnable therefore cannot close a dialog that a later call opened.
 */
package com.android.m6.guestlogin.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.GlobalData;
import com.quadeno.mb.sdk.R;

public class DialogManager {
    private static String TAG = "DIALOG_MANAGER";
    private static final Object SYNC = new Object();
    /**
     * Shared by all callers. It is null when no dialog is tracked, and it is set back to null only
     * after a successful dismiss.
     */
    private static Dialog mProgressDialog = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that initializes this class. The
     * timeout runnable runs on that thread.
     */
    private static Handler handler = new Handler();

    public static void showProcessDialog(final String pMessage, final long pTimeout) {
        synchronized (SYNC) {
            Activity activity = GlobalData.getCurrentActivity();
            if(activity == null)
            {
                activity = GlobalData.getOwnerActivity();
            }

            // The dialog is reused while it shows. closeProcessDialog nulls it, and one that never
            // showed is replaced, so the next call builds one on the then-current activity.
            if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                mProgressDialog = new Dialog(activity);
                mProgressDialog.setOwnerActivity(activity);
                mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mProgressDialog.setContentView(R.layout.custom_process_dialog);
            }
            // A dialog that is already visible keeps its text and its original timeout. A second
            // show call only logs an error.
            if(!mProgressDialog.isShowing())
            {
                try {
                    TextView text = (TextView) mProgressDialog.findViewById(R.id.process_title);
                    text.setText(pMessage == null ? "Loading. . ." : pMessage);
                    mProgressDialog.setCancelable(false);
                    // If the activity is finishing, the dialog is built but never shown. The next
                    // call then sees it not showing and builds a fresh one.
                    if(activity != null && !activity.isFinishing())
                    {
                        mProgressDialog.show();
						Log.d(TAG,"Starting a processing dialog");
                        // postDelayed takes milliseconds, so pTimeout is a delay in milliseconds.
                        handler.postDelayed(closeOnTimeout, pTimeout);

                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }

            }else{
                Log.e(TAG,"There is a showing process dialog!");
            }

        }
    }
    /**
     * A single shared instance is used so that removeCallbacks in closeProcessDialog can cancel
     * exactly the runnable that was posted.
     */
    private static Runnable closeOnTimeout = new Runnable() {
        public void run() {
            // if a long time up, close the processing dialog
                Log.e(TAG, "loading timeouts");
                DialogManager.closeProcessDialog();

        }
    };

    public static void closeProcessDialog() {
        synchronized (SYNC) {
            try {

                // Checks the activity the dialog was built on. If it is finishing, the dialog is
                // left as is.
                if(mProgressDialog != null && !mProgressDialog.getOwnerActivity().isFinishing()) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        // Dismiss, then clear the field, then cancel the pending timeout. If the
                        // dialog is not showing, nothing changes and any posted timeout stays
                        // queued.
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                        handler.removeCallbacks(closeOnTimeout);
                        Log.i(TAG, "Dismissed a processing dialog");
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }

    }
    public static void showProgress() {
        // A 15-second timeout. The current activity must be non-null here.
        DialogManager.showProcessDialog(GlobalData.getCurrentActivity().getString(R.string.z_context_processing),Constants.TIMEOUTS_DIALOG);
    }
    /**
     * Same flow as showProgress, but with the authentication message. It also needs a non-null
     * current activity.
     */
    public static void showProgressAuthenticate() {
        DialogManager.showProcessDialog(GlobalData.getCurrentActivity().getString(R.string.z_context_authentication),Constants.TIMEOUTS_DIALOG);
    }


}
