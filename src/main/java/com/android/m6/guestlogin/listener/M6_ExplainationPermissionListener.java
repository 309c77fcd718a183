/*
 * Two callbacks that end a permission explanation, either completed or cancelled.
 */
package com.android.m6.guestlogin.listener;

public interface M6_ExplainationPermissionListener {
  void onComplete();
  void onCancel();

}
