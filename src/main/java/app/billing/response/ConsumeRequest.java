/*
 * Consume request carrying one Purchase; its JSON adds the purchase under "purchase", and equality
 * checks the purchase on top of the type. The Activity and cancelable flag play no part in equals
 * or hashCode.
 */
package app.billing.response;

import android.app.Activity;

import app.store.billing.core.model.Purchase;
import app.store.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeRequest extends ActivityRequest {
    private final Purchase purchase;

    public ConsumeRequest(Activity activity, boolean cancelable, Purchase purchase) {
        super(RequestType.CONSUME, activity, cancelable);
        this.purchase = purchase;
    }

    @Override
    public JSONObject toJson() {
        final JSONObject json = super.toJson();
        try {
            // The purchase is dereferenced here and in equals and hashCode, so all three expect a
            // non-null purchase.
            json.put("purchase", purchase.toJson());
        } catch (JSONException e) {
            Logger.error("", e);
        }
        return json;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class check comes before the cast; super.equals then compares the type.
        if (o == null || o.getClass() != ConsumeRequest.class) return false;
        if (!super.equals(o)) return false;
        final ConsumeRequest that = (ConsumeRequest) o;
        if (!purchase.equals(that.purchase)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Combines the type hash h and purchase hash p as 31h + p, consistent with equals.
        result = 31 * result + purchase.hashCode();
        return result;
    }
}
