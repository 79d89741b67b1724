package com.cydalin.jerrybrothers;

import iab.client.core.listener.SkuDetailsCallback;
import app.billing.response.SkuDetailsResponse;
import com.cydalin.jerrybrothers.media.SkuCache;

class SkuDetailsListener implements SkuDetailsCallback {

    final IABActivity activity;

    SkuDetailsListener(IABActivity activity){
        this.activity = activity;
    }

    @Override
    public void onSkuDetails(SkuDetailsResponse skuDetailsResponse) {
        // Every response goes into the cache here without an isSuccessful check, and then the UI
        // is refreshed.
        SkuCache.put(skuDetailsResponse);
        activity.updateUI(false);
    }

}
