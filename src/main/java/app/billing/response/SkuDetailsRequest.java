/*
 * Request for details on a set of SKUs, which may be made without an Activity. The SKUs are copied
 * into an insertion-ordered set that backs the JSON "skus" array, equals and hashCode.
 */
package app.billing.response;

import android.app.Activity;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import app.store.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetailsRequest extends ActivityRequest {

    /**
     * LinkedHashSet keeps the caller's order for the JSON array, while set equality still ignores
     * order.
     */
    private final HashSet<String> skus = new LinkedHashSet<>();

    public SkuDetailsRequest(Activity activity, boolean cancelable, Set<String> skus) {
        super(RequestType.SKU_DETAILS, activity, cancelable);
        // Copied, so later changes to the caller's set do not affect this request; the set must
        // not be null.
        this.skus.addAll(skus);
    }

    public SkuDetailsRequest(Set<String> skus) {
        // A null Activity with cancelable false passes the ActivityRequest check.
        this(null, false, skus);
    }

    @Override
    public JSONObject toJson() {
        final JSONObject json = super.toJson();
        try {
            json.put("skus", new JSONArray(skus));
        } catch (JSONException e) {
            Logger.error("", e);
        }
        return json;
    }

    public Set<String> getSkus() {
        return Collections.unmodifiableSet(skus);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || o.getClass() != SkuDetailsRequest.class) return false;
        if (!super.equals(o)) return false;
        final SkuDetailsRequest that = (SkuDetailsRequest) o;
        if (!skus.equals(that.skus)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + skus.hashCode();
        return result;
    }
}
