/*
 * Consume result: a Response of type CONSUME that adds the Purchase under "purchase" in JSON.
 * Equality comes from Response and does not look at the purchase.
 */
package app.billing.response;

import app.store.billing.core.model.Purchase;
import app.store.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeResponse extends Response {

    private final Purchase purchase;

    public ConsumeResponse(ResponseCode status, String providerInfo, Purchase purchase) {
        super(RequestType.CONSUME, status, providerInfo);
        this.purchase = purchase;
    }

    @Override
    public JSONObject toJson() {
        final JSONObject json = super.toJson();
        try {
            // Calls purchase.toJson() directly, with no JSONObject.NULL fallback.
            json.put("purchase", purchase.toJson());
        } catch (JSONException e) {
            Logger.error("", e);
        }
        return json;
    }

    public Purchase getPurchase() {
        return purchase;
    }
}
