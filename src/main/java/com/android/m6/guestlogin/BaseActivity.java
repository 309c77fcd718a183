/*
 * Static helpers that ask for Android runtime permissions and report the outcome to one listener.
 * An ExecuteRequestRuntime call stores the caller's listener and the still-missing permissions in
 * static fields. It then either reports completion at once or asks the system, optionally after an
 * explanation dialog. The system's answer is routed through handleRuntimePermissionResult, which
 * reports success or cancel, or shows a PermissionDialog whose retry either re-requests the stored
 * list or opens the app settings page. Because the listener, list and popup handlers are static,
 * only the latest request is tracked, and a request must come before its result is handled.
 */
package com.android.m6.guestlogin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.ExplanationPermissionDialog;
import com.android.m6.guestlogin.helper.PermissionDialog;
import com.android.m6.guestlogin.listener.IRequestPermisionListener;
import com.android.m6.guestlogin.listener.M6_ExplainationPermissionListener;
import com.android.m6.guestlogin.listener.M6_PermissionPopupListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseActivity extends FragmentActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Set each time a permission popup is prepared. The retry and cancel handlers reach the
     * activity and list through this static field, so only the most recent popup is served. Each
     * handler clears its field once its popup is done, so the finished activity is let go.
     */
    public static M6_PermissionPopupListener permissionlistener = null;
    /**
     * Set when the explanation dialog is prepared; its onComplete sends the stored list to the
     * system and its onCancel reports a cancel, and each clears this field first.
     */
    public static M6_ExplainationPermissionListener explainationlistener = null;

    /**
     * The listener of the latest ExecuteRequestRuntime call, shared by both overloads and by every
     * popup handler; a later call replaces it.
     */
    private static IRequestPermisionListener _listener = null;
    /**
     * Rebuilt by each ExecuteRequestRuntime call and read later by the explanation and retry
     * handlers, so the retry asks again for the whole list that was missing, not just the denied
     * entries.
     */
    static List<String> permissionsList = null;
    private static String MANIFEST_PERMISSION_GETACCOUNTS = Manifest.permission.GET_ACCOUNTS;
    private static String MANIFEST_PERMISSION_WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static String MANIFEST_PERMISSION_READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    /**
     * Request code for the batch of account, storage and in-game permissions; its results are
     * treated as cancellable.
     */
    public static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 9;
    /**
     * Request code for the storage-only overload, which passes its type straight through as the
     * request code.
     */
    public static final int REQUEST_READ_WRITE_STORGAGE = 16;
    /**
     * Request code used when the app settings page is opened after "never ask again".
     */
    private static final int REQUEST_PERMISSION_SETTING = 153;

    /**
     * Only codes 9 and 16 are handled; any other request code, including 153 from the settings
     * page, gets no reaction here.
     */
    public static void handleRuntimePermissionResult(Activity activity, int requestCode,
                                                     String permissions[], int[] grantResults) {
        // Switch requestCode to process the behavior corresponding to each function.
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                requestCodeAskPermission(activity, requestCode, permissions, grantResults, true);
                break;
            }
            case REQUEST_READ_WRITE_STORGAGE: {
                requestCodeAskPermission(activity, requestCode, permissions, grantResults, false);
                break;
            }


        }
    }

    private static void requestCodeAskPermission(final Activity activity, int requestCode,
                                                 String permissions[], int[] grantResults, boolean isCancel) {
        // The two flags pick the popup afterwards; both stay false when the request was
        // interrupted or everything was granted.
        boolean nerveraskagain = false;
        boolean permissiondenied = false;
        // This passes when every returned permission is granted. An empty result means the
        // request was interrupted, and it is reported as a cancel.
        if (permissions.length == 0) {
            _listener.onCancel();
        } else if (checkGrantResults(permissions, grantResults) == 1) {

            _listener.onCompleted(true);

        } else {
            // grantResults is read by the same index, so it is expected to be at least as long as
            // permissions.
            int len = permissions.length;
            for (int i = 0; i < len; i++) {
                String permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // user rejected the permission
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                    // After a denial, a false rationale answer means the system will no longer
                    // show the prompt for that permission.
                    if (!showRationale) {
                        // user also CHECKED "never ask again"
                        nerveraskagain = true;
                    } else {
                        permissiondenied = true;
                    }
                }

            }
        }

        // When some denials allow a rationale and others are final, this branch wins, so the retry
        // popup is shown instead of the settings route.
        if (permissiondenied == true) {
            final PermissionDialog dialog = new PermissionDialog(activity);
            dialog.show();
            permissionlistener = new M6_PermissionPopupListener() {
                @Override
                public void onRetry() {
                    // With an empty stored list, retry does nothing and the popup stays open.
                    if (permissionsList.size() > 0) {
                        permissionlistener = null;
                        dialog.dismiss();
                        ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                        Log.d(Constants.VNG_LOGTAG, "requestPermissions");
                    }
                }

                @Override
                public void onCancel() {
                    permissionlistener = null;
                    dialog.dismiss();
                    _listener.onCancel();
                }
            };

        } else if (nerveraskagain == true) {

            // Here the listener is set before the dialog is shown, while the branch above shows
            // the dialog first.
            permissionlistener = new M6_PermissionPopupListener() {
                @Override
                public void onRetry() {
                    permissionlistener = null;
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    intent.setData(uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    // The settings page is opened and the activity finishes, so the stored
                    // listener hears nothing on this path.
                    activity.startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                    activity.finish();
                }

                @Override
                public void onCancel() {
                    permissionlistener = null;
                    _listener.onCancel();
                }
            };
            final PermissionDialog dialog = new PermissionDialog(activity);
            dialog.show();
        }
    }

    /**
     * Returns 1 when every returned permission is granted, else -1. For example, GET_ACCOUNTS
     * granted and WRITE_EXTERNAL_STORAGE denied gives a map whose second lookup is denied, so the
     * result is -1.
     */
    private static int checkGrantResults(String permissions[], int[] grantResults) {

        Map<String, Integer> perms = new HashMap<String, Integer>();
        perms.put(MANIFEST_PERMISSION_GETACCOUNTS, PackageManager.PERMISSION_GRANTED);
        perms.put(MANIFEST_PERMISSION_WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        // Fill with results
        for (int i = 0; i < permissions.length; i++) {
            // Returned results overwrite the preset entries, so only the system's answers decide
            // the outcome for the permissions that were asked.
            perms.put(permissions[i], grantResults[i]);
        }
        if (checkPermission(perms, permissions)) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * The three base permissions are always checked, followed by any in-game ones; a repeated name
     * is checked and requested twice.
     */
    protected static void ExecuteRequestRuntime(final Activity activity, boolean showExplanationPermission, ArrayList<String> permission_in_game, IRequestPermisionListener listener) {
        _listener = listener;
        ArrayList<String> permissionNeed = new ArrayList<String>();
        permissionNeed.add(MANIFEST_PERMISSION_GETACCOUNTS);
        permissionNeed.add(MANIFEST_PERMISSION_WRITE_EXTERNAL_STORAGE);
        permissionNeed.add(MANIFEST_PERMISSION_READ_EXTERNAL_STORAGE);
        if (permission_in_game != null && permission_in_game.size() > 0) {
            permissionNeed.addAll(permission_in_game);
        }
        permissionsList = new ArrayList<String>();


        // Only permissions not yet granted go into the static list, so an already granted set
        // finishes through onCompleted without any prompt.
        for (int i = 0; i < permissionNeed.size(); i++) {
            // collect the permissions not granted yet
            int hasPermission = ContextCompat.checkSelfPermission(activity, permissionNeed.get(i));
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permissionNeed.get(i));
            }
        }

        if (permissionsList.size() > 0) {
            if (showExplanationPermission) {
                if (permissionsList.size() > 0) {
                    Log.d(Constants.VNG_LOGTAG, "turn on Explanation Permission Dialog");
                    // From Android N on, the dialog is posted to this thread's Handler with no
                    // delay, so it is shown on a later pass of the looper instead of during this
                    // call; creating the Handler throws on a thread without a Looper, and that is
                    // caught and logged.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            Handler handler = new Handler();
                            Runnable mRunnable = new Runnable() {
                                @Override
                                public void run() {

                                    final ExplanationPermissionDialog explanationPermissionDialog = new ExplanationPermissionDialog(activity);
                                    explanationPermissionDialog.show();
                                    explainationlistener = new M6_ExplainationPermissionListener() {
                                        @Override
                                        public void onComplete() {
                                            explainationlistener = null;
                                            // Sends the list as it stands when the user confirms,
                                            // under code 9, so the answer is handled by the
                                            // cancellable branch.
                                            ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                                        }

                                        @Override
                                        public void onCancel() {
                                            explainationlistener = null;
                                            _listener.onCancel();
                                        }
                                    };
                                }
                            };
                            handler.postDelayed(mRunnable, 0);
                        } catch (Exception ex) {
                            Log.d(Constants.VNG_LOG, "Error occurs after click on [OK] button: " + ex.getMessage());
                        }
                    } else {
                        final ExplanationPermissionDialog explanationPermissionDialog = new ExplanationPermissionDialog(activity);
                        explanationPermissionDialog.show();
                        explainationlistener = new M6_ExplainationPermissionListener() {
                            @Override
                            public void onComplete() {
                                explainationlistener = null;
                                ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                            }

                            @Override
                            public void onCancel() {
                                explainationlistener = null;
                                _listener.onCancel();
                            }
                        };
                    }


                } else
                    ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                Log.d(Constants.VNG_LOGTAG, "requestPermissions");
            } else {
                Log.d(Constants.VNG_LOGTAG, "turn off Explanation Permission Dialog");
                ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            }
        } else {
            // Nothing was missing, so success is reported at once and no request code is used.
            listener.onCompleted(true);
        }

    }


    /**
     * Only type 16 adds permissions; any other type leaves the list empty and reports success at
     * once.
     */
    public static void ExecuteRequestRuntime(final Activity activity, int type, IRequestPermisionListener listener) {
        _listener = listener;

        List<String> permissionsNeeded = new ArrayList<String>();
        permissionsList = new ArrayList<String>();

        if (type == REQUEST_READ_WRITE_STORGAGE) {
            if (!addPermission(activity, permissionsList, MANIFEST_PERMISSION_WRITE_EXTERNAL_STORAGE))
                permissionsNeeded.add("Write storage");
            if (!addPermission(activity, permissionsList, MANIFEST_PERMISSION_READ_EXTERNAL_STORAGE))
                permissionsNeeded.add("Read storage");
        }


        if (permissionsList.size() > 0) {
            // The type doubles as the request code, so a type-16 answer reaches the non-cancel
            // branch of the result handler.
            ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]), type);
            Log.d(Constants.VNG_LOGTAG, "requestPermissions");
        } else {
            listener.onCompleted(true);
        }
    }

    /**
     * Returns true on an empty array, since the flag starts true, and stops at the first
     * permission not granted.
     */
    private static boolean checkPermission(Map<String, Integer> perms, String permissions[]) {
        boolean ret = true;

        for (int i = 0; i < permissions.length; i++) {
            if (perms.get(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                ret = false;
                break;
            } else {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Adds the permission to the list when it is missing. Returns false only when it was missing
     * and, from Android M on, the system says no rationale is to be shown; it returns true
     * otherwise.
     */
    private static boolean addPermission(Activity mactivity, List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(mactivity, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                if (!mactivity.shouldShowRequestPermissionRationale(permission)) {
                    return false;
                }
        }
        return true;
    }

}
