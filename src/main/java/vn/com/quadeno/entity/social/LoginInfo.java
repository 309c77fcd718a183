/*
 * Holds the details of one social login as plain get and set pairs, each returning or replacing a
 * single string with no checks, so every field stays null until it is set. It extends SocialModel,
 * which declares no members, so it adds nothing beyond these seven strings.
 */
package vn.com.quadeno.entity.social;

public class LoginInfo extends SocialModel {

    private String loginType;
    private String oAuthCode;
    private String userID;
    private String accessToken;
    private String socialID;
    private String urlAvatar;
    private String socialDisplayName;

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    /**
     * The oAuthCode accessors keep the field's lowercase first letter after get and set.
     */
    public String getoAuthCode() {
        return oAuthCode;
    }

    public void setoAuthCode(String oAuthCode) {
        this.oAuthCode = oAuthCode;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getSocialID() {
        return socialID;
    }

    public void setSocialID(String socialID) {
        this.socialID = socialID;
    }

    public String getUrlAvatar() {
        return urlAvatar;
    }

    public void setUrlAvatar(String urlAvatar) {
        this.urlAvatar = urlAvatar;
    }

    public String getSocialDisplayName() {
        return socialDisplayName;
    }

    public void setSocialDisplayName(String socialDisplayName) {
        this.socialDisplayName = socialDisplayName;
    }
}
