// Stand-in for the NetEase UniSDK base library's dex updater front: asks the patch update server
// (https://patch.portal.example/) which patches it offers for a channel and version.
package com.netease.ntunisdk.base.update.dex;

import com.netease.ntunisdk.base.update.common.CommonUpdater;
import com.netease.ntunisdk.base.update.common.UniSp;

import java.net.URLEncoder;

import org.json.JSONObject;

class DexUpdater {
    static String getUrl() {
        return "https://patch.portal.example/";
    }

    static JSONObject reqUniVersion(String channel, String version) throws Exception {
        String gameId = UniSp.getSpString("unisdk_dynamic_info", "game_id", "");
        return CommonUpdater.getVersion(getUrl() + "version?game_id=" + URLEncoder.encode(gameId, "UTF-8")
                + "&channel=" + URLEncoder.encode(channel, "UTF-8") + "&ver=" + URLEncoder.encode(version, "UTF-8"));
    }
}
