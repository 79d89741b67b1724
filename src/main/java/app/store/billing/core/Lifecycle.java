package app.store.billing.core;

/**
 * Lifecycle stages of the activities and fragments that host billing.
 */
public enum Lifecycle {
    ATTACH,
    CREATE,
    START,
    RESUME,
    PAUSE,
    STOP,
    DESTROY,
    DETACH,
}
