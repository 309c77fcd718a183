// Stand-in for the NetEase UniSDK channel facade (no channel SDK is present here): one instance
// that records the calls it gets, so that what the game's activity forwards can be seen.
package com.netease.ntunisdk.base;

import android.content.Intent;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * getInst lazily creates a shared instance whose handlers append a label per call to calls;
 * destroyInst drops it and clears initialized, so a new instance starts empty.
 */
public class SdkU3d implements GamerInterface {
    private static SdkU3d inst;
    public static boolean initialized;
    public final List<String> calls = new ArrayList<String>();

    public static GamerInterface getInst() throws IllegalAccessException, NoSuchFieldException, ClassNotFoundException {
        if (inst == null) {
            inst = new SdkU3d();
        }
        return inst;
    }

    public static void init() {
        initialized = true;
    }

    public static void destroyInst() {
        inst = null;
        initialized = false;
    }

    private void record(String call) {
        calls.add(call);
    }

    public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { record("permissions " + requestCode); }
    public void handleOnNewIntent(Intent intent) { record("newIntent"); }
    public void handleOnPause() { record("pause"); }
    public void handleOnResume() { record("resume"); }
    public void handleOnStart() { record("start"); }
    public void handleOnRestart() { record("restart"); }
    public void handleOnStop() { record("stop"); }
    public void handleOnBackPressed() { record("back"); }
    public void handleOnConfigurationChanged(Configuration newConfig) { record("configuration"); }
    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) { record("result " + requestCode + " " + resultCode); }
}
