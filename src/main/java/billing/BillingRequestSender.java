/*
 * Base sender for SKU queries: each query becomes a SkuDetailsRequest handed to the shared
 * BillingState. Subclasses can override sendRequest to hold back or reroute requests.
 */
package billing;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import billing.api.BillingQueries;
import app.billing.response.ActivityRequest;
import app.billing.response.SkuDetailsRequest;

class BillingRequestSender implements BillingQueries {

    protected final BillingState state = BillingState.getInstance();

    @Override
    public void queryInventorySkus(Set<String> skus) {
        sendRequest(new SkuDetailsRequest(skus));
    }

    protected void sendRequest(final ActivityRequest request) {
        state.enqueueRequest(request);
    }

    @Override
    public final void queryInventory(final String ...skus) {
        // Duplicate SKUs collapse into one set entry; calling it with no arguments queries an
        // empty set.
        queryInventorySkus(new HashSet<String>(Arrays.asList(skus)));
    }
}
