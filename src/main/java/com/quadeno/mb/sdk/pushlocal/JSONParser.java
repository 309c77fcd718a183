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
        List<LocalPushData> temp = new ArrayList<>();

        Gson gson = new Gson();
        LocalNotificationData staff = gson.fromJson(json, LocalNotificationData.class);
        if(staff != null && staff.getLocal_push()!=null && staff.getLocal_push().getData()!=null) {
            for (int i = 0; i < staff.getLocal_push().getData().size(); i++) {
                String sContent = staff.getLocal_push().getData().get(i).getContent();
                long timer = staff.getLocal_push().getData().get(i).getTimer();
                LocalPushData data = new LocalPushData(i, sContent, timer * 1000);
                temp.add(data);
            }
        }else{
            temp = null;
        }
        return temp;
    }
}
