/*
 * Abstract base that implements IAlgorithmSocial and adds no members.
 */
package vn.com.quadeno.corebusinesslogic.social;

import com.android.m6.guestlogin.listener.IAlgorithmSocial;

public abstract class AbstractSocial implements IAlgorithmSocial{}
