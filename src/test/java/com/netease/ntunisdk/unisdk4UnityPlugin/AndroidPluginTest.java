/*
 * Robolectric tests that AndroidPlugin passes its lifecycle callbacks and results on to the SDK
 * object from SdkU3d.getInst() and to the UniWebViewPlugin instance, both of which record each
 * call they receive as a string. The second test checks that init runs SDK init once
 * UnityPlayer.currentActivity is the plugin.
 */
package com.netease.ntunisdk.unisdk4UnityPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;

import com.netease.ntunisdk.base.SdkU3d;
import com.onevcat.uniwebview.UniWebViewPlugin;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AndroidPluginTest {
    @Test
    public void lifecycleAndResultsReachTheSdkAndWebView() throws Exception {
        ActivityController<AndroidPlugin> controller = Robolectric.buildActivity(AndroidPlugin.class).setup();
        AndroidPlugin plugin = controller.get();
        SdkU3d sdk = (SdkU3d) SdkU3d.getInst();
        // Clears the web view's calls from setup, so only the calls below are compared, in order.
        UniWebViewPlugin.Instance().calls.clear();
        controller.pause().resume().newIntent(new Intent());
        plugin.onConfigurationChanged(new Configuration());
        plugin.onActivityResult(5, 0, null);
        plugin.onRequestPermissionsResult(7, new String[0], new int[0]);
        assertTrue(sdk.calls.containsAll(java.util.Arrays.asList("start", "resume", "pause", "newIntent", "configuration", "permissions 7")));
        // The web view gets no newIntent call and no permissions call.
        assertEquals(java.util.Arrays.asList("pause", "resume", "configuration", "result 5"), UniWebViewPlugin.Instance().calls);
        // The permissions call came last, so the result call is second from the end.
        assertTrue(sdk.calls.get(sdk.calls.size() - 2).startsWith("result 5"));
    }

    @Test
    public void initRunsSdkInitOnTheUnityActivity() {
        AndroidPlugin plugin = Robolectric.buildActivity(AndroidPlugin.class).setup().get();
        assertEquals(plugin, UnityPlayer.currentActivity);
        // Resetting the flag shows that init itself sets it.
        SdkU3d.initialized = false;
        AndroidPlugin.init();
        assertTrue(SdkU3d.initialized);
    }
}
