package vn.com.quadeno.entity.enums;

/**
 * Each constant carries a wire string. toString returns that string, so valueOf(toString()) throws
 * IllegalArgumentException.
 */
public enum EFriendsType {
    APP_USERS("user_used_app"),
    APP_NON_USERS("user_not_used_app"),
    ALL_FRIENDS("all_friends_social");

    private final String name;

    EFriendsType(String pName) {
        name = pName;
    }

    public boolean equalsName(String pOtherName) {
        // (otherName == null) check is not needed because name.equals(null) returns false
        return name.equals(pOtherName);
    }

    public String toString() {
        return name;
    }
}
