/*
 * Checks the order in which MyZMPUniqueID.getIID picks its value: empty at first, then the
 * advertising id once the lookup started by that first call completes, and a stored FCM_ID in the
 * "zmpsdk" preferences as soon as one exists.
 */
package vn.zg.py.zmpsdk.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyZMPUniqueIDTest {
    @Test
    public void getIIDGivesTheStoredFcmIdElseTheAdvertisingIdElseEmpty() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Nothing known yet: empty, and the advertising id lookup starts.
        assertEquals("", MyZMPUniqueID.getIID(app));
        Host.until(() -> !MyZMPUniqueID.getIID(app).isEmpty());
        assertEquals(ZMPAdvertisingIdClient.getAdvertisingIdInfo(app).getId(), MyZMPUniqueID.getIID(app));
        // commit writes synchronously, so the very next getIID call already sees the FCM id.
        app.getSharedPreferences("zmpsdk", 0).edit().putString("FCM_ID", "fcm-token").commit();
        assertEquals("fcm-token", MyZMPUniqueID.getIID(app));
    }
}
