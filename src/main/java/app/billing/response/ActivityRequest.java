/*
 * Base for requests that may be tied to an Activity, held only weakly, together with a flag saying
 * whether the request is cancelable.
 */
package app.billing.response;

import android.app.Activity;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class ActivityRequest extends BaseRequest {
    /**
     * Weak so the request does not keep the Activity alive; transient so Java serialization skips
     * it and it reads back as null.
     */
    private final transient Reference<Activity> activityRef;
    private final boolean cancelable;

    protected ActivityRequest(RequestType type, Activity activity, boolean cancelable) {
        super(type);
        // A cancelable request needs an Activity; null is allowed only when cancelable is false.
        if (activity == null && cancelable) throw new IllegalArgumentException();
        activityRef = activity == null ? null : new WeakReference<>(activity);
        this.cancelable = cancelable;
    }

    public Reference<Activity> getActivityRef() {
        return activityRef;
    }

    public boolean isCancelable() {
        return cancelable;
    }
}
