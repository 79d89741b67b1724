/*
 * Per-client billing session. It keeps the client's listeners in its own ListenerBase, plugs them
 * into the shared EventDispatcher on flushEvents and pulls them out on disconnect. Requests go
 * through sendRequest, which either passes them to the base-class send or parks them in
 * PendingRequests until a setup result exists and no other request is running.
 */
package billing;

import billing.api.BillingSession;
import billing.listener.BillingSetupListener;
import billing.listener.DetailsListener;
import billing.listener.ListenerBase;
import billing.listener.QueryListener;
import billing.listener.PurchaseResponseListener;
import app.billing.BillingResponse;
import app.billing.response.ActivityRequest;
import common.Checks;

class BillingController extends BaseBillingController implements BillingSession {

    private final PendingRequests pendingRequests = PendingRequests.getInstance();
    private final EventDispatcher eventDispatcher = EventDispatcher.getInstance();
    /**
     * The dispatcher sees this whole ListenerBase as one listener, so register and unregister each
     * add or remove all of this session's listeners at once.
     */
    private final ListenerBase listeners = new ListenerBase();

    /**
     * Replays the last setup result to a newly added listener; nothing is called while setup has
     * not produced a result.
     */
    private void notifyCurrentResult(final BillingSetupListener listener) {
        final BillingResponse response = state.getCurrentResult();
        if (response != null) {
            listener.onSetupResponse(response);
        }
    }

    /**
     * Drops every request this controller still has queued in PendingRequests.
     */
    public void dropPendingRequests() { pendingRequests.remove(this); }

    public void addQueryListener(final QueryListener listener) {
        Checks.check(true);
        listeners.add(listener);
    }

    public void addPurchaseListener(final PurchaseResponseListener listener) {
        Checks.check(true);
        listeners.add(listener);
    }

    public void addSetupListener(BillingSetupListener listener) {
        // The plain add always replays the current setup result, if there is one.
        addSetupListenerAndNotify(listener, true);
    }

    public void addSetupListenerAndNotify(final BillingSetupListener listener, final boolean notify) {
        Checks.check(true);
        listeners.add(listener);
        if (notify) notifyCurrentResult(listener);
    }

    public void addDetailsListener(final DetailsListener listener) {
        Checks.check(true);
        listeners.add(listener);
    }

    /**
     * Three cases. With no setup result, the request is queued and a refresh is asked for. With
     * nothing in flight, it is sent now. Otherwise it is queued, unless it equals the request
     * already running, in which case the repeat is dropped.
     */
    @Override protected void sendRequest(final ActivityRequest request) {
        final BillingResponse result = state.getCurrentResult();
        if (result == null) {
            // No billing result yet: keep the request and ask for a refresh.
            pendingRequests.enqueue(this, request);

            Billing.refreshState();
        } else if (!state.hasPendingRequest()) {
            super.sendRequest(request);
        } else if (!request.equals(state.getPendingRequest())) {
            pendingRequests.enqueue(this, request);
        }
    }

    public void flushEvents() {
        eventDispatcher.register(listeners);
    }

    /**
     * This session's queued requests are discarded, so none of them is sent after its host has
     * gone.
     */
    public void disconnect() {
        dropPendingRequests();
        eventDispatcher.unregister(listeners);
    }
}
