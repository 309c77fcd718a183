/*
 * Builds a signed request URL for a server-side web view from the caller's character data and the
 * login values cached in the social-login preferences, then hands it to the base class to display.
 * Both entry points run only when the inherited isFirst flag is false, and they set it to true
 * before doing anything else. A second call made while the flag is still true does nothing at all.
 */
package com.android.m6.guestlogin.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.listener.IFWebviewListener;
import com.android.m6.guestlogin.model.RequestSigner;
import com.android.m6.guestlogin.utils.FileUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ShowWebView extends AbstractWebView {

	/**
	 * Shows the web view with specified parameters <br />
	 * 
	 * When this event is triggered, the window will be displayed<br>
	 * 
	 * @param context
	 *            Activity context
	 * @param roleName
	 *            Character name
	 * @param level
	 *            Character level
	 * @param guild
	 *            Guild name
	 * @param serverID
	 *            Server id
	 * @param roleID
	 *            Character id
	 * @param ifWebviewListener
	 *            Callback instance
	 * @return void
	 */

	public static void show(Activity context, String roleName, String level, String guild, String serverID, String roleID,
			IFWebviewListener ifWebviewListener) {
		if (!isFirst) {
			isFirst = true;

			new ShowWebView();

			// These values come from the social-login preference file. A missing key yields null,
			// and string concatenation below writes that null as the literal text null.
			String token = FileUtils.getLastestSupport(context, "token");
			String userId = FileUtils.getLastestSupport(context, "userId");
			String channel = FileUtils.getLastestSupport(context, "channel");

			/**
			 * signature input, each value followed by '#':
			 * 
			 * #gameid#rolename#level#guild#serverid#userid#channel#language#roleid#secretkey
			 * 
			 */
			String socialdata = "";
			// lang stays empty, so its slot in the signature input is empty. For example, channel
			// "fb" gives the pieces "fb#" and "#", which read "fb##" once joined.
			String lang = "";
			try {
				String strUrl = Constants.getURL(context) + "?do=WebView.show";
				// The pieces are passed to RequestSigner.sign in this exact order, with the secret
				// key last. Reordering them or changing a '#' separator changes the signed input.
				strUrl += "&sig=" + RequestSigner.sign(new String[] {
						"#" + Constants.GAMEID(context) + "#",
						roleName + "#", level + "#", guild + "#", serverID + "#", userId
								+ "#", channel + "#", lang + "#", roleID
								+"#", Constants.SECRETKEY_PAYMENT(context)
				});
				// token, channel and userId are appended exactly as stored. Only the device model
				// and the caller's character fields go through URLEncoder.
				strUrl += "&token=" + token;
				strUrl += "&accType=" + channel;
				strUrl += "&userId=" + userId;
				strUrl += "&os=" + "android";
				strUrl += "&packageName=" + context.getApplicationContext().getPackageName();
				// The URLEncoder calls are the only source of UnsupportedEncodingException here.
				// If one throws, socialdata stays empty and that empty string is what gets passed
				// to the base show.
				strUrl += "&deviceId=" + URLEncoder.encode(Build.MODEL, "UTF-8");
				strUrl += "&rolename=" + URLEncoder.encode(roleName, "UTF-8");
				strUrl += "&level=" + URLEncoder.encode(level, "UTF-8");
				strUrl += "&guild=" + URLEncoder.encode(guild, "UTF-8");
				strUrl += "&content";
				strUrl += "&serverid=" + URLEncoder.encode(serverID, "UTF-8");
				strUrl += "&roleID=" + URLEncoder.encode(roleID, "UTF-8");
				strUrl += "&gameID=" + Constants.GAMEID(context);
				socialdata = strUrl;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			AbstractWebView.show(context, socialdata, false, ifWebviewListener);
		}
	}
	/**
	 * Uses the same isFirst gate as show, but passes the caller's URL through unchanged, with no
	 * signing.
	 */
	public static void LoadWebView(Context context,String url, IFWebviewListener ifWebviewListener){
		if (!isFirst) {
			isFirst = true;
			new ShowWebView();
			AbstractWebView.LoadWebView(context,url, false, ifWebviewListener);
		}
	}
}
