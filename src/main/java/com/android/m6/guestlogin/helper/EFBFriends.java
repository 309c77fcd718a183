/*
 * Two friend categories, named like Constants.APP_USERS and APP_NON_USERS.
 */
package com.android.m6.guestlogin.helper;

public enum EFBFriends {
    APP_NON_USERS,
    APP_USERS
}
