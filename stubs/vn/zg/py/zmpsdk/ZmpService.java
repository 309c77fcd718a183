// Stand-in for the ZMP payment SDK's payment entry (billing, not rebuilt): py answers unpaid
// (onCancel) on the main thread. Only a test's own call changes how the next payment ends, once:
// completeNextPayment(currency) makes it a store purchase of the order's amount in that currency,
// answerNextBySms() an SMS payment of the order. The orders asked for are kept in orders.
package vn.zg.py.zmpsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import vn.zg.py.zmpsdk.entity.ZPPtInfo;
import vn.zg.py.zmpsdk.entity.ZPPtResult;
import vn.zg.py.zmpsdk.entity.google.Purchase;
import vn.zg.py.zmpsdk.listener.ZPPtListener;

public class ZmpService {
    public static final List<ZPPtInfo> orders = new ArrayList<ZPPtInfo>();
    private static String nextCurrency;
    private static boolean nextBySms;

    public static synchronized void completeNextPayment(String currency) {
        nextCurrency = currency;
    }

    public static synchronized void answerNextBySms() {
        nextBySms = true;
    }

    public static synchronized void py(Activity activity, final ZPPtInfo info, final ZPPtListener listener) {
        orders.add(info);
        final String currency = nextCurrency;
        final boolean bySms = nextBySms;
        nextCurrency = null;
        nextBySms = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (bySms) {
                    listener.onSMSCallBack(info.appTransID);
                } else if (currency != null) {
                    ZPPtResult result = new ZPPtResult();
                    try {
                        result.purchase = new Purchase(new JSONObject().put("amount", info.amount).put("currency", currency).toString());
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    result.ClID = "IAB";
                    listener.onComplete(result);
                } else {
                    listener.onCancel();
                }
            }
        });
    }
}
