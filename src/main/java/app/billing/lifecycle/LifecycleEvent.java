/*
 * Abstract base holding the Lifecycle callback an event reports, set once in the constructor.
 */
package app.billing.lifecycle;

import app.store.billing.core.Lifecycle;

public abstract class LifecycleEvent {

    private final Lifecycle lifecycle;

    public LifecycleEvent(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    public Lifecycle getLifecycle() {
        return lifecycle;
    }
}
