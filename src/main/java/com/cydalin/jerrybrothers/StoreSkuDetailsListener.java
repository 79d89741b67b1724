/*
 * Listens for SKU details answers, storing each one in SkuCache and then refreshing the activity's
 * UI.
 */
package com.cydalin.jerrybrothers;

import billing.listener.DetailsListener;
import app.billing.response.SkuDetailsResponse;
import com.cydalin.jerrybrothers.media.SkuCache;

class StoreSkuDetailsListener implements DetailsListener {

    final IABActivity activity;

    StoreSkuDetailsListener(IABActivity activity){
        this.activity = activity;
    }

    @Override
    public void onSkuDetails(SkuDetailsResponse skuDetailsResponse) {
        // The cache is filled before updateUI runs, in that order.
        SkuCache.updateSkuDetails(skuDetailsResponse);
        activity.updateUI(false);
    }

}
