// Stand-in for the NetEase push client's message: title and text carried in an intent's extras.
package com.netease.push.utils;

import android.content.Intent;

public class NotifyMessage {
    public static final String EXTRA_TITLE = "ngpush_title";
    public static final String EXTRA_MSG = "ngpush_msg";

    private final String title;
    private final String msg;

    public NotifyMessage(String title, String msg) {
        this.title = title;
        this.msg = msg;
    }

    /** The message an intent carries, or null when it carries none. */
    public static NotifyMessage getFrom(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_MSG)) {
            return null;
        }
        return new NotifyMessage(intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_MSG));
    }

    /** Puts the message into an intent's extras, where getFrom finds it. */
    public Intent writeTo(Intent intent) {
        return intent.putExtra(EXTRA_TITLE, title).putExtra(EXTRA_MSG, msg);
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "NotifyMessage{title=" + title + ", msg=" + msg + "}";
    }
}
