/*
 * Root of the request and response types: it holds the RequestType, writes it as "type" in JSON,
 * and bases equality on exact class plus type. Subclasses add their keys to the object returned
 * here.
 */
package app.billing.response;

import java.io.Serializable;

import app.store.billing.common.ToStringHelper;
import app.store.billing.core.JsonSerializable;
import app.store.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest implements JsonSerializable, Serializable {
    private final RequestType type;

    protected BaseRequest(RequestType type) {
        this.type = type;
    }

    @Override
    public JSONObject toJson() {
        final JSONObject json = new JSONObject();
        try {
            // If a put fails, the exception is logged and the object built so far is returned, as
            // every toJson in this package does.
            json.put("type", type);
        } catch (JSONException e) {
            Logger.error("", e);
        }
        return json;
    }

    public RequestType getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so different subclasses never compare equal even with
        // the same type.
        if (o == null || getClass() != o.getClass()) return false;

        BaseRequest that = (BaseRequest) o;

        return type == that.type;
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }

    @Override
    public String toString() {
        return ToStringHelper.format(this);
    }
}
