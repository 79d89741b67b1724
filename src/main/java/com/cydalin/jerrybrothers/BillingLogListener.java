/*
 * Logs each billing lifecycle callback at error level under the "IABLog" tag. No callback changes
 * state or returns anything, so the class only traces the order in which setup, requests and
 * responses arrive.
 */
package com.cydalin.jerrybrothers;

import android.util.Log;

import billing.listener.BillingEventListener;
import app.billing.BillingResponse;
import app.billing.RequestHolder;
import app.billing.response.ActivityRequest;
import app.billing.response.ConsumeResponse;
import app.billing.response.InventoryResponse;
import app.billing.response.PurchaseResponse;
import app.billing.response.Response;
import app.billing.response.SkuDetailsResponse;

class BillingLogListener implements BillingEventListener {

    final JBApplication application;

    BillingLogListener(JBApplication application){
        this.application = application;
    }

    /**
     * Apart from onSetupResponse, each override logs a fixed message and ignores its argument, so
     * a null argument has no effect on them.
     */
    @Override
    public void onRequest(ActivityRequest request) {
        Log.e("IABLog","JBApplication ----> billingListener ----> onRequest");
    }

    @Override
    public void onResponse(Response response) {
        Log.e("IABLog","JBApplication ----> billingListener ----> onResponse");
    }

    @Override
    public void onConsume(ConsumeResponse consumeResponse) {
        Log.e("IABLog","JBApplication ----> billingListener ----> onConsume");
    }

    @Override
    public void onInventory(InventoryResponse inventoryResponse) {
        Log.e("IABLog","JBApplication ----> billingListener ----> onInventory");
    }

    @Override
    public void onPurchase(PurchaseResponse purchaseResponse) {
        Log.e("IABLog","JBApplication ----> billingListener ----> onPurchase");
    }

    @Override
    public void onSkuDetails(SkuDetailsResponse skuDetailsResponse) {
        Log.e("IABLog","JBApplication ----> billingListener ----> onSkuDetails");
    }

    @Override
    public void onSetupResponse(BillingResponse billingResponse) {
        // Only the setup callback inspects its argument: isSuccessful picks which of two messages
        // is logged, so a failed store connection shows in the log. The argument must be non-null,
        // since isSuccessful is called on it directly.
        Log.e("IABLog", (billingResponse.isSuccessful() ?
                "JBApplication ----> billingListener ----> onSetupResponse successful"
                : "JBApplication ----> billingListener ----> onSetupResponse unsuccessful"));
    }

    @Override
    public void onSetupStarted(RequestHolder requestHolder) {
        Log.e("IABLog","JBApplication ----> billingListener ----> onSetupStarted");
    }
}
