package com.cydalin.jerrybrothers;

import billing.lib.core.listener.PurchaseVerificationCallback;
import app.billing.response.SkuDetailsResponse;
import com.cydalin.jerrybrothers.media.SkuCache;

/**
 * Receives SKU detail responses and stores them in SkuCache.
 */
class PurchaseVerificationListener implements PurchaseVerificationCallback {

    final MainServiceConnection owner;

    PurchaseVerificationListener(MainServiceConnection owner) {
        this.owner = owner;
    }

    @Override
    public void onVerificationResult(SkuDetailsResponse response) {
        //Store the returned response in SkuCache.
        SkuCache.storeSkuDetails(response);
    }

}
