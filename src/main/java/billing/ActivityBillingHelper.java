/*
 * Binds a billing session to one host activity. It gives the base class the host's support or
 * framework fragment manager, sends purchase, inventory and SKU queries through the host activity,
 * and reacts to the host's lifecycle. Attach, start and resume call flushEvents. Detach, pause and
 * stop call disconnect, and a detach or the pause or stop of a finishing host also takes the
 * helper off the billing bus.
 */
package billing;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import billing.api.ActivityResultDelegate;
import app.store.billing.core.Lifecycle;

import java.util.Set;

class ActivityBillingHelper extends BillingHelperBase implements ActivityResultDelegate {

    private final Activity activity;
    private final FragmentActivity fragmentActivity;

    /**
     * Either argument may be null, and a null one gives the base class a null fragment manager;
     * getActivity later decides which host is used.
     */
    ActivityBillingHelper(FragmentActivity fragmentActivity, Activity activity) {
        super(fragmentActivity == null ? null : fragmentActivity.getSupportFragmentManager(),
                activity == null ? null : activity.getFragmentManager()
        );

        this.activity = activity;
        this.fragmentActivity = fragmentActivity;
    }

    @Override
    public void purchase(String sku) { purchase(getActivity(), sku); }

    @Override
    public void queryInventorySkus(Set<String> skus) { queryInventorySkus(getActivity(), skus); }

    @Override
    protected void onLifecycleEvent(Lifecycle event) {
        if (event == null) return;
        switch (event) {
            case ATTACH:
            case RESUME:
            case START:
                flushEvents();
                return;
            case DETACH:
                disconnect();
                break;
            case PAUSE:
            case STOP:
                disconnect();
                // If the host will come back, the pause or stop keeps the bus subscription; only a
                // finishing host falls through to the unsubscribe below.
                if (getActivity().isFinishing()) break;
                return;
            default:
                return;
        }
        // The host is gone for good, so stop receiving events.
        Billing.unsubscribe(this);
    }

    @Override
    public void loadInventory(boolean startOver) { loadInventory(getActivity(), startOver); }

    /**
     * Prefers the fragment activity over the plain one. With both null it throws
     * IllegalStateException, so purchases, queries and pause or stop handling fail for a helper
     * that has no host.
     */
    protected Activity getActivity() {
        if (fragmentActivity != null) return fragmentActivity;
        if (activity == null) throw new IllegalStateException();
        return activity;
    }
}
