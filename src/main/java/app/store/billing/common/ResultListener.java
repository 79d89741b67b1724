package app.store.billing.common;

/**
 * Receives the results of type T for one billing session.
 */
public interface ResultListener<T> {
}
