package com.netease.tools;

import android.util.Log;

/**
 * Shared helpers of the Unity plugin. The ordinals of ENUM_RESULT are the activity request codes of
 * the photo pick (eResult_Picture) and the crop (eResult_Success); the names are the results sent to
 * Unity.
 */
public class CommonUtil {
    public static final String TAG = "CommonUtil";

    public enum ENUM_RESULT {
        eResult_Success,
        eResult_Failed,
        eResult_Picture
    }

    public static void Log(String msg) {
        Log.d(TAG, msg);
    }
}
