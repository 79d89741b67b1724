/*
 * Turns each lifecycle callback of the application's activities into an ActivityLifecycleEvent,
 * tagged with the matching Lifecycle value and handed to Billing.deliver. Instances are built only
 * through create. Saving instance state is not reported, and no callback here maps to ATTACH or
 * DETACH.
 */
package billing;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import app.billing.lifecycle.ActivityLifecycleEvent;
import app.store.billing.core.Lifecycle;

/**
 * Posts an ActivityLifecycleEvent for each lifecycle callback of the application's activities.
 */
final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private ActivityTracker() { }

    static ActivityTracker create(Context context) {
        return new ActivityTracker();
    }

    /**
     * The event carries the activity itself alongside the stage, so a subscriber can tell which
     * host the stage belongs to.
     */
    private void post(Lifecycle lifecycle, Activity activity) {
        Billing.deliver(new ActivityLifecycleEvent(lifecycle, activity));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        post(Lifecycle.CREATE, activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        post(Lifecycle.START, activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        post(Lifecycle.RESUME, activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        post(Lifecycle.PAUSE, activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        post(Lifecycle.STOP, activity);
    }

    /**
     * Saving state has no Lifecycle value, so nothing is posted for it.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityDestroyed(Activity activity) {
        post(Lifecycle.DESTROY, activity);
    }
}
