/*
 * Turns a billing inventory response into room ownership for MainActivity, writing each result
 * both into activity.roomPurchased and into the shared preferences. A verified all_rooms purchase
 * marks every room owned and returns early. Otherwise the first four-room set or its single skus
 * settle rooms 1 to 4, and the second set or its singles settle rooms 5 onward. After that, the ad
 * view is shown only while no room is purchased, and further pages are requested while the
 * response reports more. On the last page, or on a failed response, AssetManagingActivity is
 * launched with request code 3200 when resources need downloading and no copy is active.
 */
package com.cydalin.jerrybrothers;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import java.util.Map;

import billing.listener.QueryListener;
import app.store.billing.core.model.Purchase;
import app.billing.response.InventoryResponse;
import app.store.billing.verification.VerificationResult;

/**
 * Reaches the activity through the owning MainServiceConnection, and reads and changes its fields
 * directly.
 */
class InventoryListener implements QueryListener {

    final MainServiceConnection owner;

    InventoryListener(MainServiceConnection owner) {
        this.owner = owner;
    }

    /**
     * Walks every entry and returns the first purchase whose verification is SUCCESS and whose sku
     * equals the given one; entries with any other result are only logged. It returns null when
     * nothing matches, including for an empty map. The sku must not be null, since sku.equals is
     * called on it.
     */
    private Purchase findPurchase(Map<Purchase, VerificationResult> inventory, String sku) {
        Log.e("InvLog", "MainActivity ----> getPurchase called sku : " + sku + " inventory is empty : " + inventory.isEmpty());
        for (Map.Entry<Purchase, VerificationResult> entry : inventory.entrySet()) {
            VerificationResult result = entry.getValue();
            if (result == VerificationResult.SUCCESS) {
                Purchase purchase = entry.getKey();
                Log.e("InvLog", "MainActivity ----> getPurchase ----> VerificationResult SUCCESS");
                if (sku.equals(purchase.getSku())) {
                    // we got the purchase : return it
                    Log.e("InvLog", "MainActivity ----> getPurchase ----> purchased sku : " + sku);
                    return purchase;
                }
            } else {
                //Verification failed for this purchase, skip it.
                Log.e("InvLog", "MainActivity ----> getPurchase ----> Purchase Verification Failed!!! ");
            }
        }
        return null;
    }

    @Override
    public void onInventory(InventoryResponse inventoryResponse) {
        Map<Purchase, VerificationResult> inventory = inventoryResponse.getPurchaseVerifications();

        // Resources count as unlocked only when rUnlock is set and creditCount is at least 3; for
        // example, creditCount 2 gives false even with rUnlock true. The same value goes out as
        // the rUnlock extra on every launch below.
        boolean resUnlock =  (owner.activity.rUnlock && (owner.activity.creditCount >= 3));
        if (inventoryResponse.isSuccessful()) {
            Log.e("IABLog", "MainActivity ----> inventoryListener ----> onInventory : inventoryResponse successful");


            SharedPreferences.Editor editor = owner.activity.prefs.edit();
            // all_rooms takes priority: when it is found, the set and single-room skus are neither
            // checked nor written.
            Purchase purchase = findPurchase(inventory, "all_rooms");
            if (purchase != null) {
                editor.putBoolean("all_rooms", true);
                // Every entry becomes true, and no room is set back to false on this path.
                for (int i = 0; i < owner.activity.roomPurchased.length; i++) {
                    if (!owner.activity.roomPurchased[i])
                        owner.activity.roomPurchased[i] = true;
                }
                //Saving all the Purchases in SharedPreferences
                editor.apply();
                // This path launches the activity without waiting for further pages, and
                // gotInventory is not set, because the method returns right after.
                if ((owner.activity.needsResourceDownload(resUnlock)) && !AssetManagingActivity.active) {

                    Log.e("AssetLog", "MainActivity ----> assetManagingServiceConn ----> onInventory : starting AssetManagingActivity");
                    Intent intent = new Intent(owner.activity, AssetManagingActivity.class);
                    intent.putExtra("RoomPurchased", owner.activity.roomPurchased);
                    intent.putExtra("HasResources", owner.activity.hasResources);
                    intent.putExtra("rUnlock", resUnlock);

                    owner.activity.startActivityForResult(intent, 3200);
                }
                return;
            } else {
                editor.putBoolean("all_rooms", false);

                // Check for the first 4 rooms inapp purchases
                purchase = findPurchase(inventory, "four_room_set_1");
                if (purchase != null) {
                    editor.putBoolean("four_room_set_1", true);
                    //We enable first 4 rooms
                    for (int i = 1; i < 5; i++) {
                        // Indices 1 to 4 form the first set. Index 0 is not touched by the set or
                        // single-room checks, so it keeps the value the activity already had.
                        owner.activity.roomPurchased[i] = true;
                    }
                } else {
                    //no four room set purchase, we will handle individual ones
                    editor.putBoolean("four_room_set_1", false);
                    // Each single sku both sets and clears its slot, so a room whose purchase is
                    // missing or unverified in this response is marked as not owned.
                    purchase = findPurchase(inventory, "sports_room_1");
                    if (purchase != null) {
                        //purchase was done, set purchased to true
                        editor.putBoolean("sports_room_1", true);
                        owner.activity.roomPurchased[1] = true;
                    } else {
                        editor.putBoolean("sports_room_1", false);
                        owner.activity.roomPurchased[1] = false;
                    }

                    purchase = findPurchase(inventory, "bath_room_2");
                    if (purchase != null) {
                        //purchase was done, set purchased to true
                        editor.putBoolean("bath_room_2", true);
                        owner.activity.roomPurchased[2] = true;
                    } else {
                        editor.putBoolean("bath_room_2", false);
                        owner.activity.roomPurchased[2] = false;
                    }

                    purchase = findPurchase(inventory, "kitchen_room_3");
                    if (purchase != null) {
                        //purchase was done, set purchased to true
                        editor.putBoolean("kitchen_room_3", true);
                        owner.activity.roomPurchased[3] = true;
                    } else {
                        editor.putBoolean("kitchen_room_3", false);
                        owner.activity.roomPurchased[3] = false;
                    }

                    purchase = findPurchase(inventory, "bed_room_4");
                    if (purchase != null) {
                        //purchase was done, set purchased to true
                        editor.putBoolean("bed_room_4", true);
                        owner.activity.roomPurchased[4] = true;
                    } else {
                        editor.putBoolean("bed_room_4", false);
                        owner.activity.roomPurchased[4] = false;
                    }
                }
            }

            // Do the same thing for next four here
            purchase = findPurchase(inventory, "four_room_set_2");
            // The second set is checked whether or not the first set was found, so the two halves
            // are settled independently.
            if (purchase != null) {
                editor.putBoolean("four_room_set_2", true);
                //We enable the remaining rooms
                for (int i = 5; i < owner.activity.roomPurchased.length; i++) {
                    // Runs from 5 to the end of the array, whatever its length; the single checks
                    // below reach only index 8.
                    owner.activity.roomPurchased[i] = true;
                }
            } else {
                //no four room set purchase, we will handle individual ones
                editor.putBoolean("four_room_set_2", false);
                purchase = findPurchase(inventory, "study_room_5");
                if (purchase != null) {
                    //purchase was done, set purchased to true
                    editor.putBoolean("study_room_5", true);
                    owner.activity.roomPurchased[5] = true;
                } else {
                    editor.putBoolean("study_room_5", false);
                    owner.activity.roomPurchased[5] = false;
                }

                purchase = findPurchase(inventory, "toys_room_6");
                if (purchase != null) {
                    //purchase was done, set purchased to true
                    editor.putBoolean("toys_room_6", true);
                    owner.activity.roomPurchased[6] = true;
                } else {
                    editor.putBoolean("toys_room_6", false);
                    owner.activity.roomPurchased[6] = false;
                }

                purchase = findPurchase(inventory, "gym_room_7");
                if (purchase != null) {
                    //purchase was done, set purchased to true
                    editor.putBoolean("gym_room_7", true);
                    owner.activity.roomPurchased[7] = true;
                } else {
                    editor.putBoolean("gym_room_7", false);
                    owner.activity.roomPurchased[7] = false;
                }

                purchase = findPurchase(inventory, "garage_room_8");
                if (purchase != null) {
                    //purchase was done, set purchased to true
                    editor.putBoolean("garage_room_8", true);
                    owner.activity.roomPurchased[8] = true;
                } else {
                    editor.putBoolean("garage_room_8", false);
                    owner.activity.roomPurchased[8] = false;
                }
            }

            //Saving all the Purchases in SharedPreferences
            editor.apply();
            // Ads stay visible only while hasNoPurchasedRooms returns true, and they are hidden
            // once it returns false.
            owner.activity.adView.setVisibility((owner.activity.hasNoPurchasedRooms()) ? View.VISIBLE : View.GONE);

            // When more purchases are pending, loadInventory(false) asks for them. The download check
            // and gotInventory wait for the last response.
            if(inventoryResponse.isHasMore()) { //checking the end of the list of returned Purchases
                Log.e("IABLog", "inventory has got more items");
                owner.activity.activityResultDelegate.loadInventory(false);
            }
            else {
                // Reached only on the last page, so the download decision sees the ownership
                // applied from every page.
                if((owner.activity.needsResourceDownload(resUnlock))) {
                    Log.e("IABLog", "need to download resources");
                    if(!AssetManagingActivity.active) {
                        Log.e("AssetLog", "MainActivity ----> assetManagingServiceConn ----> onInventory 2nd call : starting AssetManagingActivity");
                        Intent intent = new Intent(owner.activity, AssetManagingActivity.class);
                        intent.putExtra("RoomPurchased", owner.activity.roomPurchased);
                        intent.putExtra("HasResources", owner.activity.hasResources);
                        intent.putExtra("rUnlock", resUnlock);

                        owner.activity.startActivityForResult(intent, 3200);
                    }
                }
                // Set after the launch check. SetupListener reads this flag and skips loading the
                // inventory once it is true.
                owner.activity.gotInventory = true;

                Log.e("InvLog", "Testing all purchases from google server");
                // findPurchase only logs the verification state of each sku here
                for (int i = 0; i < 11; i++) {
                    // Index 0 matches no case, so the loop checks the skus for indices 1 to 10,
                    // and each call only writes log lines.
                    switch (i) {
                        case 1:
                            findPurchase(inventory, "sports_room_1");
                            break;
                        case 2:
                            findPurchase(inventory, "bath_room_2");
                            break;
                        case 3:
                            findPurchase(inventory, "kitchen_room_3");
                            break;
                        case 4:
                            findPurchase(inventory, "bed_room_4");
                            break;
                        case 5:
                            findPurchase(inventory, "study_room_5");
                            break;
                        case 6:
                            findPurchase(inventory, "toys_room_6");
                            break;
                        case 7:
                            findPurchase(inventory, "gym_room_7");
                            break;
                        case 8:
                            findPurchase(inventory, "garage_room_8");
                            break;
                        case 9:
                            findPurchase(inventory, "four_room_set_1");
                            break;
                        case 10:
                            findPurchase(inventory, "four_room_set_2");
                            break;
                        case 11:
                            findPurchase(inventory, "all_rooms");
                            break;
                    }
                }
            }
        }
        else {  //else part for if(inventoryResponse.isSuccessful());
            // A failed response changes no ownership or preferences. It only launches the download
            // screen from the ownership already held, when a download is needed and no copy is
            // active.
            if((owner.activity.needsResourceDownload(resUnlock)) && !AssetManagingActivity.active) {
                Log.e("AssetLog", "MainActivity ----> assetManagingServiceConn ----> onInventory 3rd call : starting AssetManagingActivity");
                Log.e("IABLog", "MainActivity ----> inventoryListener ----> onInventory : inventoryResponse unsuccessful");
                Intent intent = new Intent(owner.activity, AssetManagingActivity.class);
                intent.putExtra("RoomPurchased", owner.activity.roomPurchased);
                intent.putExtra("HasResources", owner.activity.hasResources);
                intent.putExtra("rUnlock", resUnlock);

                owner.activity.startActivityForResult(intent, 3200);
            }
        }
    }

}
