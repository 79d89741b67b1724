/*
 * Called with the response to a purchase request.
 */
package billing.listener;

import app.billing.response.PurchaseResponse;

public interface PurchaseResponseListener {

    void onPurchase(PurchaseResponse purchaseResponse);
}
