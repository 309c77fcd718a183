package com.netease.ntunisdk.unisdk4UnityPlugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The optional Facebook plugin that AndroidPlugin loads by reflection.
 */
public interface IFacebookPlugin {
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void shareToFacebook(String json);
}
