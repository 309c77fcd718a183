package com.quadeno.mb.sdk.pushlocal;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class JSONParser {
    /**
     * Returns null, not an empty list, when the reply is empty or its "local_push" section or
     * that section's data list is missing. Ids are list positions, and timers go from seconds to
     * ms, e.g. 60 becomes 60000.
     */
    public static List<LocalPushData> parse(String json) {
        List<LocalPushData> pushes = new ArrayList<>();

        Gson gson = new Gson();
        LocalNotificationData reply = gson.fromJson(json, LocalNotificationData.class);
        if(reply != null && reply.getLocal_push()!=null && reply.getLocal_push().getData()!=null) {
            for (int i = 0; i < reply.getLocal_push().getData().size(); i++) {
                String content = reply.getLocal_push().getData().get(i).getContent();
                long timer = reply.getLocal_push().getData().get(i).getTimer();
                LocalPushData data = new LocalPushData(i, content, timer * 1000);
                pushes.add(data);
            }
        }else{
            pushes = null;
        }
        return pushes;
    }
}
