/*
 * Headless androidx fragment whose callbacks each post a SupportFragmentLifecycleEvent carrying
 * the stage and the fragment itself. BillingHelperBase compares that fragment reference with the
 * one it added to decide whether an event is its own. It reports no CREATE or DESTROY stage.
 */
package billing;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.billing.lifecycle.SupportFragmentLifecycleEvent;
import app.store.billing.core.Lifecycle;

/**
 * Headless androidx fragment that reports its host's lifecycle for BillingHelperBase.
 */
public class SupportLifecycleFragment extends Fragment {

    private void post(Lifecycle lifecycle) {
        Billing.deliver(new SupportFragmentLifecycleEvent(lifecycle, this));
    }

    @Override
    public void onAttach(Context context) {
        // Each callback calls super before posting, so subscribers hear about a stage only after
        // the fragment has entered it.
        super.onAttach(context);
        post(Lifecycle.ATTACH);
    }

    @Override
    public void onStart() {
        super.onStart();
        post(Lifecycle.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        post(Lifecycle.RESUME);
    }

    @Override
    public void onPause() {
        super.onPause();
        post(Lifecycle.PAUSE);
    }

    @Override
    public void onStop() {
        super.onStop();
        post(Lifecycle.STOP);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        post(Lifecycle.DETACH);
    }
}
