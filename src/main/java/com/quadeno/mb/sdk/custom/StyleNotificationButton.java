/*
 * Holds one notification action: an icon resource id, a label and the PendingIntent fired on tap.
 * StyleNotification reads each value through the getters when it adds action buttons.
 */
package com.quadeno.mb.sdk.custom;

import android.app.PendingIntent;

public class StyleNotificationButton {
    private int mDrawableIcon;
    private String mText;
    private PendingIntent mPendingIntent;

    /**
     * Values are stored as given, with no checks; a setter can replace any of them later.
     */
    public StyleNotificationButton(int drawableIcon, String text, PendingIntent pendingIntent) {
        this.mDrawableIcon = drawableIcon;
        this.mText = text;
        this.mPendingIntent = pendingIntent;
    }

    public int getDrawableIcon() {
        return mDrawableIcon;
    }

    public void setDrawableIcon(int drawableIcon) {
        this.mDrawableIcon = drawableIcon;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
    }

    public PendingIntent getPendingIntent() {
        return mPendingIntent;
    }

    public void setPendingIntent(PendingIntent pendingIntent) {
        this.mPendingIntent = pendingIntent;
    }
}
