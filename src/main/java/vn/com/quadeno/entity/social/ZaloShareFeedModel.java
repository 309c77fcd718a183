/*
 * Feed post data as public fields: image and share links, title, description and text.
 */
package vn.com.quadeno.entity.social;

public class ZaloShareFeedModel extends SocialModel{
    public String urlImage;
    public String urlShare;
    public String title;
    public String description;
    public String messageContext;
}
