/*
 * Responds to billing setup. A successful setup arriving before MainActivity has its inventory
 * loads the first inventory page, clears SkuCache and queries details for SkuCache.roomSkus. A
 * failed setup, or one arriving after the inventory was received, is only logged.
 */
package com.cydalin.jerrybrothers;

import android.util.Log;

import billing.listener.BillingSetupListener;
import app.billing.BillingResponse;
import app.billing.RequestHolder;
import com.cydalin.jerrybrothers.media.SkuCache;

class SetupListener implements BillingSetupListener {

    final MainServiceConnection owner;

    SetupListener(MainServiceConnection owner) {
        this.owner = owner;
    }

    @Override
    public void onSetupResponse(BillingResponse response) {
        // InventoryListener sets gotInventory on the last page, so later setup notices do not load
        // purchases again.
        if (!response.isSuccessful() || owner.activity.gotInventory) {
            // failed setup or inventory already received
            Log.e("IABLog", "MainActivity ----> setupListener ----> onSetupResponse : unsuccessful or gotInventory : " + owner.activity.gotInventory);
        } else {
            // success. So let's get the inventory/purchases
            Log.e("IABLog", "MainActivity ----> setupListener ----> onSetupResponse : successful");
            // true here marks the first request, while InventoryListener passes false when it asks
            // for further pages.
            owner.activity.activityResultDelegate.loadInventory(true);
            SkuCache.clear();
            owner.activity.activityResultDelegate.queryInventorySkus(SkuCache.roomSkus);
        }
    }

    @Override
    public void onSetupStarted(RequestHolder requestHolder) {
        Log.e("IABLog", "MainActivity ----> setupListener ----> onSetupStarted");
    }

}
