package com.android.m6.guestlogin.listener;

/**
 * Click on a login-screen button, by its id.
 */
public interface ILoginListener {
    void onClick(int id);
}
