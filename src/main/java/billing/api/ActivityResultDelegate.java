package billing.api;

import android.app.Activity;
import android.content.Intent;

/**
 * Billing for one activity. The activity hands it every onActivityResult.
 */
public interface ActivityResultDelegate extends BillingSession {

    void purchase(String sku);

    void loadInventory(boolean startOver);

    void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
