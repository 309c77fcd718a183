/*
 * Static helpers for the login and payment code: display size and orientation, device and locale
 * strings for logs, URL and JSON encoding, package and signature lookups, and network state.
 * Several helpers share the key-value storage behind FileUtils. parse writes configuration values
 * read from an XML stream, while MTOTracking, getIID and generateFBLink read stored login and
 * tracking values back. generateHMAC and buildItemMac build a MAC over payment fields, and
 * generateFBLink signs share fields and packs them into a doubly URI-encoded Base64 JSON string.
 * Many lookups catch their exceptions and return null, an empty string or false instead.
 */
package com.android.m6.guestlogin.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.android.m6.guestlogin.Foreground;
import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.listener.M6_FBShareTaskCompleted;
import com.android.m6.guestlogin.model.RequestSigner;
import com.facebook.FacebookException;
import com.quadeno.mb.sdk.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import vn.zg.py.zmpsdk.entity.ZPPtInfo;
import vn.zg.py.zmpsdk.entity.ZPPtItem;
import vn.zg.py.zmpsdk.utils.HMACUtil;

public class Utilities {
    /**
     * Fallback identifier for getIID, used only when no FCM id is stored and this value is
     * non-empty.
     */
    private static String AdId = "";

    public static float convertDpToPixels(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi is scaled against the 160 dpi baseline, so 10 dp on a 420 dpi screen gives 10
        // * 2.625 = 26.25 px.
        return dp * (metrics.densityDpi / 160f);
    }

    public static String getScreenResolutionForLog(Context context) {
        int width, height;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        // Gives the current pixel size as width then height, for example "1080x1920". The values
        // follow the current rotation, so width and height swap when the device turns.
        return (width + "x" + height);
    }

    public static String getcurrentLang() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Reads configuration from an XML stream and saves the text of each recognised element into
     * FileUtils storage. FileUtils.set takes the value before the key name.
     */
    public static void parse(Activity act, InputStream is) {
        try {
            String text = "";
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true); // NAMESPACE HANDLING
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(is, null);
            int eventType = parser.getEventType();

            // Parsing stops at the first XmlPullParserException or IOException, and values saved
            // before that point stay saved.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagname = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (tagname.equalsIgnoreCase("resources")) {
                        }
                        break;

                    case XmlPullParser.TEXT:
                        // text keeps only the latest TEXT event, so at an end tag it holds the
                        // text just before that tag. For an empty element it still holds whatever
                        // text came earlier, such as whitespace between tags.
                        text = parser.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        // Tag names match without regard to case, so "ZaloAppId" and "zaloappid"
                        // fill the same key.
                        if (tagname.equalsIgnoreCase("zaloappid")) {
                            FileUtils.set(act, text, Constants.ZALO_APP_ID);
                        } else if (tagname.equalsIgnoreCase("appsecretkey")) {
                            FileUtils.set(act, text, Constants.ZALO_APP_SECRET);

                        } else if (tagname.equalsIgnoreCase("gameID")) {
                            FileUtils.set(act, text, Constants.GAMEID);

                        } else if (tagname.equalsIgnoreCase("serectkey")) {
                            FileUtils.set(act, text, Constants.SECRECTKEY_PAYMENT);

                        } else if (tagname.equalsIgnoreCase("paymentprivatekey1")) {
                            FileUtils.set(act, text, Constants.PAYMENTPRIVATE_KEY1);

                        } else if (tagname.equalsIgnoreCase("paymentappid")) {
                            FileUtils.set(act, text, Constants.PAYMENT_APP_ID);

                        } else if (tagname.equalsIgnoreCase("fbID")) {
                            FileUtils.set(act, text, Constants.FB_APPID);

                        } else if (tagname.equalsIgnoreCase("googleclientid1")) {
                            FileUtils.set(act, text, "Client_Id_Web_App_Type");

                        }
                        break;

                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @SuppressLint("LongLogTag")
    public static int getScreenOrientation(Activity act) {
        int orientation;
        int rotation = act.getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Depending on the device's natural orientation.
        if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width
                || (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height) {

            // This branch covers devices whose natural orientation is portrait: height exceeds
            // width at rotation 0 or 180, or width exceeds height at rotation 90 or 270. For
            // example, a phone at ROTATION_90 with width greater than height gives LANDSCAPE.
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    Log.e("Check orientation screen", "Unknown screen orientation. Defaulting to " + "portrait.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        } else {
            // This branch covers devices that are landscape at rotation 0, such as many tablets,
            // so every mapping shifts by a quarter turn: ROTATION_0 gives LANDSCAPE and
            // ROTATION_90 gives PORTRAIT.
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    Log.e("Check orientation screen", "Unknown screen orientation. Defaulting to ");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        }

        return orientation;

    }


    /**
     * Sends a tracking log about five seconds after the call, and only if the app is in the
     * foreground when the call is made.
     */
    public static void MTOTracking(final Context act) {
        try {

            final boolean isforeground = Foreground.get().isForeground();
            System.out.println("======MTOTracking=====");
            System.out.println("======MTOTracking: isForeground " + isforeground);


            if (isforeground) {
                // Send the tracking log after 5 seconds.
                new CountDownTimer(5000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        System.out.println("======MTOTracking:" + millisUntilFinished / 1000);
                    }

                    @Override
                    public void onFinish() {
                        try {
                            String userID = FileUtils.get(act, "MTO_TRACKING_UID");
                            String type = FileUtils.get(act, "MTO_TRACKING_SOCIALTYPE");
                            // A log is sent only when both the stored user id and the stored
                            // social type exist. If either is missing, the method returns without
                            // sending.
                            if (userID != null && type != null) {

                            } else {
                                return;
                            }

                            LogIUtils.sendLog(userID, type, act, true);

                            System.out.println("======MTOTracking: MTOTracking has done!");

                        } catch (Exception e) {
                            System.out.println("======MTOTracking===== " + e.getMessage());
                        }
                    }
                }.start();
            }
        } catch (Exception ex) {
            System.out.println("Error in MTOTRACKING: " + ex.getMessage());
        }

    }

    /**
     * Returns the Base64 SHA-1 hash of the app's signing certificate, or null if the package
     * lookup or the digest fails.
     */
    public static String printKeyHash(Activity context) {

        PackageInfo packageInfo;
        String key = null;
        try {
            // getting application package name, as defined in manifest
            String packageName = context.getApplicationContext().getPackageName();

            // Retriving package info
            packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

            Log.e("Package Name=", context.getApplicationContext().getPackageName());

            // key is overwritten on each pass, so with several signatures the hash of the last one
            // is returned.
            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT ends the output with a newline. A 20-byte SHA-1 digest gives 28
                // characters plus that newline.
                key = new String(Base64.encode(md.digest(), Base64.DEFAULT));

                Log.e("Key Hash=", key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Name not found", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("No such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
        return key;
    }


    public static boolean istablet(Activity ctx) {
        // The result comes from the isTablet boolean resource, so it depends on which resource
        // qualifier variant the device loads.
        return ctx.getResources().getBoolean(R.bool.isTablet);
    }

    public static Point getDisplayMetrics1(Context act) {
        int h;
        int w;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) act).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        h = displaymetrics.heightPixels;
        w = displaymetrics.widthPixels;

        // Point holds width as x and height as y.
        return new Point(w, h);
    }

    public static Point getDisplayMetrics(Context act) {
        int h;
        int w;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) act).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        h = displaymetrics.heightPixels;
        w = displaymetrics.widthPixels;

        return new Point(w, h);
    }

    public static String getDeviceListing() {
        // Joins the Build fields with "__" separators so the listing stays on one log line.
        return "Build.PRODUCT: " + Build.PRODUCT + "__Build.MANUFACTURER: " + Build.MANUFACTURER + "__Build.BRAND: "
                + Build.BRAND + "__Build.DEVICE: " + Build.DEVICE + "__Build.MODEL: " + Build.MODEL
                + "__Build.HARDWARE: " + Build.HARDWARE + "__Build.FINGERPRINT: " + Build.FINGERPRINT;
    }

    public static String getDeviceListingDebug() {
        // The same fields as getDeviceListing, separated by newlines for reading during debugging.
        return "Build.PRODUCT: " + Build.PRODUCT + "\nBuild.MANUFACTURER: " + Build.MANUFACTURER + "\nBuild.BRAND: "
                + Build.BRAND + "\nBuild.DEVICE: " + Build.DEVICE + "\nBuild.MODEL: " + Build.MODEL

                + "\nBuild.HARDWARE: " + Build.HARDWARE + "\nBuild.FINGERPRINT: " + Build.FINGERPRINT;
    }

    public static byte[] getBytes(String s, String charset) {
        byte[] bs = null;
        try {
            // Returns null when either argument is null.
            if (s != null && charset != null)
                bs = s.getBytes(charset);
        } catch (UnsupportedEncodingException ue) {
            ue.printStackTrace();
            // An unknown charset name falls back to the platform default encoding instead of
            // failing.
            bs = s.getBytes();
        }

        return bs;
    }

    // urlEncodeUTF8 with String input, return a url encoded string
    public static String urlEncodeUTF8(String s) {
        try {
            // Uses form encoding, so a space becomes "+" and "/" becomes "%2F". UTF-8 is always
            // supported, so the wrapping exception is not expected in practice.
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new UnsupportedOperationException(e);
        }
    }

    // urlEncodeUTF8 with Map input, return a url encoded string
    public static String urlEncodeUTF8(Map<?, ?> map) {
        StringBuilder sb = new StringBuilder();
        // Builds key=value pairs joined by "&", in the map's iteration order. For example, {a=1,
        // b="x y"} gives "a=1&b=x+y". A null key or value is encoded as an empty string.
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(String.format("%s=%s", urlEncodeUTF8(entry.getKey() == null ? "" : entry.getKey().toString()),
                    urlEncodeUTF8(entry.getValue() == null ? "" : entry.getValue().toString())));
        }
        return sb.toString();
    }

    public static boolean isNetworkAvailable(Context activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting also counts as available.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    public static String getReferrer(Context context) {
        // Reads the stored "M6_URI" value and returns it URL-encoded.
        SharedPreferences prefs = context.getSharedPreferences(".338273", Context.MODE_PRIVATE);
        String refer = prefs.getString("M6_URI", null); // default
        try {
            // If nothing is stored, refer is null, so encode throws. The empty catch then leaves
            // refer null, and null is returned.
            refer = URLEncoder.encode(refer, "utf-8");
        } catch (Exception e) {
        }

        return refer;

    }

    public static String getIID(Activity activity) {
        String iid = "";
        try {
            iid = FileUtils.get(activity, Constants.FCM_ID);
            // The stored FCM id wins. When it is missing or empty, AdId is used if non-empty,
            // otherwise "". Any exception also gives "", so the result is never null.
            if (TextUtils.isEmpty(iid)) {
                if (!TextUtils.isEmpty(AdId)) {
                    iid = AdId;
                } else {
                    iid = "";
                }
            }
        } catch (Exception ex) {
            iid = "";
        }
        return iid;
    }

    public static JSONArray concatArray(JSONArray arr1, JSONArray arr2) throws JSONException {
        // Builds a new array with arr1's elements first and then arr2's. Neither input is changed.
        JSONArray result = new JSONArray();
        for (int i = 0; i < arr1.length(); i++) {
            result.put(arr1.get(i));
        }
        for (int i = 0; i < arr2.length(); i++) {
            result.put(arr2.get(i));
        }
        return result;
    }

    public static String generateHMAC(ZPPtInfo pPaymentInfo, int pSecurityMode, String pSecretKey) {
        StringBuilder stringBuilder = new StringBuilder(256);
        // Forms the signed string appID|appTransID|appUser|appTime|items|embedData. Changing the
        // field order or the separator changes every MAC produced.
        stringBuilder.append(pPaymentInfo.appID).append('|').append(pPaymentInfo.appTransID).append('|')
                .append(pPaymentInfo.appUser).append('|').append(pPaymentInfo.appTime).append('|')
                .append(buildItemMac(pPaymentInfo.items)).append('|').append(pPaymentInfo.embedData);
        // pSecurityMode is an index into HMACUtil.HMACS that selects the algorithm. The result is
        // a hex string keyed with pSecretKey.
        String hmac = HMACUtil.HMacHexStringEncode(HMACUtil.HMACS.get(pSecurityMode), pSecretKey,
                stringBuilder.toString());

        return hmac;
    }

    private static String buildItemMac(List<ZPPtItem> pPaymentItems) {
        if (pPaymentItems != null) {
            StringBuilder sb = new StringBuilder(256);

            // Each item becomes id.name.price.quantity, and items are joined with no separator
            // between them. For example, items (1, Gold, 1000, 2) and (2, Gem, 500, 1) give
            // "1.Gold.1000.22.Gem.500.1". A null list gives "".
            for (ZPPtItem paymentItem: pPaymentItems) {
                sb.append(paymentItem.itemID).append('.').append(paymentItem.itemName).append('.')
                        .append(paymentItem.itemPrice).append('.').append(paymentItem.itemQuantity);
            }

            return sb.toString();
        }

        return "";
    }

    /**
     * uri is a package name. The method returns true when the package manager finds it and false
     * on NameNotFoundException.
     */
    public static boolean appInstalledOrNot(Activity act, String uri) {
        PackageManager packageManager = act.getPackageManager();
        boolean app_installed = false;
        try {
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    public static String generateFBLink(Activity act, String imageUrl, String title, String description, String url,
                                        M6_FBShareTaskCompleted listener) {
        Log.d(Constants.VNG_LOG, "Facebook Share: =>generateLink ");
        String output = "";
        String loginType = "";
        // The newest login channel names the storage key that holds that channel's login data,
        // which is read next.
        if (TextUtils.isEmpty(FileUtils.get(act, Constants.NEWEST_LOGIN_CHANNEL))) {
            loginType = "";
        } else {
            loginType = FileUtils.get(act, Constants.NEWEST_LOGIN_CHANNEL);
        }

        String loginData = "";
        // read stored data of the login type
        if (TextUtils.isEmpty(FileUtils.get(act, loginType))) {
            loginData = "";
        } else {
            loginData = FileUtils.get(act, loginType);
        }

        // get userID and sessionID
        String userID = "";
        String sessionID = "";
        try {
            // Login data is expected to be JSON with UserID and SessionID. If parsing fails or a
            // key is missing, the exception is printed and the ids stay "".
            JSONObject localJson = new JSONObject(loginData);
            userID = localJson.getString("UserID");
            sessionID = localJson.getString("SessionID");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // userID
        if (TextUtils.isEmpty(userID) || userID.equalsIgnoreCase("null")) {
            listener.onError(new FacebookException("Missing userID"));
        }
        // sessionID
        if (TextUtils.isEmpty(sessionID) || sessionID.equalsIgnoreCase("null")) {
            listener.onError(new FacebookException("Missing sessionID"));
        }
        // imageURL
        if (TextUtils.isEmpty(imageUrl) || imageUrl.equalsIgnoreCase("null")) {
            listener.onError(new FacebookException("Missing imageUrl"));
        }
        // title
        if (TextUtils.isEmpty(title) || title.equalsIgnoreCase("null")) {
            listener.onError(new FacebookException("Missing title"));
        }
        // description
        if (TextUtils.isEmpty(description) || description.equalsIgnoreCase("null")) {
            listener.onError(new FacebookException("Missing description"));
        }
        // url
        if (TextUtils.isEmpty(url) || url.equalsIgnoreCase("null")) {
            listener.onError(new FacebookException("Missing url"));
        }

        // sig
        String sig = RequestSigner.sign(new String[]{url, title, description, imageUrl, userID, sessionID});

        JSONObject inputJson = new JSONObject();
        try {
        /*
         * img: imageURL title: title url: landingURL uid: userID session:
		 * sessionID desc: description sig: signature
		 */
            inputJson.put("img", imageUrl);
            inputJson.put("title", title);
            inputJson.put("url", url);
            inputJson.put("uid", userID);
            inputJson.put("session", sessionID);
            inputJson.put("desc", description);
            inputJson.put("sig", sig);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String input = inputJson.toString();
        // Base64.DEFAULT inserts line breaks into the output, including a trailing newline. The
        // URI encoding below escapes those breaks.
        byte[] bytesEncoded = Base64.encode(input.getBytes(), Base64.DEFAULT);
        try {
            output = new String(bytesEncoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Encoding twice escapes the "%" signs from the first pass. For example, "=" becomes "%3D"
        // and then "%253D".
        output = Uri.encode(Uri.encode(output));
        Log.d(Constants.VNG_LOG, "FB_Share_Link: " + output);
        return output;
    }

    public static String getAppName(Context context) {
        String name = "";
        try {
            PackageManager manager = context.getPackageManager();
            ApplicationInfo appInfo = manager.getApplicationInfo(context.getPackageName(), 0);
            // The label comes from the application's manifest entry. If the package is not found,
            // "" is returned.
            name = manager.getApplicationLabel(appInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen but...
        }
        return name;
    }

}
