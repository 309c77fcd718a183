// Stand-in for the UniWebView Unity plugin's Android part: records the lifecycle calls it gets.
package com.onevcat.uniwebview;

import android.content.Intent;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * Lifecycle calls only append a label to calls; only requestCode is kept.
 */
public class UniWebViewPlugin {
    private static final UniWebViewPlugin instance = new UniWebViewPlugin();
    public final List<String> calls = new ArrayList<String>();

    public static UniWebViewPlugin Instance() {
        return instance;
    }

    public void onPause() { calls.add("pause"); }
    public void onResume() { calls.add("resume"); }
    public void onConfigurationChanged(Configuration newConfig) { calls.add("configuration"); }
    public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("result " + requestCode); }
}
