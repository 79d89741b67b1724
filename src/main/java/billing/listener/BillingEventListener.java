package billing.listener;

/**
 * Hears every kind of billing event.
 */
public interface BillingEventListener extends ResponseListener, ConsumeListener, QueryListener,
        PurchaseResponseListener, DetailsListener, BillingSetupListener {
}
