// Stand-in for the ZMP payment SDK's purchase result (billing, not rebuilt): the store purchase
// and the id of the channel that took the payment.
package vn.zg.py.zmpsdk.entity;

import vn.zg.py.zmpsdk.entity.google.Purchase;

public class ZPPtResult {
    public Purchase purchase;
    public String ClID;
}
