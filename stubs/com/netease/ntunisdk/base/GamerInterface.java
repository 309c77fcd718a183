// Stand-in for the NetEase UniSDK channel facade's interface: the handlers AndroidPlugin calls.
package com.netease.ntunisdk.base;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * Activity lifecycle, permission and result callbacks that an implementation receives.
 */
public interface GamerInterface {
    void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    void handleOnNewIntent(Intent intent);
    void handleOnPause();
    void handleOnResume();
    void handleOnStart();
    void handleOnRestart();
    void handleOnStop();
    void handleOnBackPressed();
    void handleOnConfigurationChanged(Configuration newConfig);
    void handleOnActivityResult(int requestCode, int resultCode, Intent data);
}
