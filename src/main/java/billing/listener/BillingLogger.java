package billing.listener;

/**
 * Hears every kind of billing event.
 */
public interface BillingLogger extends ResponseListener, ConsumeListener, QueryListener, SkuListener,
        DetailsListener, CallbackListener {
}
