/*
 * Robolectric tests for FakeMainActivity as a permission gate in front of the game, with each test
 * first calling Host.platformPermissions(). When every permission in Host.DANGEROUS is granted,
 * the gate starts AndroidPlugin and finishes. Otherwise it requests the missing permissions, and a
 * denial shows a dialog naming each denied permission, whose button opens the app's settings page
 * and then exits the process.
 */
package com.netease.ntunisdk.unisdk4UnityPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FakeMainActivityTest {
    @Test
    public void allGrantedStartsTheGameAndFinishes() {
        Application app = RuntimeEnvironment.getApplication();
        Host.platformPermissions();
        // Granting everything up front leaves the gate nothing to request.
        shadowOf(app).grantPermissions(Host.DANGEROUS);
        FakeMainActivity gate = Robolectric.buildActivity(FakeMainActivity.class).setup().get();
        Intent next = shadowOf(gate).getNextStartedActivity();
        assertEquals(AndroidPlugin.class.getName(), next.getComponent().getClassName());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void missingPermissionIsRequestedAndADenialShowsItsHint() {
        Host.platformPermissions();
        FakeMainActivity gate = Robolectric.buildActivity(FakeMainActivity.class).setup().get();
        // With nothing granted, the gate asks for seven permissions in one request.
        String[] asked = shadowOf(gate).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains("android.permission.CAMERA"));
        assertEquals(7, asked.length);

        // Only the camera is denied, so the dialog must name it and leave out granted ones such as
        // audio recording.
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            results[i] = asked[i].equals("android.permission.CAMERA") ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        gate.onRequestPermissionsResult(100, asked, results);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message.contains(gate.getString(com.netease.l10.R.string.PERMISSION_CAMERA)));
        assertTrue(!message.contains(gate.getString(com.netease.l10.R.string.PERMISSION_RECORD_AUDIO)));
        // The first started entry is the permission request, and the empty entry after it shows
        // the game was not started.
        shadowOf(gate).getNextStartedActivity(); // the permission request itself
        assertEquals(null, shadowOf(gate).getNextStartedActivity());

        // The button opens the app's settings page, then the gate exits the process.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
                // The button's handler calls System.exit, which would end the test JVM. This check
                // turns only that exit into a SecurityException, caught below, and lets every
                // other check pass.
                if (perm.getName().startsWith("exitVM")) {
                    throw new SecurityException("exit");
                }
            }
        });
        try {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        } catch (SecurityException expected) {
            // System.exit(0)
        } finally {
            // Removing it in finally lets later tests run without it, even if the click throws
            // something else.
            System.setSecurityManager(null);
        }
        // The settings intent was started before the exit.
        Intent settings = shadowOf(gate).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + gate.getPackageName(), settings.getDataString());
    }
}
