/*
 * Loads the native library when the class is first used, then forwards a string array or a single
 * string to native routines that return strings.
 */
package com.android.m6.guestlogin.model;

public class AI {

    static {
        System.loadLibrary("352");
    }

    /*
     * Delegates to the native implementation
     */
    public static String jdwp(String []array) {
        return yml(array);
    }

    public static native String prt(String array);

    /*
     * Native Method
     */
    private static native String yml(String[] array);

}
