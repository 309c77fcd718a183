/*
 * Builds a signed customer-support URL from game-supplied role data and the account details cached
 * by FileUtils, then opens it through AbstractWebView.show with isLogin false. Each text argument
 * is blanked when it is empty or the literal "null". The signature covers userId, accType and a
 * timestamp in seconds, and isFirst blocks a second open until the dialog closes.
 */
package com.android.m6.guestlogin.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.listener.IFWebviewListener;
import com.android.m6.guestlogin.model.RequestSigner;
import com.android.m6.guestlogin.utils.FileUtils;
import com.android.m6.guestlogin.utils.Utilities;

public class CustomerSupport extends AbstractWebView {

    public static void show(Activity context,
                            String roleName,
                            String level,
                            String guild,
                            String extra,
                            String serverID,
                            IFWebviewListener ifWebviewListener) {

        // If a support or promotion dialog is already up, the call is ignored and
        // ifWebviewListener is never stored.
        if (!isFirst) {
            isFirst = true;
            CustomerSupport support = new CustomerSupport();
            // Null, empty or case-insensitive "null" values become empty, so the URL never carries
            // the word null; "NULL", for example, is cleared.
            if (TextUtils.isEmpty(roleName) || roleName.equalsIgnoreCase("null")) {
                roleName = "";
            }

            if (TextUtils.isEmpty(level) || level.equalsIgnoreCase("null")) {
                level = "";
            }

            if (TextUtils.isEmpty(guild) || guild.equalsIgnoreCase("null")) {
                guild = "";
            }

            if (TextUtils.isEmpty(extra) || extra.equalsIgnoreCase("null")) {
                extra = "";
            }

            if (TextUtils.isEmpty(serverID) || serverID.equalsIgnoreCase("null")) {
                serverID = "";
            }

            String accType = "";
            String token = "";
            String userId = "";
            // Each cached value is kept only when it is non-empty, so a missing account leaves
            // token, accType and userId empty in the URL.
            if (!TextUtils.isEmpty(FileUtils.getLastestSupport(context, "accType"))) {
                accType = FileUtils.getLastestSupport(context, "accType");
            }
            if (!TextUtils.isEmpty(FileUtils.getLastestSupport(context, "token"))) {
                token = FileUtils.getLastestSupport(context, "token");
            }
            if (!TextUtils.isEmpty(FileUtils.getLastestSupport(context, "userId"))) {
                userId = FileUtils.getLastestSupport(context, "userId");
            }

            // Whole seconds, truncated: 98765 ms divided by 1000 gives "98".
            String timeStamp = String.valueOf(System.currentTimeMillis() / 1000L);
            // The signature covers userId, accType and timeStamp in that order. The same timeStamp
            // string is sent as ts, so both must come from this one value.
            String sig = RequestSigner.sign(new String[]{userId, accType, timeStamp});

            // Only the five game-supplied fields go through Uri.encode; the cached values, package
            // name and device id are appended as they are.
            String customerUrlSupport = Constants.getURL(context) + "/?do=Cskh.show&token=" + token + "&accType=" + accType +
                    "&userId=" + userId +
                    "&os=android" +
                    "&packageName=" + context.getApplicationContext().getPackageName() +
                    "&deviceId=" + Utilities.getIID(context) +
                    "&rolename=" + Uri.encode(roleName) +
                    "&level=" + Uri.encode(level) +
                    "&guild=" + Uri.encode(guild) +
                    "&content=" + Uri.encode(extra) +
                    "&serverid=" + Uri.encode(serverID) +
                    "&sig=" + sig +
                    "&ts=" + timeStamp +
                    "&gameID=" + Constants.GAMEID(context);
            // isLogin false means that closing this dialog never calls the promotion listener's
            // onCancel.
            show(context, customerUrlSupport, false, ifWebviewListener);
        }
    }

    /**
     * A guarded wrapper that opens an already built URL through the base LoadWebView, with isLogin
     * false.
     */
    public static void LoadWebView(Context context, String mUrl, IFWebviewListener ifWebviewListener) {
        if (!isFirst) {
            isFirst = true;
            CustomerSupport support = new CustomerSupport();
            LoadWebView(context, mUrl, false, ifWebviewListener);
        }

    }
}
