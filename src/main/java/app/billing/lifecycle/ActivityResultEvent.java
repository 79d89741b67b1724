/*
 * Immutable record of an activity result: the Activity, the request and result codes, and the
 * returned Intent, with a readable toString for logging.
 */
package app.billing.lifecycle;

import android.app.Activity;
import android.content.Intent;

import app.store.util.IntentFormatter;

public class ActivityResultEvent extends ActivityEvent {

    private final int requestCode;
    private final int resultCode;
    private final Intent data;

    public ActivityResultEvent(Activity activity, int requestCode, int resultCode, Intent data) {
        super(activity);
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    public Intent getData() {
        return data;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    @Override
    public String toString() {
        // The Intent goes through IntentFormatter instead of its own toString, and the codes print
        // as plain integers, e.g. "ActivityResult{requestCode=7, resultCode=0, data=...}".
        return "ActivityResult{" +
                "requestCode=" + requestCode +
                ", resultCode=" + resultCode +
                ", data=" + IntentFormatter.format(data) +
                '}';
    }
}
