package com.netease.ntunisdk.unisdk4UnityPlugin;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission helpers of the launch gate.
 */
public class PermissionUtils {
    public static final int REQUEST_CODE = 100;

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    /** The dangerous permissions that the app's manifest declares. */
    public static String[] getDangerousPermissions(Activity activity) {
        List<String> dangerous = new ArrayList<String>();
        PackageManager pm = activity.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String name : info.requestedPermissions) {
                    try {
                        PermissionInfo permission = pm.getPermissionInfo(name, 0);
                        if ((permission.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
                            dangerous.add(name);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // not a permission the system knows
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // own package is always known
        }
        return dangerous.toArray(new String[0]);
    }

    /**
     * True when every permission is granted; otherwise the missing ones go into noGranted, or into
     * noGrantedShouldShowRationale when the user has already refused them once.
     */
    public static boolean checkPermissions(Activity activity, String[] permissions, ArrayList<String> noGranted,
                                           ArrayList<String> noGrantedShouldShowRationale) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    noGrantedShouldShowRationale.add(permission);
                } else {
                    noGranted.add(permission);
                }
            }
        }
        return noGranted.isEmpty() && noGrantedShouldShowRationale.isEmpty();
    }

    /** Asks for the permissions with request code 100; when all are granted already, grant is told at once. */
    public static void requestPermissions(Activity activity, String[] permissions, PermissionGrant grant) {
        ArrayList<String> noGranted = new ArrayList<String>();
        if (checkPermissions(activity, permissions, noGranted, noGranted)) {
            grant.onPermissionGranted(REQUEST_CODE);
            return;
        }
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }
}
