// Stand-in for the ZMP payment SDK's payment callback (billing, not rebuilt).
package vn.zg.py.zmpsdk.listener;

import vn.zg.py.zmpsdk.entity.ZPPtResult;

public interface ZPPtListener {
    /** An in-app purchase went through. */
    void onComplete(ZPPtResult result);

    /** The order was paid by SMS; the game asks its server for the result. */
    void onSMSCallBack(String appTranxID);

    /** The payment was not made. */
    void onCancel();
}
