package app.billing.response;

import android.app.Activity;

import app.store.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purchase request for one sku. The activity and cancelable flag play no part in equality.
 */
public class PurchaseRequest extends ActivityRequest {
    private final String sku;

    public PurchaseRequest(Activity activity, boolean cancelable, String sku) {
        super(RequestType.PURCHASE, activity, cancelable);
        this.sku = sku;
    }

    @Override
    public JSONObject toJson() {
        final JSONObject json = super.toJson();
        try {
            json.put("sku", sku);
        } catch (JSONException e) {
            Logger.error("", e);
        }
        return json;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, so subclasses are never equal to a PurchaseRequest.
        if (o == null || o.getClass() != PurchaseRequest.class) return false;
        if (!super.equals(o)) return false;
        final PurchaseRequest that = (PurchaseRequest) o;
        if (!sku.equals(that.sku)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // With type hash h, the result is 31 * h + sku.hashCode().
        result = 31 * result + sku.hashCode();
        return result;
    }
}
