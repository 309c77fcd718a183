/*
 * Holds key strings, screen and request codes, timeouts and builders for endpoint strings. Most
 * methods read a stored value through FileUtils.get, using a key defined in this class. The
 * login-host and wallet builders put the stored game ID inside a host name, while the URL_*
 * methods return fixed strings. The class keeps no state of its own, so each call goes back to
 * FileUtils.get and sees whatever value is stored at that moment.
 */
package com.android.m6.guestlogin.helper;

import android.content.Context;

import com.android.m6.guestlogin.utils.FileUtils;

public class Constants {
	/*********************************************************************************
	 ********************* GLOBAL VARIABLES - BEGIN **********************************
	 *********************************************************************************/

    public static String VNG_LOG = "VNG_LOG";
    public static final String GG_VN = "GG_VN";
    public static final String FB_VN = "FB_VN";
    public static final String ZL_VN = "ZL_VN";
    public static final String ZM_VN = "ZM_VN";
    public static final String GU_VN = "GU_VN";
    public static final String M6_URI = "M6_URI";
    public static  String VNG_DEBUG_PAYMENT = "VNG_PAYMENT_DEBUG";
    public static String VNG_LOGTAG = "VNG_SDK";
    /**
     * The value ends with a space, so text appended to it stays separated by that space.
     */
    public static final String HEADER_VALUE = "MTO_ANDROID_SDK ";
    public static final String Z_PW = "MTO_PW";
    public static final String Z_USERNAME = "MTO_USN";

    public static String NEWEST_LOGIN_CHANNEL = "THE_LASTEST_LOGIN_TYPE";
    public static String ZINGID_THELASTEST_UID = "zingid_thelastest_userid";
    /**
     * These values start with a dot, as do EXT_INFO, BYPASS and the keys at the end of the class;
     * the dot is part of the string and must be kept when editing.
     */
    public static String IS_PROTECTED = ".IS_PROTECTED";
    public static String FORCE_PROTECT_GUEST_ACCOUNT = ".2bc53241ea46deed40ea3d61878694fd";

    /**
     * Final strings used exactly as written; nothing in this class converts or interprets them.
     */
    public static final String BAN = "4450544b2e42414e";
    public static final String NOTIFY = "4450544b2e4e4f54494659";

    public static  String COUNTRY_LOGIN = "country_login";
    public static String GAME_VERSION = "GAME_VERSION";
    public static String PAYMENTPRIVATE_KEY1 = "payment_private_key1";

    public static final String FRIENDS_LIST_KEY = "data";
    public static final String TOTAL_COUNT_KEY = "total_count";


    public static String LOGIN_CHANNEL = "login_channel";
    public static final String SDK_SOURCE = "SDK-Source";
    public static final String RELEASE_DATE = "181224";
    public static String FB_APPID = "fbID";


    public static final String IMAGE_FROM_CAPTURE = "image_from_capture_screen";
    public static final String IMAGE_FROM_STORAGE = "image_from_local_storage";
    public static final String APP_USERS = "user_used_app";
    public static final String APP_NON_USERS = "user_not_used_app";
    public static final String ALL_FRIENDS = "all_friends_social";
    /**
     * The screen codes 2000 to 2006 are consecutive and distinct, and RC_SIGN_IN sits well apart
     * from them; a new code needs a value none of these already use.
     */
    public static final int LOGINUI_SCREEN = 2000;
    public static final int CUSTOMERSUPPORT_SCREEEN = 2001;
    public static final int REGISTER_SCREEN = 2002;
    public static final int RECOVER_SCREEN = 2003;
    public static final int FORGOT_PASS_SCREEN = 2004;
    public static final int LOGIN_ZING_SCREEN = 2005;
    public static final int UPDATEINFO_SCREEN = 2006;
    public static final int RC_SIGN_IN = 9001;

    public static final String ZALO_SOCIAL = "zalo_social";
    public static final String LINE_SOCIAL = "line_social";
    public static final String UI = "handle_social_feature_with_ui";
    public static final String API  = "handle_social_feature_with_api";


    /**
     * The two timeouts happen to share the value 15000 but are separate constants, so changing one
     * leaves the other alone.
     */
    public static final int TIMEOUTS_REQUEST_NETWORK_DEFAULT = 15000;
    public static final int TIMEOUTS_DIALOG = 15000;
    public static final String ZALO_PACKAGE_NAME = "com.zing.zalo";
    public static final String MTO_TRACKING_UID = "MTO_TRACKING_UID";//uid of login acc
    public static final String MTO_TRACKING_TYPE = "MTO_TRACKING_SOCIALTYPE";//type of login acc
    public static final String Client_Id_Web_App_Type = "Client_Id_Web_App_Type";

    public static String EXT_INFO 		= ".EXT_INFO.VNG.MTO";
    public static String BYPASS 		= ".BYPASS.VNG.MTO";
    public static String GAMEID ="gameID";
    public static String FCM_ID = "FCM_ID";
    public static String FCM_REMOTE_MSG = "fcm.remote.msg";

    public static String ZALO_APP_ID = "appID";
    public static String ZALO_APP_SECRET = "appsecret_key";
    public static String PAYMENT_APP_ID = "paymentappid";
    public static String SECRECTKEY_PAYMENT = "Secretkey_payment";

    public static String OS_NAME = "android";

    /**
     * Appends the stored game ID to a fixed prefix, so each game gets its own key; an ID of abc
     * gives SOCIAL_LOGINabc, and a null from FileUtils.get would give SOCIAL_LOGINnull through
     * Java string concatenation.
     */
    public static String SOCIAL_LOGIN(Context context){
        String URL = FileUtils.get(context,GAMEID);
        return "SOCIAL_LOGIN"+URL;
    }

    /**
     * Java keeps this method apart from the static field of the same name; the method reads the
     * value stored under that field's string.
     */
    public static String Client_Id_Web_App_Type(Context context)
    {
        return FileUtils.get(context, Client_Id_Web_App_Type);
    }

    /**
     * Private and reached only through getURL; a game ID of abc yields a host beginning login.abc,
     * and the trailing slash lets callers append a path directly.
     */
    private static String URL_REAL(Context context){
        String URL = FileUtils.get(context,GAMEID);
        return "https://login."+URL+".games.portal.example/";
    }

    /**
     * The three wallet builders share the wallet host for the game ID and differ only in path; the
     * IP check sits under web/.
     */
    public static String WALLET_BALANCE(Context context){
        String URL = FileUtils.get(context,GAMEID);
        return "https://wallet."+URL+".games.portal.example/check_balance.php";
    }

    public static String WALLET_MEMCACHE(Context context){
        String URL = FileUtils.get(context,GAMEID);
        return "https://wallet."+URL+".games.portal.example/check_memcache.php";
    }

    public static String WALLET_CHECK_IP(Context context){
        String URL = FileUtils.get(context,GAMEID);
        return "https://wallet."+URL+".games.portal.example/web/check_ip.php";
    }

    /**
     * Long.parseLong throws NumberFormatException when the stored text is null, empty or not a
     * decimal long, such as 12a; the boxed Long is unboxed on return.
     */
    public static long PAYMENT_APP_ID(Context context){
        Long paymentappid = Long.parseLong(FileUtils.get(context, PAYMENT_APP_ID));
        return paymentappid;
    }

    /**
     * Returns the stored text unchanged, with no parsing or checks, unlike PAYMENT_APP_ID.
     */
    public static String PRIVATE_KEY_1(Context context){
        String paymentprivatekey1 = FileUtils.get(context, PAYMENTPRIVATE_KEY1);
        return paymentprivatekey1;
    }

    public static String SECRETKEY_PAYMENT(Context context){
        String secretkey = FileUtils.get(context, SECRECTKEY_PAYMENT);
        return secretkey;
    }

    /**
     * This is the same lookup that the URL builders above perform inline.
     */
    public static String GAMEID(Context context){
        return FileUtils.get(context, GAMEID);
    }

    /**
     * The value comes from the key ZALO_APP_SECRET, although this method's name does not match
     * that constant.
     */
    public static String APP_SECRET(Context context){
        return FileUtils.get(context, ZALO_APP_SECRET);
    }

    public static String ZALO_APP_ID(Context context){
        return FileUtils.get(context, ZALO_APP_ID);
    }

    public static String getURL(Context context){
        return URL_REAL(context);
    }

    /**
     * These endpoints do not use the stored game ID, unlike getURL and the WALLET_* builders, so
     * they are the same for every game.
     */
    public static String URL_FBLOGIN(Context context){
        return "https://api.portal.example/api/login/createUser/facebook";
    }

    public static String URL_GUESTLOGIN(Context context){
        return "https://api.portal.example/api/login/createUser/guest";
    }

    public static String URL_ZALOLOGIN(Context context){
        return "https://api.portal.example/api/login/createUser/zalo";
    }

    public static String URL_ZINGID(Context context){
        return "https://api.portal.example/api/login/auth/zing";
    }

    public static String URL_EXTINFO(Context context){
        return "https://api.portal.example/api/login/updateExtInfo";
    }

    public static String URL_PROTECTACCOUNT(Context context){
        return "https://api.portal.example/api/login/mapGuestEmail";
    }
    
    /**
     * The createGameSession endpoints mirror the createUser ones, one path for each login type.
     */
    public static String URL_GAMESESSIONFORFB(Context context){
        return "https://api.portal.example/api/login/createGameSession/facebook";
    }

    public static String URL_GAMESESSIONFORZINGID(Context context){
        return "https://api.portal.example/api/login/createGameSession/zing";
    }

    public static String URL_GAMESESSIONFORZALO(Context context){
        return "https://api.portal.example/api/login/createGameSession/zalo";
    }

    public static String URL_GAMESESSIONFORGUEST(Context context){
        return "https://api.portal.example/api/login/createGameSession/guest";
    }

    public static String URL_RECOVERY(Context context){
        return "https://api.portal.example/api/login/recoverGuestEmail";
    }
    
    public static String URL_FORGETPASS(Context context){
        return "https://api.portal.example/api/login/forgetPassword";
    }
    
    public static String URL_CREATEGAMESESSIONFORGOOGLE(Context context){
    	return "https://api.portal.example/api/login/createGameSession/google";
    }
    
    public static String URL_CREATEUSERGOOGLE(Context context){
    	return "https://api.portal.example/api/login/createUser/google";
    }

    /**
     * Unlike IS_PROTECTED and FORCE_PROTECT_GUEST_ACCOUNT above, these keys are final and cannot
     * be reassigned at runtime.
     */
    public static final String LIST_CHANNEL_LOGIN	= "list_channel_login";
    public static final String DIRECT_LOGIN			=".40b6457896533486442e0fd164f6a496";
    public static final String DIRECT_ZALO_LOGIN	=".862fdca01d94776c00476baefaf3a1f1";


    public static final String NORMAL_ZALO_LOGIN			=".04ed7569ddfbd3a895da1c94228bc287";

    public static final String ONLY_ZALO_LOGIN			=".e9eea81023fdc4553d10c6af1967831a";
    public static final String ONLY_ZINGID_LOGIN		=".9c1665ce33ab2ef1ba1eabda3ebe3721";
    public static final String ONLY_ZINGID_API_LOGIN	= ".5759960096cfe00e32b0a2e61748605d";

    public static final String LOGIN_SHOW_UI			= ".d7546133b1749881b651a4c148c54369";
    public static final String ONLY_GUEST_LOGIN			= ".bc9783a307f341dbb32a9f15e863b012";
}
