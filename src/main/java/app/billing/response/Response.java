/*
 * Base for operation results: adds a ResponseCode status and optional provider info to the
 * RequestType from BaseRequest, writes them as "status" and "provider_info", and counts SUCCESS or
 * PENDING as success. Subclass payloads are not part of equality.
 */
package app.billing.response;

import java.util.Arrays;
import java.util.Collection;

import app.store.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Response extends BaseRequest {
    private static final Collection<ResponseCode> SUCCESSFUL_STATUSES = Arrays.asList(ResponseCode.SUCCESS, ResponseCode.PENDING);
    private final ResponseCode status;
    private final String providerInfo;

    protected Response(RequestType type, ResponseCode status, String providerInfo) {
        super(type);
        this.status = status;
        this.providerInfo = providerInfo;
    }

    @Override
    public JSONObject toJson() {
        final JSONObject json = super.toJson();
        try {
            json.put("status", status);
            // JSONObject.NULL keeps the "provider_info" key present when there is no info.
            json.put("provider_info", providerInfo == null ? JSONObject.NULL : providerInfo);
        } catch (JSONException e) {
            Logger.error("", e);
        }
        return json;
    }

    public String getProviderInfo() {
        return providerInfo;
    }

    public ResponseCode getStatus() {
        return status;
    }

    public boolean isSuccessful() {
        return SUCCESSFUL_STATUSES.contains(getStatus());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof alone would admit any subclass, but super.equals then demands the same class,
        // so a ConsumeResponse never equals a PurchaseResponse.
        if (!(o instanceof Response)) return false;
        if (!super.equals(o)) return false;

        Response response = (Response) o;

        // Null-safe: two null providerInfo values match, and one null against a value does not.
        if (providerInfo != null ? !providerInfo.equals(response.providerInfo) : response.providerInfo != null)
            return false;
        return getStatus() == response.getStatus();
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (providerInfo != null ? providerInfo.hashCode() : 0);
        // Expects a non-null status, since hashCode is called on it.
        result = 31 * result + getStatus().hashCode();
        return result;
    }
}
