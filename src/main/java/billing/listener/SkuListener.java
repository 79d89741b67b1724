package billing.listener;

import app.billing.response.PurchaseResponse;

public interface SkuListener {

    void onPurchase(PurchaseResponse purchaseResponse);
}
