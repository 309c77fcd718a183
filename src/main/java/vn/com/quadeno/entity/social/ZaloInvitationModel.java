/*
 * Invitation data as public fields: a mutable recipient buffer and message text.
 */
package vn.com.quadeno.entity.social;

public class ZaloInvitationModel extends SocialModel {
    public StringBuffer to;
    public String messageContext;
}
