/*
 * Lifecycle event for a framework android.app.Fragment; unlike the Activity variant, any Lifecycle
 * value is accepted.
 */
package app.billing.lifecycle;

import android.app.Fragment;

import app.store.billing.core.Lifecycle;

public class FragmentLifecycleEvent extends LifecycleEvent {

    private final Fragment fragment;

    public FragmentLifecycleEvent(Lifecycle lifecycle, Fragment fragment) {
        super(lifecycle);
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
