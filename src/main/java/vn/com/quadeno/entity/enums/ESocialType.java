package vn.com.quadeno.entity.enums;

/**
 * Match incoming strings with equalsName. toString returns the wire string, not ZALO or LINE.
 */
public enum ESocialType {
    ZALO("zalo_social"),
    LINE("line_social");

    private final String name;

    ESocialType(String pName) {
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
