package billing;

import android.app.Activity;

import java.util.Set;

import app.billing.response.InventoryRequest;
import app.billing.response.PurchaseRequest;
import app.billing.response.SkuDetailsRequest;

/**
 * Builds the requests that belong to an activity. They are cancelable, so they go stale when the
 * activity leaves.
 */
class BaseBillingController extends BillingRequestSender {

    protected void purchase(Activity activity, String sku) {
        sendRequest(new PurchaseRequest(activity, true, sku));
    }

    protected void queryInventorySkus(Activity activity, Set<String> skus) {
        sendRequest(new SkuDetailsRequest(activity, true, skus));
    }

    protected void loadInventory(Activity activity, boolean startOver) {
        sendRequest(new InventoryRequest(activity, true, startOver));
    }
}
