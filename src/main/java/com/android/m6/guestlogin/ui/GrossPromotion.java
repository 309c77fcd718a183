/*
 * Opens checkUrl in the shared web view dialog with isLogin true, unless isFirst shows a dialog is
 * already open.
 */
package com.android.m6.guestlogin.ui;

import android.app.Activity;

import com.android.m6.guestlogin.listener.IFWebviewListener;

public class GrossPromotion extends AbstractWebView {


    public static void show(Activity context, String checkUrl, IFWebviewListener ifWebviewListener) {
        if (!isFirst) {
            isFirst = true;
            GrossPromotion web = new GrossPromotion();
            // Because isLogin is true, closing this dialog also calls the promotion listener's
            // onCancel when one is set.
            show(context, checkUrl, true, ifWebviewListener);
        }

    }

}
