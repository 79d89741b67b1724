/*
 * Once the billing connection is set up, starts loading the inventory unless the activity already
 * has it. It also queries SKU details for roomSkus when SkuCache holds none. A failed setup is
 * only logged, and the start callback does nothing.
 */
package com.cydalin.jerrybrothers;

import android.util.Log;

import billing.listener.BillingSetupListener;
import app.billing.BillingResponse;
import app.billing.RequestHolder;
import com.cydalin.jerrybrothers.media.SkuCache;

class StoreSetupListener implements BillingSetupListener {

    final IABActivity activity;

    StoreSetupListener(IABActivity activity){
        this.activity = activity;
    }


    @Override
    public void onSetupStarted(RequestHolder requestHolder) {
    }

    @Override
    public void onSetupResponse(BillingResponse billingResponse) {
        if (billingResponse.isSuccessful()) {
            Log.e("IABLog", "IABActivity ----> setupListener ----> onSetupResponse : successful");
            // gotInventory prevents a repeat inventory load when setup succeeds again.
            if(!activity.gotInventory)
                activity.iabHelper.loadInventory(true);
            if(SkuCache.isEmpty()) {
                activity.iabHelper.queryInventorySkus(SkuCache.roomSkus);
            }

        }
        else {
            Log.e("IABLog", "IABActivity ----> setupListener ----> onSetupResponse : unsuccessful");
        }
    }
}
