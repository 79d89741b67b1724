/*
 * Main-thread hub that passes billing events on to listeners. Each dispatch method calls the
 * matching method of the listener from Billing.getConfig first, if one is set, and then the
 * registered listeners through ListenerBase. Responses that arrive while BillingState has a
 * request in flight wait in a FIFO queue, which is drained when the RequestWrapper marking the end
 * of that request arrives. Setup starts and setup results skip the queue. Sessions join with
 * register and leave with unregister.
 */
package billing;

import java.util.Deque;
import java.util.LinkedList;

import billing.listener.BillingSetupListener;
import billing.listener.ConsumeListener;
import billing.listener.DetailsListener;
import billing.listener.ListenerBase;
import billing.listener.QueryListener;
import billing.listener.ResponseListener;
import billing.listener.PurchaseResponseListener;
import app.billing.BillingResponse;
import app.billing.RequestHolder;
import app.billing.RequestWrapper;
import app.billing.response.ActivityRequest;
import app.billing.response.ConsumeResponse;
import app.billing.response.InventoryResponse;
import app.billing.response.PurchaseResponse;
import app.billing.response.Response;
import app.billing.response.SkuDetailsResponse;
import common.Checks;
import app.store.util.Logger;

public final class EventDispatcher extends ListenerBase {

    private static EventDispatcher instance;

    /**
     * FIFO of held responses, read and written only from the main-thread handlers below.
     */
    private final Deque<Response> eventQueue = new LinkedList<Response>();

    private EventDispatcher() { }

    static EventDispatcher getInstance() {
        Checks.check(true);
        if (instance == null) instance = new EventDispatcher();
        return instance;
    }

    private void dispatchQueued(final Response event) {
        // Every response reaches the response listeners first, then the listeners for its type. An
        // unknown type throws.
        dispatchResponse(event);

        switch (event.getType()) {
            case SKU_DETAILS:
                dispatchDetails((SkuDetailsResponse) event);
                break;
            case INVENTORY:
                dispatchInventory((InventoryResponse) event);
                break;
            case CONSUME:
                dispatchConsume((ConsumeResponse) event);
                break;
            case PURCHASE:
                dispatchPurchase((PurchaseResponse) event);
                break;
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public void dispatchRequest(final ActivityRequest request) {
        Logger.log(request);
        // Billing.getConfig throws if initialize has not run, so every dispatch method here needs
        // Billing to be initialised first.
        ResponseListener listener = Billing.getConfig().getListener();
        if (listener != null) listener.onRequest(request);
        super.dispatchRequest(request);
    }

    @Override
    public void dispatchResponse(final Response response) {
        Logger.log(response);
        ResponseListener listener = Billing.getConfig().getListener();
        if (listener != null) listener.onResponse(response);
        super.dispatchResponse(response);
    }

    @Override
    public void dispatchConsume(final ConsumeResponse consume) {
        // The config listener is assigned to whichever listener type the method needs, and it is
        // called only when non-null.
        ConsumeListener listener = Billing.getConfig().getListener();
        if (listener != null) listener.onConsume(consume);
        super.dispatchConsume(consume);
    }

    @Override
    public void dispatchInventory(final InventoryResponse inventory) {
        QueryListener listener = Billing.getConfig().getListener();
        if (listener != null) listener.onInventory(inventory);
        super.dispatchInventory(inventory);
    }

    @Override
    public void dispatchPurchase(final PurchaseResponse purchase) {
        PurchaseResponseListener listener = Billing.getConfig().getListener();
        if (listener != null) listener.onPurchase(purchase);
        super.dispatchPurchase(purchase);
    }

    @Override
    public void dispatchDetails(final SkuDetailsResponse details) {
        DetailsListener listener = Billing.getConfig().getListener();
        if (listener != null) listener.onSkuDetails(details);
        super.dispatchDetails(details);
    }

    @Override
    public void dispatchSetupResponse(final BillingResponse result) {
        Logger.log(result);
        BillingSetupListener listener = Billing.getConfig().getListener();
        if (listener != null) listener.onSetupResponse(result);
        super.dispatchSetupResponse(result);
    }

    @Override
    public void dispatchSetupStarted(final RequestHolder holder) {
        Logger.log(holder);
        BillingSetupListener listener = Billing.getConfig().getListener();
        if (listener != null) listener.onSetupStarted(holder);
        super.dispatchSetupStarted(holder);
    }

    void register(final ResponseListener listener) {
        add(listener);
    }

    /**
     * Removes the listener from every list ListenerBase keeps, whichever ones it was added to, so
     * a session that had any mix of listener types is fully detached.
     */
    protected void unregisterListener(final ResponseListener listener) {
        responseListeners.remove(listener);
        consumeListeners.remove(listener);
        queryListeners.remove(listener);
        detailsListeners.remove(listener);
        purchaseListeners.remove(listener);
        setupListeners.remove(listener);
    }

    void unregister(final ResponseListener listener) {
        unregisterListener(listener);
    }

    public void onEventMainThread(final ActivityRequest request) {
        dispatchRequest(request);
    }

    public void onEventMainThread(final Response event) {
        // The shared state is read when the response arrives. For example, an InventoryResponse
        // that arrives while a purchase is pending is appended to the queue and reaches listeners
        // only after that purchase's RequestWrapper.
        final BillingState state = BillingState.getInstance();
        // Responses wait until the pending request has been finished.
        if (state.hasPendingRequest()) {
            eventQueue.addLast(event);
        } else {
            dispatchQueued(event);
        }
    }

    /**
     * BillingState has a higher bus priority, so it has cleared the slot before this runs. The
     * held responses are then sent in arrival order; the wrapper itself is not sent to listeners.
     */
    public void onEventMainThread(final RequestWrapper request) {
        while (!eventQueue.isEmpty()) {
            dispatchQueued(eventQueue.pollFirst());
        }
    }

    public void onEventMainThread(final BillingResponse result) {
        // Setup results are never held back by a pending request.
        dispatchSetupResponse(result);
    }

    public void onEventMainThread(final RequestHolder holder) {
        // The start of a setup is dispatched immediately as well.
        dispatchSetupStarted(holder);
    }
}
