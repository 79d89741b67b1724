/*
 * Applies the result of a purchase. On success it reads the bought SKU, logs an analytics event
 * and a Flurry event, stores a flag in preferences and marks rooms in the activity's roomPurchased
 * array. It then puts the array into the activity's result intent and refreshes the UI. If
 * AssetManagingActivity is not active, it starts it for a result with code 3200, passing the
 * ownership array, hasResources and rUnlock. A failed response is only logged as JSON.
 */
package com.cydalin.jerrybrothers;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import billing.listener.PurchaseResponseListener;
import app.billing.response.PurchaseResponse;
import app.store.billing.core.model.Purchase;
import com.flurry.android.FlurryAgent;

class PurchaseListener implements PurchaseResponseListener {

    /**
     * The IABActivity whose preferences, roomPurchased array, result intent, analytics and UI this
     * listener updates.
     */
    final IABActivity activity;

    PurchaseListener(IABActivity activity){
        this.activity = activity;
    }

    @Override
    public void onPurchase(PurchaseResponse purchaseResponse) {
        String sku;
        if (purchaseResponse.isSuccessful()) {
            Log.e("IABLog", "IABActivity ----> onPurchase ----> Purchase Response successful");
            // A successful response with no purchase leaves sku null. The preference block is
            // then skipped, but the result extra, UI refresh and launch below still run.
            Purchase currentOwnedPurchase = purchaseResponse.getPurchase();
            if(currentOwnedPurchase != null){
                sku = currentOwnedPurchase.getSku();
            }
            else{
                sku = null;
            }

            Log.e("IABLog", "IABActivity ----> onPurchase ----> Purchased SKU : " + sku);

            if(sku != null) {
                Bundle iabBundle = new Bundle();
                // The analytics event carries the SKU under "item_id" and is logged before the SKU
                // is matched, so SKUs that match no branch below are still reported.
                iabBundle.putString("item_id", sku);
                activity.analytics.logEvent("ecommerce_purchase", iabBundle);

                // One editor collects the flag for the matched SKU; commit later writes it
                // synchronously.
                SharedPreferences.Editor preferencesEditor = activity.preferences.edit();

                // all_rooms marks every index of roomPurchased, including index 0, which no other
                // SKU touches. Its branch does its own commit, result extra, UI refresh and asset
                // launch, then returns, so the per-room checks below never run for it.
                if(sku.equals("all_rooms")){
                    FlurryAgent.logEvent("IAP_Completed_all_rooms");
                    preferencesEditor.putBoolean("all_rooms",true);
                    for(int i=0;i<activity.roomPurchased.length;i++){
                        if(!activity.roomPurchased[i]){
                            activity.roomPurchased[i] = true;
                        }
                    }
                    preferencesEditor.commit();
                    activity.resultIntent.putExtra("RoomPurchased", activity.roomPurchased);
                    activity.updateUI(false);
                    if(!AssetManagingActivity.active) {
                        Log.e("AssetLog", "IABActivity ----> purchaseListener ----> " +
                                "onPurchase, starting AssetManagingActivity");
                        Intent assetIntent = new Intent(activity, AssetManagingActivity.class);
                        assetIntent.putExtra("RoomPurchased", activity.roomPurchased);
                        assetIntent.putExtra("HasResources", activity.hasResources);
                        assetIntent.putExtra("rUnlock", activity.rUnlock);
                        // The launch passes the same three extras as the shared tail below, with
                        // request code 3200.
                        activity.startActivityForResult(assetIntent, 3200);
                    }
                    return;
                }

                // Only one comparison can match, since sku holds a single SKU. Set 1 covers
                // indices 1 to 4, and the single-room checks run only for other SKUs.
                if(sku.equals("four_room_set_1")){
                    FlurryAgent.logEvent("IAP_Completed_four_room_set_1");
                    preferencesEditor.putBoolean("four_room_set_1",true);
                    // Covers indices 1 to 4, since the bound 5 is exclusive.
                    for(int i=1;i<5;i++){
                        activity.roomPurchased[i] = true;
                    }
                }else {

                    // Each single-room SKU maps to the index in its name. For example,
                    // "kitchen_room_3" sets roomPurchased[3] and the "kitchen_room_3" preference.
                    if(sku.equals("sports_room_1")){
                        FlurryAgent.logEvent("IAP_Completed_sports_room_1");
                        preferencesEditor.putBoolean("sports_room_1",true);
                        activity.roomPurchased[1] = true;
                    }

                    if(sku.equals("bath_room_2")){
                        FlurryAgent.logEvent("IAP_Completed_bath_room_2");
                        preferencesEditor.putBoolean("bath_room_2",true);
                        activity.roomPurchased[2] = true;
                    }

                    if(sku.equals("kitchen_room_3")){
                        FlurryAgent.logEvent("IAP_Completed_kitchen_room_3");
                        preferencesEditor.putBoolean("kitchen_room_3",true);
                        activity.roomPurchased[3] = true;
                    }

                    if(sku.equals("bed_room_4")){
                        FlurryAgent.logEvent("IAP_Completed_bed_room_4");
                        preferencesEditor.putBoolean("bed_room_4",true);
                        activity.roomPurchased[4] = true;
                    }
                }

                // Runs for every SKU that is not all_rooms, including set 1 and rooms 1 to 4.
                // Those SKUs match nothing here, so only the else branch's comparisons run, and
                // all of them fail.
                if(sku.equals("four_room_set_2")){
                    FlurryAgent.logEvent("IAP_Completed_four_room_set_2");
                    preferencesEditor.putBoolean("four_room_set_2",true);
                    // Set 2 covers index 5 up to the end of the array; for an array of length 9
                    // that is indices 5 to 8.
                    for(int i=5;i<activity.roomPurchased.length;i++){
                        activity.roomPurchased[i] = true;
                    }
                }else{

                    if(sku.equals("study_room_5")){
                        FlurryAgent.logEvent("IAP_Completed_study_room_5");
                        preferencesEditor.putBoolean("study_room_5",true);
                        activity.roomPurchased[5] = true;
                    }

                    if(sku.equals("toys_room_6")){
                        FlurryAgent.logEvent("IAP_Completed_toys_room_6");
                        preferencesEditor.putBoolean("toys_room_6",true);
                        activity.roomPurchased[6] = true;
                    }

                    if(sku.equals("gym_room_7")){
                        FlurryAgent.logEvent("IAP_Completed_gym_room_7");
                        preferencesEditor.putBoolean("gym_room_7",true);
                        activity.roomPurchased[7] = true;
                    }

                    if(sku.equals("garage_room_8")){
                        FlurryAgent.logEvent("IAP_Completed_garage_room_8");
                        preferencesEditor.putBoolean("garage_room_8",true);
                        activity.roomPurchased[8] = true;
                    }
                }

                // An SKU that matched no branch still reaches this commit, which then writes
                // nothing new.
                preferencesEditor.commit();
            }

            // The whole array goes into the result intent, so it carries rooms owned earlier as
            // well as the one just bought.
            activity.resultIntent.putExtra("RoomPurchased", activity.roomPurchased);

            activity.updateUI(false);

            // AssetManagingActivity.active prevents a second launch while that activity is already
            // running.
            if(!AssetManagingActivity.active) {
                Log.e("AssetLog", "IABActivity ----> purchaseListener ----> " +
                        "onPurchase 2nd call, starting AssetManagingActivity");
                Intent assetIntent = new Intent(activity, AssetManagingActivity.class);
                assetIntent.putExtra("RoomPurchased", activity.roomPurchased);
                assetIntent.putExtra("HasResources", activity.hasResources);
                assetIntent.putExtra("rUnlock", activity.rUnlock);
                activity.startActivityForResult(assetIntent, 3200);
            }

        }
        else {
            // toJson is called only on the failure path, so the full response appears only in this
            // error log.
            Log.e("IABLog", "IABActivity ----> onPurchase ----> " +
                    "Purchase Response unsuccessful" + " : " + purchaseResponse.toJson().toString());
        }
    }
}
