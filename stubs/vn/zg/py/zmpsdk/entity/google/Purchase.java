// Stand-in for the ZMP payment SDK's store purchase (billing, not rebuilt): carries the developer
// payload that the order was bought with.
package vn.zg.py.zmpsdk.entity.google;

public class Purchase {
    private final String developerPayload;

    public Purchase(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
