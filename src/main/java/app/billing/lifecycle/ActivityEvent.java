/*
 * Package-private base for events that carry an Activity, which public subclasses expose through
 * getActivity.
 */
package app.billing.lifecycle;

import android.app.Activity;

class ActivityEvent {

    protected final Activity activity;

    protected ActivityEvent(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
