/*
 * Inventory result mapping each Purchase to its VerificationResult, plus a hasMore flag. All
 * constructors funnel into the map-taking one, which copies entries into its own HashMap; toJson
 * writes "has_more" and an "inventory" array with one object per entry.
 */
package app.billing.response;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.store.billing.core.model.Purchase;
import app.store.billing.verification.VerificationResult;
import app.store.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InventoryResponse extends Response {

    private final boolean hasMore;
    private final Map<Purchase, VerificationResult> purchaseVerifications = new HashMap<>();

    public InventoryResponse(ResponseCode status, String providerInfo) {
        // The cast picks the Map overload, since a bare null would be ambiguous between the
        // Iterable and Map constructors; the result is an empty inventory with hasMore false.
        this(status, providerInfo, (Map<Purchase, VerificationResult>) null, false);
    }

    public InventoryResponse(ResponseCode status, String providerInfo, Iterable<Purchase> purchases, boolean hasMore) {
        // PurchaseMap maps each purchase to a null result; purchases equal under Purchase.equals
        // collapse into one entry.
        this(status, providerInfo, purchases == null ? null : new PurchaseMap(purchases), hasMore);
    }

    public InventoryResponse(ResponseCode status, String providerInfo, Map<Purchase, VerificationResult> purchaseVerifications, boolean hasMore) {
        super(RequestType.INVENTORY, status, providerInfo);
        // Copied, so later changes to the caller's map do not reach this response; a null map
        // leaves it empty.
        if (purchaseVerifications != null) this.purchaseVerifications.putAll(purchaseVerifications);
        this.hasMore = hasMore;
    }

    @Override
    public JSONObject toJson() {
        final JSONObject json = super.toJson();

        try {
            json.put("has_more", hasMore);

            final JSONArray inventory = new JSONArray();
            // Iterates in HashMap order, so the order of the JSON array is not fixed.
            for (Map.Entry<Purchase, VerificationResult> purchaseVerification : purchaseVerifications.entrySet()) {
                final JSONObject verification = new JSONObject();
                verification.put("purchase", purchaseVerification.getKey().toJson());
                // A null result, as every entry from the Iterable constructor has, leaves
                // "verification_result" out of that object, because org.json drops a key put with
                // null.
                verification.put("verification_result", purchaseVerification.getValue());
                inventory.put(verification);
            }
            json.put("inventory", inventory);

        } catch (JSONException e) {
            Logger.error("", e);
        }

        return json;
    }

    public Map<Purchase, VerificationResult> getPurchaseVerifications() {
        return Collections.unmodifiableMap(purchaseVerifications);
    }

    public boolean isHasMore() {
        return hasMore;
    }
}
