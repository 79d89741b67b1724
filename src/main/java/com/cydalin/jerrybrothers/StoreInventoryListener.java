/*
 * Rebuilds the activity's record of owned rooms from a store inventory query. Only purchases whose
 * verification result is SUCCESS count. Each set or room SKU is looked up with findPurchase, its
 * preference flag is written true or false, and the matching roomPurchased entries are set.
 * Bundles are checked before single rooms: all_rooms marks everything, and a four-room set skips
 * the individual checks for its own rooms. After the commit it requests more inventory when the
 * response reports more, then refreshes the UI.
 */
package com.cydalin.jerrybrothers;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;

import billing.listener.QueryListener;
import app.billing.response.InventoryResponse;
import app.store.billing.core.model.Purchase;
import app.store.billing.verification.VerificationResult;

class StoreInventoryListener implements QueryListener {

    final IABActivity activity;

    StoreInventoryListener(IABActivity activity){
        this.activity = activity;
    }

    @Override
    public void onInventory(InventoryResponse inventoryResponse) {
        // The map pairs each owned purchase with its verification result. It is read before
        // success is checked but used only on the success path.
        Map<Purchase, VerificationResult> ownedPurchases = inventoryResponse.getPurchaseVerifications();
        if (inventoryResponse.isSuccessful()) {
            Log.e("IABLog", "IABActivity ----> onInventory ----> inventoryResponse Successful");
            SharedPreferences.Editor preferencesEditor = activity.preferences.edit();
            // all_rooms is checked first; finding it marks every index, including index 0, which
            // no other SKU affects.
            Purchase purchase = findPurchase(ownedPurchases, "all_rooms");
            if(purchase != null){
                preferencesEditor.putBoolean("all_rooms",true);
                for(int i=0;i<activity.roomPurchased.length;i++){
                    if(!activity.roomPurchased[i]){
                        activity.roomPurchased[i] = true;
                    }
                }
                // Returning here skips all set and room lookups, since all_rooms already covers
                // every room.
                return;
            }
            else{
                // From here on, each SKU writes an explicit false when absent. A flag left true by
                // an earlier purchase or query is therefore cleared if this inventory no longer
                // shows it.
                preferencesEditor.putBoolean("all_rooms",false);
                purchase = findPurchase(ownedPurchases, "four_room_set_1");
                if(purchase != null){
                    preferencesEditor.putBoolean("four_room_set_1",true);
                    // Set 1 only raises indices 1 to 4 and never clears them, and the single-room
                    // preference flags are left untouched.
                    for(int i=1;i<5;i++){
                        activity.roomPurchased[i] = true;
                    }
                }
                else{
                    preferencesEditor.putBoolean("four_room_set_1",false);
                    purchase = findPurchase(ownedPurchases, "sports_room_1");
                    if(purchase != null){
                        preferencesEditor.putBoolean("sports_room_1",true);
                        activity.roomPurchased[1] = true;
                    }
                    else{
                        // Unlike the set branches, a missing single room also clears its array
                        // entry. Example: a verified inventory holding only bath_room_2 gives
                        // [1]=false, [2]=true, [3]=false and [4]=false, and rooms 5 to 8 all
                        // become false.
                        preferencesEditor.putBoolean("sports_room_1",false);
                        activity.roomPurchased[1] = false;
                    }
                    purchase = findPurchase(ownedPurchases, "bath_room_2");
                    if(purchase != null){
                        preferencesEditor.putBoolean("bath_room_2",true);
                        activity.roomPurchased[2] = true;
                    }
                    else{
                        preferencesEditor.putBoolean("bath_room_2",false);
                        activity.roomPurchased[2] = false;
                    }
                    purchase = findPurchase(ownedPurchases, "kitchen_room_3");
                    if(purchase != null){
                        preferencesEditor.putBoolean("kitchen_room_3",true);
                        activity.roomPurchased[3] = true;
                    }
                    else{
                        preferencesEditor.putBoolean("kitchen_room_3",false);
                        activity.roomPurchased[3] = false;
                    }
                    purchase = findPurchase(ownedPurchases, "bed_room_4");
                    if(purchase != null){
                        preferencesEditor.putBoolean("bed_room_4",true);
                        activity.roomPurchased[4] = true;
                    }
                    else{
                        preferencesEditor.putBoolean("bed_room_4",false);
                        activity.roomPurchased[4] = false;
                    }
                }
                // The second set is checked whatever the first set's outcome, so owning both sets
                // marks indices 1 to 4 and 5 onward with no single-room lookups.
                purchase = findPurchase(ownedPurchases, "four_room_set_2");
                if(purchase != null){
                    preferencesEditor.putBoolean("four_room_set_2",true);
                    // Covers index 5 up to the end of the array.
                    for(int i=5;i<activity.roomPurchased.length;i++){
                        activity.roomPurchased[i] = true;
                    }
                }
                else{
                    preferencesEditor.putBoolean("four_room_set_2",false);
                    purchase = findPurchase(ownedPurchases, "study_room_5");
                    if(purchase != null){
                        preferencesEditor.putBoolean("study_room_5",true);
                        activity.roomPurchased[5] = true;
                    }
                    else{
                        preferencesEditor.putBoolean("study_room_5",false);
                        activity.roomPurchased[5] = false;
                    }
                    purchase = findPurchase(ownedPurchases, "toys_room_6");
                    if(purchase != null){
                        preferencesEditor.putBoolean("toys_room_6",true);
                        activity.roomPurchased[6] = true;
                    }
                    else{
                        preferencesEditor.putBoolean("toys_room_6",false);
                        activity.roomPurchased[6] = false;
                    }
                    purchase = findPurchase(ownedPurchases, "gym_room_7");
                    if(purchase != null){
                        preferencesEditor.putBoolean("gym_room_7",true);
                        activity.roomPurchased[7] = true;
                    }
                    else{
                        preferencesEditor.putBoolean("gym_room_7",false);
                        activity.roomPurchased[7] = false;
                    }
                    purchase = findPurchase(ownedPurchases, "garage_room_8");
                    if(purchase != null){
                        preferencesEditor.putBoolean("garage_room_8",true);
                        activity.roomPurchased[8] = true;
                    }
                    else{
                        preferencesEditor.putBoolean("garage_room_8",false);
                        activity.roomPurchased[8] = false;
                    }
                }
            }
            preferencesEditor.commit();
            // When the response reports more items, a further inventory load with argument false
            // starts before the UI refresh.
            if (inventoryResponse.isHasMore()) activity.iabHelper.loadInventory(false);
            // updateUI runs after the commit, so it sees the array just rebuilt.
            activity.updateUI(false);
        }
        else {
            Log.e("IABLog", "IABActivity ----> inventoryListener ----> onInventory : inventoryResponse unsuccessful");
        }
    }

    /**
     * Linear search over the map. It returns the first entry whose verification is SUCCESS and
     * whose SKU equals skuToFind, or null when none matches, which includes an empty map. Entries
     * that failed verification are logged and skipped, so an unverified purchase counts as not
     * owned. One response makes at most eleven calls, each a full scan.
     */
    private Purchase findPurchase(Map<Purchase,VerificationResult> ownedPurchases, String skuToFind){

        Log.e("IABLog", "IABActivity ----> getPurchase called sku : " + skuToFind + " inventory is empty : " + ownedPurchases.isEmpty());

        Iterator<Map.Entry<Purchase, VerificationResult>> iterator = ownedPurchases.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<Purchase, VerificationResult> entry = iterator.next();
            if (entry.getValue() == VerificationResult.SUCCESS) {
                Log.e("IABLog", "IABActivity ----> getPurchase ----> " +
                        "VerificationResult SUCCESS");
                Purchase purchase = entry.getKey();
                // equals is called on skuToFind, so a purchase with a null SKU simply does not
                // match.
                if (skuToFind.equals(purchase.getSku())) {
                    Log.e("IABLog", "IABActivity ----> getPurchase ----> " +
                            "purchased sku : " + skuToFind);
                    return purchase;
                }
            }
            else{
                Log.e("IABLog", "IABActivity ----> getPurchase ----> " +
                        "Purchase Verification Failed!!!");
            }
        }
        return null;
    }

}
