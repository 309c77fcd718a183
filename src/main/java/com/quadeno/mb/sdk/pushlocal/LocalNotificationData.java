package com.quadeno.mb.sdk.pushlocal;

import java.util.List;

/**
 * The bootstrap reply as Gson reads it: only its "local_push" section, a list of pushes each with
 * a text and a time of day in seconds.
 */
public class LocalNotificationData {
    private LocalPush local_push;

    public LocalPush getLocal_push() {
        return local_push;
    }

    public static class LocalPush {
        private List<Push> data;

        public List<Push> getData() {
            return data;
        }
    }

    public static class Push {
        private String content;
        private long timer;

        public String getContent() {
            return content;
        }

        public long getTimer() {
            return timer;
        }
    }
}
