package app.store.billing.core.model;

import app.store.billing.core.JsonSerializable;
import app.store.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store listing of one SKU. Details for a SKU the store does not know are invalid and carry no
 * title or price.
 */
public class SkuDetails implements JsonSerializable {

    private final String sku;
    private final String title;
    private final String price;

    public SkuDetails(String sku, String title, String price) {
        this.sku = sku;
        this.title = title;
        this.price = price;
    }

    public SkuDetails(String sku) {
        this(sku, null, null);
    }

    @Override
    public JSONObject toJson() {
        final JSONObject json = new JSONObject();
        try {
            json.put("sku", sku);
            json.put("title", title == null ? JSONObject.NULL : title);
            json.put("price", price == null ? JSONObject.NULL : price);
        } catch (JSONException e) {
            Logger.error("", e);
        }
        return json;
    }

    public String getSku() {
        return sku;
    }

    /**
     * The price text shown in the store list; null for invalid details.
     */
    public String getDisplayText() {
        return price;
    }

    public boolean isInvalid() {
        return price == null;
    }
}
