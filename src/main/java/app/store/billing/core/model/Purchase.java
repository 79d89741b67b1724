package app.store.billing.core.model;

import app.store.billing.core.JsonSerializable;
import app.store.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One owned purchase: its SKU, the purchase data as the store sent it and the store's signature
 * over that data. Two purchases are equal when data and signature are equal.
 */
public class Purchase implements JsonSerializable {

    private final String sku;
    private final String originalJson;
    private final String signature;

    public Purchase(String sku, String originalJson, String signature) {
        this.sku = sku;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    @Override
    public JSONObject toJson() {
        final JSONObject json = new JSONObject();
        try {
            json.put("sku", sku);
            json.put("original_json", originalJson);
            json.put("signature", signature);
        } catch (JSONException e) {
            Logger.error("", e);
        }
        return json;
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final Purchase that = (Purchase) o;
        return originalJson.equals(that.originalJson) && signature.equals(that.signature);
    }

    @Override
    public int hashCode() {
        return 31 * originalJson.hashCode() + signature.hashCode();
    }
}
