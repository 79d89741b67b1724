/*
 * Inventory request with a startOver flag, written as "start_over" in JSON and compared in equals
 * and hashCode alongside the type; the Activity and cancelable flag are not compared.
 */
package app.billing.response;

import android.app.Activity;

import app.store.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class InventoryRequest extends ActivityRequest {
    private final boolean startOver;

    public InventoryRequest(Activity activity, boolean cancelable, boolean startOver) {
        super(RequestType.INVENTORY, activity, cancelable);
        this.startOver = startOver;
    }

    @Override
    public JSONObject toJson() {
        final JSONObject json = super.toJson();
        try {
            json.put("start_over", startOver);
        } catch (JSONException e) {
            Logger.error("", e);
        }
        return json;
    }

    public boolean isStartOver() {
        return startOver;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || o.getClass() != InventoryRequest.class) return false;
        if (!super.equals(o)) return false;
        final InventoryRequest that = (InventoryRequest) o;
        if (startOver != that.startOver) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The flag adds 1 or 0: with type hash h, a startOver request hashes to 31h + 1 and the
        // other to 31h.
        result = 31 * result + (startOver ? 1 : 0);
        return result;
    }
}
