/*
 * Lifecycle event for an Activity that accepts only the six Activity callbacks from CREATE through
 * DESTROY.
 */
package app.billing.lifecycle;

import android.app.Activity;

import app.store.billing.core.Lifecycle;

import java.util.Arrays;
import java.util.List;

public class ActivityLifecycleEvent extends LifecycleEvent {

    private final Activity activity;


    public ActivityLifecycleEvent(Lifecycle lifecycle, Activity activity) {
        super(lifecycle);
        // Any Lifecycle value outside this list makes the constructor throw; Java requires the
        // super call first, so the value is stored before the check runs.
        final List<Lifecycle> allowedLifecycles = Arrays.asList(Lifecycle.CREATE, Lifecycle.START, Lifecycle.RESUME,
                Lifecycle.PAUSE, Lifecycle.STOP, Lifecycle.DESTROY);
        if (!allowedLifecycles.contains(lifecycle)) {
            throw new IllegalArgumentException("Illegal lifecycle callback for Activity");
        }
        this.activity = activity;
    }
}
