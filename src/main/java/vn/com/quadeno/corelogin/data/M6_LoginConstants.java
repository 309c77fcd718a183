/*
 * Static helpers that save and clear cached login state. storeChannelLogin writes one JSON record
 * per channel through FileUtils. clearcacheSocial and removeCacheLogin delete channel entries from
 * a preferences file and reset the newest-channel marker; removeCacheLogin also logs out of
 * Facebook.
 */
package vn.com.quadeno.corelogin.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.utils.FileUtils;
import com.facebook.login.LoginManager;
import com.zing.zalo.zalosdk.core.log.Log;

import org.json.JSONObject;

/**
 * Description : The main class that provide common functions for Login
 */
public abstract class M6_LoginConstants {

    protected static void storeChannelLogin(Context ctx, String userID,
                                     String sessionID, String oauthCode,
                                     String logintype, String socialID){
        try{

            JSONObject localJson = new JSONObject();
            localJson.put("UserID", userID);
            localJson.put("SessionID", sessionID);
            localJson.put("OauthCode", oauthCode);
            // Seconds since the epoch at the moment of storing; for example, 1700000000123 ms
            // becomes 1700000000.
            localJson.put("ExpireTime", System.currentTimeMillis() / 1000);
            localJson.put("socialID", socialID);

            /**
             * Store the login info refer following above info
             */
            FileUtils.set(ctx, localJson.toString(), logintype);

        }catch (Exception ex){}//silently
    }

    /**
     * Automatic clear cache of social
     */
    protected static void clearcacheSocial(Context ctx, String channeltype) {
        try {
            SharedPreferences settings = ctx.getSharedPreferences(
                    ".338273", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // Removes the channel entry, then sets the newest-channel marker to null through
            // FileUtils; M6_AutoLoginHandle then takes its no-channel path.
            editor.remove(channeltype);
            editor.commit();
            FileUtils.set(ctx, null, Constants.NEWEST_LOGIN_CHANNEL);
        } catch (Exception ex) {
            Log.d(Constants.VNG_LOGTAG, ex.getMessage());
        }
    }

    /**
     * Remove cached login accounts
     */
    public static void removeCacheLogin(Context ctx){

        try {

            SharedPreferences settings = ctx.getSharedPreferences(
                    ".338273", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.remove(Constants.NEWEST_LOGIN_CHANNEL);
            editor.commit();

            // Only the Zalo, ZingID and Facebook entries are cleared; guest and Google entries are
            // not removed here.
            clearcacheSocial(ctx, "ZL_VN");
            clearcacheSocial(ctx, "ZM_VN");
            clearcacheSocial(ctx, "FB_VN");

            //Logout from facebook
            LoginManager.getInstance().logOut();
        }catch (Exception ex){
            System.out.println("Error: " + ex.getMessage());
        }
    }
}
