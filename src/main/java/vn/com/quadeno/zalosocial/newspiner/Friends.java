package vn.com.quadeno.zalosocial.newspiner;

/**
 * One Zalo friend as the friend pickers list it: the Zalo id and the display name.
 */
public class Friends {
    private final String id;
    private final String name;

    public Friends(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    /** The name, as a list shows it. */
    @Override
    public String toString() {
        return name;
    }
}
