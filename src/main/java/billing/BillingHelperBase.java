package billing;

import android.app.Activity;
import android.content.Intent;

import app.billing.lifecycle.ActivityResultEvent;
import app.billing.lifecycle.SupportFragmentLifecycleEvent;
import app.store.billing.core.Lifecycle;

/**
 * Follows its host through a headless fragment added with the androidx fragment manager. The
 * fragment's lifecycle events come back over the event bus and go to onLifecycleEvent.
 */
public abstract class BillingHelperBase extends BillingController {

    private static final String FRAGMENT_TAG = "billing.lifecycle";

    private final Object lifecycleFragment;

    BillingHelperBase(androidx.fragment.app.FragmentManager supportManager, android.app.FragmentManager manager) {
        if (supportManager != null) {
            final SupportLifecycleFragment fragment = new SupportLifecycleFragment();
            final androidx.fragment.app.FragmentTransaction transaction = supportManager.beginTransaction();
            final androidx.fragment.app.Fragment previous = supportManager.findFragmentByTag(FRAGMENT_TAG);
            // An earlier helper's fragment for this host gives way; its DETACH retires that helper.
            if (previous != null) transaction.remove(previous);
            transaction.add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            lifecycleFragment = fragment;
        } else {
            lifecycleFragment = null;
        }
        Billing.subscribe(this);
    }

    protected abstract void onLifecycleEvent(Lifecycle event);

    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Billing.deliver(new ActivityResultEvent(activity, requestCode, resultCode, data));
    }

    public void onEventMainThread(SupportFragmentLifecycleEvent event) {
        if (event.getFragment() == lifecycleFragment) onLifecycleEvent(event.getLifecycle());
    }
}
