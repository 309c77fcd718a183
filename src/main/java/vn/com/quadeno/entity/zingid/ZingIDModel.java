/*
 * Pairs a user name and a password as two public, unchecked strings.
 */
package vn.com.quadeno.entity.zingid;

public class ZingIDModel {
    public String userName;
    public String passWord;
}
