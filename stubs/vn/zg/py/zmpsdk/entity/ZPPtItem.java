// Stand-in for the ZMP payment SDK's order line.
package vn.zg.py.zmpsdk.entity;

public class ZPPtItem {
    public String itemID;
    public String itemName;
    public long itemPrice;
    public int itemQuantity;
}
