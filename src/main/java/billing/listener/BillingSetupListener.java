package billing.listener;

import app.billing.BillingResponse;
import app.billing.RequestHolder;

/**
 * Hears billing setup: when it starts and the result it ends with.
 */
public interface BillingSetupListener {

    void onSetupResponse(BillingResponse billingResponse);

    void onSetupStarted(RequestHolder requestHolder);
}
