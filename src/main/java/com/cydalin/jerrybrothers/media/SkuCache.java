/*
 * Keeps a process-wide map from SKU string to billing SkuDetails, filled by updateSkuDetails from
 * a store response and read through get and isEmpty until clear empties it; roomSkus is a fixed
 * set of room-related SKU names held alongside.
 */
package com.cydalin.jerrybrothers.media;

import android.util.Log;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.store.billing.core.model.SkuDetails;
import app.billing.response.SkuDetailsResponse;

public final class SkuCache
{
    public static final Set<String> roomSkus
            = new HashSet<>(Arrays.asList(
            "all_rooms", "four_room_set_1", "four_room_set_2", "sports_room_1",
            "bath_room_2",  "kitchen_room_3", "bed_room_4", "study_room_5",
            "toys_room_6", "gym_room_7", "garage_room_8"));

    private static final Map<String, SkuDetails> skuDetails = new HashMap<>();

    public static SkuDetails get(String sku) {
        return skuDetails.get(sku);
    }

    public static void clear() {
        skuDetails.clear();
    }

    /**
     * An unsuccessful response changes nothing; otherwise valid entries are added, a repeated SKU
     * replaces its earlier details, and entries absent from the response stay cached.
     */
    public static void updateSkuDetails(SkuDetailsResponse skuDetailsResponse) {
        Collection<SkuDetails> details = skuDetailsResponse.getSkuDetails();
        if (!skuDetailsResponse.isSuccessful()) {
            Log.e("IABLog", "updateSkuDetails ----> skuDetailsResponse unsuccessful");
            return;
        }

        for (SkuDetails skuDetail: details) {
            String sku = skuDetail.getSku();
            if (skuDetail.isInvalid())  continue;
            skuDetails.put(sku, skuDetail);
        }
    }

    public static boolean isEmpty() {
        return skuDetails.isEmpty();
    }
}
