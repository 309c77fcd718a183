/*
 * Holds static state for the whole process: an owner Activity set through setActivityOwner, and an
 * optional webview listener that callback notifies only when it is set. getCurrentActivity asks
 * BaseSeaLogin rather than returning the stored owner.
 */
package com.android.m6.guestlogin.helper;

import android.app.Activity;
import android.content.Context;

import com.android.m6.guestlogin.listener.IFWebviewListener;

import vn.com.quadeno.corelogin.data.BaseSeaLogin;

public class GlobalData {
    private static Activity mActivity = null;

    public static IFWebviewListener mIfWebviewListener = null;

    //some utilities func
    public static Context getActivityContext() {
        // Returns null until setActivityOwner has been given a non-null activity.
        return mActivity == null ? null : mActivity.getBaseContext();
    }

    public static Activity getCurrentActivity() {
        return BaseSeaLogin.getCurrentActivity();
    }

    public static Activity getOwnerActivity() {
        return mActivity;
    }


    public static void setActivityOwner(Activity masterActivity) {
        mActivity = masterActivity;
    }


    public static void callback() {
        if(mIfWebviewListener != null)
             mIfWebviewListener.onComplete();
    }
}
