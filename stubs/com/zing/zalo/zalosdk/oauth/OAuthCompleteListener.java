// Stand-in for the Zalo SDK's sign-in callback.
package com.zing.zalo.zalosdk.oauth;

public abstract class OAuthCompleteListener {
    public void onGetOAuthComplete(long uId, String oauthCode, String channel) {
    }

    public void onAuthenError(int errorCode, String message) {
    }
}
