package vn.com.quadeno.entity.enums;

/**
 * toString yields the wire string, such as image_from_local_storage, never the constant name
 * LOCAL_STORAGE.
 */
public enum EImageType {
    SCREENSHOT_CAPTURE("image_from_capture_screen"),
    LOCAL_STORAGE("image_from_local_storage");

    private final String name;

    EImageType(String pName) {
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
