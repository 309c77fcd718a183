// Stand-in for the NetEase UniSDK base library's patch event report: no report server here, each
// event is kept in order as "event name url" and logged.
package com.netease.ntunisdk.base.update.common;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.ArrayList;
import java.util.List;

public class LogReq {
    public static final List<String> events = new ArrayList<String>();

    public static void append(String spName, String event, String name, String url) {
        events.add(event + " " + name + " " + url);
        UniSdkUtils.d("LogReq", spName + ": " + event + " " + name + " " + url);
    }
}
