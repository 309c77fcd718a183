// Stand-in for the Zalo SDK's exception for a call made before the SDK was set up.
package com.zing.zalo.zalosdk.core.exception;

public class InitializedException extends Exception {
    public InitializedException(String message) {
        super(message);
    }
}
