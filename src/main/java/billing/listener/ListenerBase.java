/*
 * Fans billing events out to registered listeners. add sorts one object into every kind-specific
 * set it implements, and each dispatch method walks one set and calls the matching callback. The
 * BillingEventListener methods only forward to the dispatch methods, so one ListenerBase can sit
 * inside another and relay every event. The sets are copy-on-write: a listener added during a
 * dispatch does not disturb the loop in progress, which keeps walking the snapshot it started
 * with.
 */
package billing.listener;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

import app.billing.BillingResponse;
import app.billing.RequestHolder;
import app.billing.response.ActivityRequest;
import app.billing.response.ConsumeResponse;
import app.billing.response.InventoryResponse;
import app.billing.response.PurchaseResponse;
import app.billing.response.Response;
import app.billing.response.SkuDetailsResponse;

/**
 * Keeps listeners by kind and hands each event to the listeners of its kind. It is itself a
 * BillingEventListener, so a whole ListenerBase can be registered with another one.
 */
public class ListenerBase implements BillingEventListener {

    /**
     * CopyOnWriteArraySet rejects duplicates by equals and iterates a fixed snapshot, at the cost
     * of copying its array on every add.
     */
    protected final Collection<ResponseListener> responseListeners = new CopyOnWriteArraySet<>();
    protected final Collection<ConsumeListener> consumeListeners = new CopyOnWriteArraySet<>();
    protected final Collection<QueryListener> queryListeners = new CopyOnWriteArraySet<>();
    protected final Collection<DetailsListener> detailsListeners = new CopyOnWriteArraySet<>();
    protected final Collection<PurchaseResponseListener> purchaseListeners = new CopyOnWriteArraySet<>();
    protected final Collection<BillingSetupListener> setupListeners = new CopyOnWriteArraySet<>();

    /**
     * Puts the listener in every list whose kind it implements; adding it again changes nothing.
     */
    public void add(Object listener) {
        // These are independent ifs, not else-ifs. A BillingEventListener lands in all six sets, a
        // plain QueryListener only in queryListeners, and an object that implements none of the
        // kinds is ignored.
        if (listener instanceof ResponseListener) responseListeners.add((ResponseListener) listener);
        if (listener instanceof ConsumeListener) consumeListeners.add((ConsumeListener) listener);
        if (listener instanceof QueryListener) queryListeners.add((QueryListener) listener);
        if (listener instanceof DetailsListener) detailsListeners.add((DetailsListener) listener);
        if (listener instanceof PurchaseResponseListener) purchaseListeners.add((PurchaseResponseListener) listener);
        if (listener instanceof BillingSetupListener) setupListeners.add((BillingSetupListener) listener);
    }

    public void dispatchRequest(ActivityRequest request) {
        // Listeners run in the order they were first added. An exception thrown by one ends the
        // loop, so the listeners after it miss this event.
        for (ResponseListener listener : responseListeners) listener.onRequest(request);
    }

    public void dispatchResponse(Response response) {
        for (ResponseListener listener : responseListeners) listener.onResponse(response);
    }

    public void dispatchConsume(ConsumeResponse consume) {
        for (ConsumeListener listener : consumeListeners) listener.onConsume(consume);
    }

    public void dispatchInventory(InventoryResponse inventory) {
        for (QueryListener listener : queryListeners) listener.onInventory(inventory);
    }

    public void dispatchPurchase(PurchaseResponse purchase) {
        for (PurchaseResponseListener listener : purchaseListeners) listener.onPurchase(purchase);
    }

    public void dispatchDetails(SkuDetailsResponse details) {
        for (DetailsListener listener : detailsListeners) listener.onSkuDetails(details);
    }

    /**
     * The setup result and the setup start share one set, so every BillingSetupListener hears
     * both.
     */
    public void dispatchSetupResponse(BillingResponse result) {
        for (BillingSetupListener listener : setupListeners) listener.onSetupResponse(result);
    }

    public void dispatchSetupStarted(RequestHolder holder) {
        for (BillingSetupListener listener : setupListeners) listener.onSetupStarted(holder);
    }

    /**
     * Because a ListenerBase implements every kind, adding it to another ListenerBase puts it in
     * all six of that one's sets.
     */
    @Override
    public void onRequest(ActivityRequest request) { dispatchRequest(request); }

    @Override
    public void onResponse(Response response) { dispatchResponse(response); }

    @Override
    public void onConsume(ConsumeResponse consumeResponse) { dispatchConsume(consumeResponse); }

    @Override
    public void onInventory(InventoryResponse inventoryResponse) { dispatchInventory(inventoryResponse); }

    @Override
    public void onPurchase(PurchaseResponse purchaseResponse) { dispatchPurchase(purchaseResponse); }

    @Override
    public void onSkuDetails(SkuDetailsResponse skuDetailsResponse) { dispatchDetails(skuDetailsResponse); }

    @Override
    public void onSetupResponse(BillingResponse billingResponse) { dispatchSetupResponse(billingResponse); }

    @Override
    public void onSetupStarted(RequestHolder requestHolder) { dispatchSetupStarted(requestHolder); }
}
