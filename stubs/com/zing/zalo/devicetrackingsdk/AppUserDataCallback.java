// Stand-in for the Zalo SDK's answer to submitAppUserData (sign-in service, not rebuilt).
package com.zing.zalo.devicetrackingsdk;

public interface AppUserDataCallback {
    void onResult(int returnCode, String returnMessage);
}
