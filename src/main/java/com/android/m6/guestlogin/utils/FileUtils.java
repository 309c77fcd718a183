package com.android.m6.guestlogin.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.m6.guestlogin.helper.Constants;

/**
 * Wrappers over SharedPreferences in private mode. Most methods swallow exceptions and report
 * failure as a false or null return.
 */
public class FileUtils {
	private static final String DATA = ".3382743";
	public static final String FILE_STORAGE = ".338273";
	private static final String EVENT_BUTTON = "eventbutton";
	private static final String ZALO_LOGIN_SOCIAL = ".5a616c6f4c6f67696e536f6369616c";
	public final static String SOCIALID = "socialID";

	/**
	 * set, storeSes and writeFile all write to the same FILE_STORAGE file and share its keys. get
	 * and getSes read the same entries.
	 */
	public static boolean set(Context aContext, String aValue, String aKey) {
		boolean res = false;
		try {

			SharedPreferences settings = aContext.getSharedPreferences(
					FILE_STORAGE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(aKey, aValue);
			// The boolean from commit is ignored. res becomes true whenever no exception is
			// thrown.
			editor.commit();
			res = true;
		} catch (Exception e) {

		}
		return res;

	}

	public static String get(Context aContext, String aKey) {
		String res = null;
		try {
			SharedPreferences settings = aContext.getSharedPreferences(
					FILE_STORAGE, Context.MODE_PRIVATE);
			res = settings.getString(aKey, null);
		} catch (Exception e) {

		}

		return res;
	}
	/**
	 * Clears only these three keys from the ZALO_LOGIN_SOCIAL file. storeLastestSocial writes to
	 * the file named by Constants.SOCIAL_LOGIN instead.
	 */
	public static void clearcacheSocial(Context aContext){
		try {

			SharedPreferences settings = aContext.getSharedPreferences(
					ZALO_LOGIN_SOCIAL, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.remove("oauthcode");
			editor.remove("userId");
			editor.remove("channel");
			editor.commit();
	
		} catch (Exception e) {
	
		}
	}
	/**
	 * Unlike get, this lets exceptions escape. A key whose stored value is null counts as absent.
	 */
	public static boolean checkKeyExist(Context aContext, String aKey) {
		boolean res = false;
		SharedPreferences settings = aContext.getSharedPreferences(
				FILE_STORAGE, Context.MODE_PRIVATE);
		String value = settings.getString(aKey, null);
		if (value != null) {
			res = true;
		}
		return res;

	}
	/**
	 * Same check, but against the file named by Constants.SOCIAL_LOGIN.
	 */
	public static boolean checkKeyExistLogin(Context aContext, String aKey) {
		boolean res = false;
		SharedPreferences settings = aContext.getSharedPreferences(
				Constants.SOCIAL_LOGIN(aContext), Context.MODE_PRIVATE);
		String value = settings.getString(aKey, null);
		if (value != null) {
			res = true;
		}
		return res;

	}
	/**
	 * Store current login session
	 * 
	 * Store current login session
	 * 
	 * @param aContext
	 *            Activity context
	 * @param aValue
	 *            Value
	 * @param aKey
	 *            Key
	 * @return boolean to indicate status
	 */
	public static boolean storeSes(Context aContext, String aValue, String aKey) {
		boolean res = false;
		try {

			SharedPreferences settings = aContext.getSharedPreferences(
					FILE_STORAGE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(aKey, aValue);
			editor.commit();
			res = true;
		} catch (Exception e) {

		}
		return res;

	}

	public static String getSes(Context aContext, String aKey) {
		String res = null;
		try {
			SharedPreferences settings = aContext.getSharedPreferences(
					FILE_STORAGE, Context.MODE_PRIVATE);
			res = settings.getString(aKey, null);
		} catch (Exception e) {

		}

		return res;
	}
	/**
	 * Reads the file that storeLastestSocial writes. Returns null when the key is missing or on
	 * any error.
	 */
	public static String getLastestSupport(Context aContext, String aKey) {
		String res = null;
		try {
			SharedPreferences settings = aContext.getSharedPreferences(
					Constants.SOCIAL_LOGIN(aContext), Context.MODE_PRIVATE);
			res = settings.getString(aKey, null);
		} catch (Exception e) {

		}

		return res;
	}
	/**
	 * All four keys go in one commit, so readers see the whole set or none of it. A null argument
	 * removes that key.
	 */
	public static boolean storeLastestSocial(Context aContext,String accType ,String token, String userId, String channel) {
		boolean res = false;
		try {

			SharedPreferences settings = aContext.getSharedPreferences(
					Constants.SOCIAL_LOGIN(aContext), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("accType", accType);
			editor.putString("token", token);
			editor.putString("userId", userId);
			editor.putString("channel", channel);
			editor.commit();
			res = true;
		} catch (Exception e) {

		}
		return res;

	}

	/**
	 * Get the cached event button info
	 * 
	 * @param aContext
	 *            Activity context
	 * @param aKey
	 *            Key
	 * @return the stored value, or null
	 */
	public static String getEventButtonInfo(Context aContext, String aKey) {
		String res = null;
		try {
			SharedPreferences settings = aContext.getSharedPreferences(
					EVENT_BUTTON, Context.MODE_PRIVATE);
			res = settings.getString(aKey, null);
		} catch (Exception e) {

		}

		return res;
	}


	/**
	 * Store the cached event button info
	 * 
	 * @param aContext
	 *            Activity context
	 * @param aValue
	 *            Value
	 * @param aKey
	 *            Key
	 * @return boolean to indicate status
	 */
	public static boolean setEventButtonInfo(Context aContext, String aValue,
			String aKey) {
		boolean res = false;
		try {

			SharedPreferences settings = aContext.getSharedPreferences(
					EVENT_BUTTON, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(aKey, aValue);
			editor.commit();
			res = true;
		} catch (Exception e) {

		}

		return res;
	}

	/**
	 * Write the data entry into the private preferences of the current
	 * application.
	 * 
	 * @param aContext
	 *            Activity context
	 * @param aText
	 *            Data of the content
	 * @return boolean to indicate status
	 */
	public static boolean writeFile(Context aContext, String aText) {
		boolean res = false;
		try {
			SharedPreferences settings = aContext.getSharedPreferences(
					FILE_STORAGE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// DATA is one fixed key, so each write replaces the previous content.
			editor.putString(DATA, aText);
			editor.commit();
			res = true;
		} catch (Exception e) {

		}

		return res;
	}

	/**
	 * Read the data entry from the private preferences of the current
	 * application.
	 * 
	 * @param aContext
	 *            Activity context
	 * @return the stored data, or null
	 */
	public static String readFile(Context aContext) {
		String res = null;
		// Unlike the other readers, readFile does not catch exceptions.
		SharedPreferences settings = aContext.getSharedPreferences(FILE_STORAGE,
				Context.MODE_PRIVATE);
		res = settings.getString(DATA, null);

		return res;
	}

	/**
	 * Remove the key from the local preferences of the current
	 * application
	 * 
	 * @param aContext
	 *            Activity context
	 * @param aKey
	 *            The key
	 * @return void
	 */

	public static void remove(Context aContext, String aKey) {
		try {
			// default storage
			SharedPreferences settings = aContext.getSharedPreferences(
					FILE_STORAGE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// Only FILE_STORAGE is touched. Event-button and social-login entries stay.
			editor.remove(aKey);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
