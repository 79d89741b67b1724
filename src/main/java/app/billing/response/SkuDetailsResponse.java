/*
 * SKU details result: copies the given details into its own list and writes each one's JSON into a
 * "skus_details" array, in iteration order. Equality comes from Response and ignores the details.
 */
package app.billing.response;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import app.store.billing.core.model.SkuDetails;
import app.store.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetailsResponse extends Response {

    private final Collection<SkuDetails> skuDetails = new ArrayList<>();

    public SkuDetailsResponse(ResponseCode status, String providerInfo) {
        // A null collection yields an empty list, so toJson writes an empty array.
        this(status, providerInfo, null);
    }

    public SkuDetailsResponse(ResponseCode status, String providerInfo, Collection<SkuDetails> skuDetails) {
        super(RequestType.SKU_DETAILS, status, providerInfo);
        if (skuDetails != null) this.skuDetails.addAll(skuDetails);
    }

    @Override
    public JSONObject toJson() {
        final JSONObject json = super.toJson();
        try {
            final JSONArray array = new JSONArray();
            for (SkuDetails skuDetail : skuDetails) {
                array.put(skuDetail.toJson());
            }
            json.put("skus_details", array);
        } catch (JSONException e) {
            Logger.error("", e);
        }
        return json;
    }

    public Collection<SkuDetails> getSkuDetails() {
        // Read-only view, so callers cannot add or remove details.
        return Collections.unmodifiableCollection(skuDetails);
    }
}
