/*
 * Pairs a billing request with an outcome Status and the Provider involved, and serializes the
 * status and provider to JSON. SUCCESS and PROVIDER_CHANGED both count as success, and the
 * constructor rejects a successful status without a provider, so every successful instance has a
 * non-null provider.
 */
package app.billing;

import java.util.Arrays;
import java.util.Collection;

import app.store.billing.common.ToStringHelper;
import billing.model.BillingRequest;
import app.store.billing.core.JsonSerializable;
import billing.provider.Provider;
import app.store.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingResponse implements JsonSerializable {
    /**
     * The statuses isSuccessful accepts; FAILED is the only constant left out.
     */
    private static final Collection<Status> SUCCESS_STATES = Arrays.asList(Status.SUCCESS, Status.PROVIDER_CHANGED);

    private final BillingRequest request;
    private final Status status;

    private final Provider provider;

    public BillingResponse(BillingRequest request, Status status, Provider provider) {
        this.request = request;
        this.status = status;
        // All three fields are assigned before the check because isSuccessful reads status.
        this.provider = provider;
        // a successful response must name its provider
        if (provider == null && isSuccessful()) throw new IllegalArgumentException();
    }

    @Override
    public JSONObject toJson() {
        final JSONObject json = new JSONObject();
        try {
            json.put("status", status);
            // JSONObject.NULL keeps the "provider" key present when there is no provider, since
            // org.json drops a key put with a plain null; the request itself is not serialized.
            json.put("provider", provider == null ? JSONObject.NULL : provider);
        } catch (JSONException e) {
            Logger.error("", e);
        }
        return json;
    }

    public Provider getProvider() {
        return provider;
    }

    public BillingRequest getRequest() {
        return request;
    }

    /**
     * Final because the constructor calls it, and an override would run before subclass fields are
     * set.
     */
    public final boolean isSuccessful() {
        return SUCCESS_STATES.contains(status);
    }

    @Override
    public String toString() {
        return ToStringHelper.format(this);
    }

    public enum Status {
        SUCCESS,
        PROVIDER_CHANGED,
        FAILED
    }
}
