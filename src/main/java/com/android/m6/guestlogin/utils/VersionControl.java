/*
 * Runs one-off data migrations once per app version. START reads the last applied version from
 * FileUtils storage, calls by reflection each update method whose version is not older than that
 * one, and then records VERSION. s_version and s_function are parallel arrays. Update methods take
 * no arguments, so START stores the context in mContext before invoking them. update_1_0_0 moves
 * the newest login channel and per-account login data from an older SharedPreferences file into
 * FileUtils storage.
 */
package com.android.m6.guestlogin.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.m6.guestlogin.helper.Constants;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class VersionControl {

	private final static String LAST_VERSION = "mto_latest_version";
	/**
	 * Saved after each run. Because "1.0.1" sorts above "1.0.0", later runs skip update_1_0_0.
	 */
	public final static String VERSION = "1.0.1";

	private static Context mContext = null;

	// version list
	private final static String[] s_version = { "1.0.0" };

	// function list
	private final static String[] s_function = { "update_1_0_0" };

	public final static void START(Context context) {
		mContext = context;

		// get last version from local data
		String lastVersion = FileUtils.get(context, LAST_VERSION);
		// A missing or empty record becomes "0.0.0", so a first run applies every update.
		if (lastVersion == null || lastVersion.length() == 0)
			lastVersion = "0.0.0";

		// check s_version length and s_function length
		final int count = s_version.length;
		if (count != s_function.length)
			throw new RuntimeException("s_version and s_function are not same");

		// update function from last version
		for (int i = 0; i < count; ++i) {
			String v = s_version[i];
			// Compares the strings character by character. For example, "0.0.0" against "1.0.0" is
			// negative, so the update runs.
			if (lastVersion.compareTo(v) < 1) // run update when lastVersion <= v
			{
				String methodName = s_function[i];
				try {
					Class<?> c = VersionControl.class;
					Method method = c.getDeclaredMethod(methodName);
					method.invoke(null);
				} catch (Exception e) {
					// Any failure aborts START before the version is saved, so the same updates
					// run again on the next start.
					throw new RuntimeException(e.getMessage());
				}
			}
		}

		// update LAST_VERSION to local data
		FileUtils.set(context, VERSION, LAST_VERSION);
	}

	@SuppressWarnings("unused")
	private final static void update_1_0_0() {
		String []listType = { "GU_VN", "FB_VN", "ZL_VN", "ZM_VN", "GG_VN" }; // account type
		String FILE_STORAGE_OLD = ".315f915464392a8c35b8a59b84166667";
		SharedPreferences sp = mContext.getSharedPreferences(FILE_STORAGE_OLD, Context.MODE_PRIVATE);
		
		// copy NEWEST_LOGIN_CHANNEL from old storage if missing
		String newL = FileUtils.get(mContext, Constants.NEWEST_LOGIN_CHANNEL); 
		// Copies the old channel only when the new storage has none.
		if(newL == null){
			String oldL = sp.getString(Constants.NEWEST_LOGIN_CHANNEL, null);
			if(oldL != null){
				FileUtils.set(mContext, oldL, Constants.NEWEST_LOGIN_CHANNEL);
			}
		}
		
		for (int i = 0; i < listType.length; i++) {
			String type = listType[i];

			Boolean needUpdate = true;
			String newData  = FileUtils.get(mContext, type);
			// Stored data that is not JSON with a UserID key, including "1", is replaced.
			if(newData != null && !newData.equals("1")){
				// up-to-date data is a JSONObject with key "UserID"
				try {
					JSONObject localJson = new JSONObject(newData);
					needUpdate = !localJson.has("UserID");
				} catch (Exception ex) {
					
				}
			}
			
			if(needUpdate){
				String oldData = sp.getString(type, null);
				if(oldData != null){
					FileUtils.set(mContext, oldData, type);
				}else{
					// Without old data, the outdated new entry is deleted.
					FileUtils.remove(mContext, type);
				}
			}
		}

	}
}
