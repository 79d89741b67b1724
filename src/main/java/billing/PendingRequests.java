/*
 * Holds requests that sessions could not send yet, keyed by the sending session, in a synchronized
 * map. When a request finishes (RequestWrapper) or a setup result arrives (BillingResponse),
 * dispatchPending hands one session's first queued request back to that session's sendRequest,
 * which sends it or queues it again. Billing.initialize clears the map on every call.
 */
package billing;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.billing.BillingResponse;
import app.billing.RequestWrapper;
import app.billing.response.ActivityRequest;
import app.store.billing.common.ToStringHelper;
import common.Checks;

public final class PendingRequests {

    private static PendingRequests instance;

    /**
     * Each session's requests keep their arrival order in a ConcurrentLinkedQueue.
     */
    private final Map<BillingRequestSender, Collection<ActivityRequest>> requestsByClient =
            Collections.synchronizedMap(new HashMap<BillingRequestSender, Collection<ActivityRequest>>());

    private PendingRequests() { }

    static PendingRequests getInstance() {
        Checks.check(true);
        if (instance == null) instance = new PendingRequests();
        return instance;
    }

    void clear() {
        requestsByClient.clear();
    }

    void remove(final BillingController client) {
        requestsByClient.remove(client);
    }

    /**
     * A request equal to one already queued by any session is ignored, so the same request is held
     * only once across all sessions.
     */
    void enqueue(final BillingRequestSender client, final ActivityRequest request) {
        for (Collection<ActivityRequest> collection : requestsByClient.values()) {
            if (collection.contains(request)) return;
        }
        if (!requestsByClient.containsKey(client)) {
            requestsByClient.put(client, new ConcurrentLinkedQueue<ActivityRequest>());
        }
        requestsByClient.get(client).add(request);
    }

    // Sends the first queued request unless a request is already running.
    void dispatchPending() {
        for (Entry<BillingRequestSender, Collection<ActivityRequest>> entry : requestsByClient.entrySet()) {
            // Every key shares the singleton BillingState, so this check ends the whole pass as
            // soon as any request is in flight.
            if (entry.getKey().state.hasPendingRequest()) return;

            // The first session in map iteration order that has a non-null first request gets that
            // request, and the loop stops after this one send.
            final ActivityRequest request = ToStringHelper.first(entry.getValue());
            if (request != null) {
                entry.getKey().sendRequest(request);
                break;
            }
        }
    }

    public void onEventMainThread(final RequestWrapper request) {
        dispatchPending();
    }

    /**
     * A new setup result lets BillingController.sendRequest forward requests that were parked
     * while no result was known.
     */
    public void onEventMainThread(final BillingResponse response) {
        dispatchPending();
    }
}
