/*
 * Callbacks run before and after a link preview, with the content and an isNull flag.
 */
package com.android.m6.guestlogin.listener;

import com.linkpreview.SourceContent;

public interface LinkPreviewCallback {
    public void onPre();

    public void onPos(SourceContent sourceContent,
                      boolean isNull);
}
