/*
 * Immutable holder grouping an ActivityRequest with a Connection and a ResultListener typed to
 * ActivityResultEvent; all three are fixed at construction and returned as-is, with no null
 * checks.
 */
package app.billing;

import app.store.billing.common.Connection;
import app.store.billing.common.ResultListener;
import app.billing.lifecycle.ActivityResultEvent;
import app.billing.response.ActivityRequest;

public final class BillingSession {
    private final ActivityRequest request;
    private final Connection connection;
    private final ResultListener<ActivityResultEvent> listener;

    public BillingSession(ActivityRequest request, Connection connection, ResultListener<ActivityResultEvent> listener) {
        this.request = request;
        this.connection = connection;
        this.listener = listener;
    }

    public Connection getConnection() {
        return connection;
    }

    public ActivityRequest getRequest() {
        return request;
    }

    public ResultListener<ActivityResultEvent> getListener() {
        return listener;
    }
}
