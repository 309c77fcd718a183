// Stand-in for the Zalo SDK's choice of sign-in route.
package com.zing.zalo.zalosdk.oauth;

public enum LoginVia {
    APP_OR_WEB
}
