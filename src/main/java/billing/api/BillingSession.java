package billing.api;

import billing.listener.CallbackListener;
import billing.listener.DetailsListener;
import billing.listener.QueryListener;
import billing.listener.SkuListener;

/**
 * A host's billing connection: its queries and the listeners that hear the answers.
 */
public interface BillingSession extends BillingQueries {

    void addQueryListener(QueryListener listener);

    void addSkuListener(SkuListener listener);

    void addListener(CallbackListener listener);

    void addListenerAndNotify(CallbackListener listener, boolean notify);

    void addDetailsListener(DetailsListener listener);
}
