/*
 * Gates the start of the Unity activity on runtime permissions. On Android 8.0 and later it checks
 * the dangerous permissions that PermissionUtils lists, requests them if any are missing, and
 * starts AndroidPlugin and finishes itself once all are granted. If some stay denied,
 * onRequestPermissionsResult maps them to readable hints and shows a dialog whose button opens the
 * app's settings page and exits the process. Older versions start AndroidPlugin at once.
 */
package com.netease.ntunisdk.unisdk4UnityPlugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.LinearLayout;

import com.netease.l10.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class FakeMainActivity extends Activity {
    public static final String TAG = "FakeMainActivity";

    private LinearLayout layout;

    /**
     * Maps permission names to localized hint strings; a denied permission with no entry is shown
     * by its raw name.
     */
    private HashMap<String, String> permissionsHint = new HashMap<String, String>();//用于权限提示

    // 权限申请通过后的回调
    public PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            // Passed to PermissionUtils.requestPermissions; a grant for REQUEST_CODE starts the
            // Unity activity, and other codes are ignored.
            switch (requestCode) {
                case PermissionUtils.REQUEST_CODE: {
                    StartMainActivity();
                }
                break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        // An empty vertical layout is the only content, since this activity only decides whether
        // to continue.
        setContentView(layout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //适配安卓8.0必须申请的权限
            if (permissionsHint.size() == 0) {
                // Filled only while the map is empty, so the hints are loaded once per instance.
                permissionsHint.put("android.permission.RECORD_AUDIO", getString(R.string.PERMISSION_RECORD_AUDIO));
                permissionsHint.put("android.permission.GET_ACCOUNTS", getString(R.string.PERMISSION_GET_ACCOUNTS));
                permissionsHint.put("android.permission.CAMERA", getString(R.string.PERMISSION_CAMERA));
                permissionsHint.put("android.permission.ACCESS_FINE_LOCATION", getString(R.string.PERMISSION_ACCESS_FINE_LOCATION));
                permissionsHint.put("android.permission.ACCESS_COARSE_LOCATION", getString(R.string.PERMISSION_ACCESS_COARSE_LOCATION));
                permissionsHint.put("android.permission.READ_EXTERNAL_STORAGE", getString(R.string.PERMISSION_READ_EXTERNAL_STORAGE));
                permissionsHint.put("android.permission.WRITE_EXTERNAL_STORAGE", getString(R.string.PERMISSION_WRITE_EXTERNAL_STORAGE));
            }

            ArrayList<String> noGrantedList = new ArrayList<String>();
            ArrayList<String> noGrantedShouldShowRationaleList = new ArrayList<String>();

            String[] requestPermissions = PermissionUtils.getDangerousPermissions(this);

            // If any dangerous permission is not granted, the whole list is requested with
            // mPermissionGrant as the callback; otherwise startup goes straight on.
            if (!PermissionUtils.checkPermissions(this, requestPermissions, noGrantedList, noGrantedShouldShowRationaleList)) {
                //有未申请的权限
                PermissionUtils.requestPermissions(this, requestPermissions, mPermissionGrant);
            } else {
                //无未申请的权限
                StartMainActivity();
            }
        } else {
            //低版本
            StartMainActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PermissionUtils.REQUEST_CODE) {
            //上述申请权限的回调
            //读取原有要申请的权限，从中筛选出未通过的权限
            ArrayList<String> noGranted = new ArrayList<String>();
            String[] requestPermissions;
            // Empty arrays mean the request was interrupted, so the state is checked again and
            // both not-granted lists count as denied.
            if (permissions.length == 0) {
                ArrayList<String> noGrantedList = new ArrayList<String>();
                ArrayList<String> noGrantedShouldShowRationaleList = new ArrayList<String>();
                requestPermissions = PermissionUtils.getDangerousPermissions(this);
                if (!PermissionUtils.checkPermissions(this, requestPermissions, noGrantedList, noGrantedShouldShowRationaleList)) {
                    noGranted.addAll(noGrantedList);
                    noGranted.addAll(noGrantedShouldShowRationaleList);
                }
            } else {
                // Otherwise each entry whose result is not PERMISSION_GRANTED is denied; for
                // example, CAMERA granted and RECORD_AUDIO denied leaves only RECORD_AUDIO.
                for (int i = 0; i < permissions.length; i++) {
                    Log.d(TAG, "permissions: [i]:" + i + ", permissions[i]" + permissions[i] + ",grantResults[i]:" + grantResults[i]);
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        noGranted.add(permissions[i]);
                    }
                }

            }

            if (noGranted.size() > 0) {
                //有未授权通过的权限，弹窗提示，最后退出，引导手动设置
                HashSet<String> set = new HashSet<String>();

                // The set drops duplicate texts, so two permissions with the same hint appear
                // once; its iteration order is not fixed.
                for (int i = 0; i < noGranted.size(); i++) {
                    String key = noGranted.get(i);
                    if (permissionsHint.containsKey(key)) {
                        set.add(permissionsHint.get(key));
                    } else {
                        set.add(key);
                    }
                }

                StringBuilder sb = new StringBuilder();
                sb.append(getString(R.string.PERMISSIONS_NEEDED_CONFIRM_TEXT));
                sb.append("\n");
                for (String val : set) {
                    sb.append(val);
                    sb.append("\n");
                }

                // This dialog ends the path: the main activity is not started while any permission
                // is denied.
                ShowHint(this, getString(R.string.PERMISSIONS_NEEDED_CONFIRM_TITLE), sb.toString());
            } else {
                StartMainActivity();
            }
        }
    }

    /**
     * finish() after starting AndroidPlugin removes this activity from the back stack, so pressing
     * back does not return here.
     */
    private void StartMainActivity() {

        // 启动unity
        Intent intent = new Intent(this, AndroidPlugin.class);
        startActivity(intent);

        finish();
    }

    private void ShowHint(Activity activity, String title, String text) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(getString(R.string.PERMISSIONS_NEEDED_CONFIRM_BUTTON), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The settings page opens only on Gingerbread and later; in either case
                        // the activity finishes and the process exits, so the user must relaunch
                        // after granting.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                            //跳转到应用详情页
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                            intent.setData(uri);
                            activity.startActivity(intent);
                        }

                        // 关闭页面
                        finish();
                        System.exit(0);
                    }
                }).create().show();
    }

}
