package billing;

import android.app.Fragment;
import android.content.Context;

import app.billing.lifecycle.FragmentLifecycleEvent;
import app.store.billing.core.Lifecycle;

/**
 * Headless platform fragment that reports its host's lifecycle for BillingHelperBase.
 */
public class LifecycleFragment extends Fragment {

    private void post(Lifecycle lifecycle) {
        Billing.deliver(new FragmentLifecycleEvent(lifecycle, this));
    }

    @Override
    public void onAttach(Context context) {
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
