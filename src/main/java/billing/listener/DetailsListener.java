/*
 * Called with the response to a SKU details request.
 */
package billing.listener;

import app.billing.response.SkuDetailsResponse;

public interface DetailsListener {

    void onSkuDetails(SkuDetailsResponse skuDetailsResponse);
}
