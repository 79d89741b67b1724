/*
 * Passes every SKU details response straight to SkuCache.updateSkuDetails. StoreSetupListener
 * checks SkuCache.isEmpty before it queries details again.
 */
package com.cydalin.jerrybrothers;

import billing.listener.DetailsListener;
import app.billing.response.SkuDetailsResponse;
import com.cydalin.jerrybrothers.media.SkuCache;

class SkuDetailsListener implements DetailsListener {

    final MainServiceConnection owner;

    SkuDetailsListener(MainServiceConnection owner) {
        this.owner = owner;
    }

    @Override
    public void onSkuDetails(SkuDetailsResponse response) {
        //Store the returned response in SkuCache.
        SkuCache.updateSkuDetails(response);
    }

}
