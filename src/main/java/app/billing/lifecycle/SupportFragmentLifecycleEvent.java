/*
 * Lifecycle event for an androidx Fragment, the counterpart of FragmentLifecycleEvent; any
 * Lifecycle value is accepted without checks.
 */
package app.billing.lifecycle;

import androidx.fragment.app.Fragment;

import app.store.billing.core.Lifecycle;

public class SupportFragmentLifecycleEvent extends LifecycleEvent {

    private final Fragment fragment;

    public SupportFragmentLifecycleEvent(Lifecycle lifecycle, Fragment fragment) {
        super(lifecycle);
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
