package app.store.billing.common;

/**
 * The connection serving one billing session.
 */
public interface Connection {
}
