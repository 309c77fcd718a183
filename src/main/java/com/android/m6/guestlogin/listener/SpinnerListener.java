/*
 * Callback delivering the list of selected Friends items.
 */
package com.android.m6.guestlogin.listener;

import java.util.List;

import vn.com.quadeno.zalosocial.newspiner.Friends;

public interface SpinnerListener {
    void onItemsSelected(List<Friends> selected);
}
