/*
 * Four no-argument callbacks marking the start and the end of collapsing and of expanding.
 */
package com.android.m6.guestlogin.listener;

public interface ExpandableSelectorListener {
    void onCollapse();

    void onCollapsed();

    void onExpand();

    void onExpanded();
}
