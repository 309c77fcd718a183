package vn.com.quadeno.entity.enums;

/**
 * equalsName compares the wire string exactly and case-sensitively, not the constant name.
 */
public enum EHandleType {

    UI("handle_social_feature_with_ui"),
    API("handle_social_feature_with_api");

    private final String name;

    EHandleType(String pName) {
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
