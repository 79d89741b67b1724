package billing.api;

import billing.listener.BillingSetupListener;
import billing.listener.DetailsListener;
import billing.listener.QueryListener;
import billing.listener.PurchaseResponseListener;

/**
 * A host's billing connection: its queries and the listeners that hear the answers.
 */
public interface BillingSession extends BillingQueries {

    void addQueryListener(QueryListener listener);

    void addPurchaseListener(PurchaseResponseListener listener);

    void addSetupListener(BillingSetupListener listener);

    void addSetupListenerAndNotify(BillingSetupListener listener, boolean notify);

    void addDetailsListener(DetailsListener listener);
}
