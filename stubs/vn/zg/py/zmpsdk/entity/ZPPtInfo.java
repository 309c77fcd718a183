// Stand-in for the ZMP payment SDK's order: the fields the project fills and signs.
package vn.zg.py.zmpsdk.entity;

import java.util.List;

public class ZPPtInfo {
    public long appID;
    public String appTransID;
    public String appUser;
    public long appTime;
    public long amount;
    public String accountID;
    public String description;
    public String embedData;
    public String skuID;
    public String displayName;
    public String mac;
    public List<ZPPtItem> items;
}
