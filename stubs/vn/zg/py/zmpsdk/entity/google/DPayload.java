// Stand-in for the ZMP payment SDK's developer payload (billing, not rebuilt): the amount and the
// currency of a purchase, read from the payload's JSON.
package vn.zg.py.zmpsdk.entity.google;

import org.json.JSONException;
import org.json.JSONObject;

public class DPayload {
    public String currency;
    public long amount;

    public DPayload fromJsonString(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        DPayload payload = new DPayload();
        payload.currency = object.optString("currency");
        payload.amount = object.getLong("amount");
        return payload;
    }
}
