/*
 * Item click callback passing the position, the clicked view and its original frame layout
 * parameters.
 */
package com.android.m6.guestlogin.listener;

import android.view.View;
import android.widget.FrameLayout;

public interface OnExpandableItemClickListener {
    void onExpandableItemClickListener(int position, final View v, final FrameLayout.LayoutParams origParams);
}
