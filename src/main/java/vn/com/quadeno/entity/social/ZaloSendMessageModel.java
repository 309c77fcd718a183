/*
 * Message data as public fields: image and share links, text and a recipient buffer.
 */
package vn.com.quadeno.entity.social;

public class ZaloSendMessageModel extends SocialModel {
    public String urlImage;
    public String urlShare;
    public String title;
    public String description;
    public String messageContext;
    public StringBuffer to;
}
