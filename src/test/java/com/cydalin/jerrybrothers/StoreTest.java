/*
 * Robolectric tests of the in-app store. They open it from the main screen's buy button and check
 * every offer and its price, then make a purchase that the billing provider refuses, then deliver
 * verified purchases straight to a PurchaseListener. Both tests go through openStoreFromBuyButton,
 * which waits until the inventory answer has reached preferences and the SKU details have filled
 * the price labels. setUp resets permissions, the SKU cache and billing. tearDown destroys the
 * activity, waits for billing to go idle and clears the static owned flag, so no test sees
 * another's state.
 */
package com.cydalin.jerrybrothers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.cydalin.jerrybrothers.media.SkuCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

import app.billing.response.PurchaseResponse;
import app.billing.response.ResponseCode;
import app.store.billing.core.model.Purchase;
import app.store.billing.verification.VerificationResult;
import billing.provider.PlayStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * OFFERS and PRICES are parallel arrays of 11 entries: index i of one is an offer view and
     * index i of the other is its price label, so both must keep the same order and length.
     */
    private static final int[] OFFERS = {R.id.iap_room_1, R.id.iap_room_2, R.id.iap_room_3, R.id.iap_room_4,
            R.id.iap_room_5, R.id.iap_room_6, R.id.iap_room_7, R.id.iap_room_8, R.id.iap_room_pack_1,
            R.id.iap_room_pack_2, R.id.iap_room_pack_all};
    private static final int[] PRICES = {R.id.iap_room_value_1, R.id.iap_room_value_2, R.id.iap_room_value_3,
            R.id.iap_room_value_4, R.id.iap_room_value_5, R.id.iap_room_value_6, R.id.iap_room_value_7,
            R.id.iap_room_value_8, R.id.iap_room_value_pack_1, R.id.iap_room_value_pack_2,
            R.id.iap_room_value_pack_all};

    private ActivityController<IABActivity> store;

    @Before
    public void setUp() {
        Device.grantAll();
        // Cleared before setupBilling, so billing starts from an empty SkuCache.
        SkuCache.clear();
        ((JBApplication) Device.app()).setupBilling();
    }

    @After
    public void tearDown() {
        // store is set only by openStoreFromBuyButton, so a test that never opened the store skips
        // the lifecycle teardown.
        if (store != null) store.pause().stop().destroy();
        Device.billingIdle();
        // PlayStoreProvider keeps owned SKUs in a static set shared by every instance, so the flag
        // set by one test must be cleared here or it would reach the next.
        PlayStoreProvider.setOwned("bath_room_2", false);
    }

    private IABActivity openStoreFromBuyButton() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        main.buttonClick(main.findViewById(R.id.buy));
        IntentForResult buy = shadowOf(main).getNextStartedActivityForResult();
        // The buy button must start the store for a result with this request code.
        assertEquals(3300, buy.requestCode);
        // The default of true makes this fail when the extra is missing, so gotInventory must be
        // present and false.
        assertFalse(buy.intent.getBooleanExtra("gotInventory", true));
        store = Robolectric.buildActivity(IABActivity.class, buy.intent).setup();
        IABActivity activity = store.get();
        TextView allRoomsPrice = activity.findViewById(R.id.iap_room_value_pack_all);
        // Polls for up to 5000 ms until bath_room_2 has been written to preferences (inventory
        // done) and the all-rooms label shows the price (SKU details done).
        assertTrue(Device.settle(() -> activity.preferences.contains("bath_room_2")
                && "0.99 USD".equals(allRoomsPrice.getText().toString()), 5000));
        return activity;
    }

    private static PurchaseResponse verified(String sku) {
        Purchase purchase = new Purchase(sku, "{\"productId\":\"" + sku + "\"}", "signature");
        return new PurchaseResponse(ResponseCode.SUCCESS, "store", purchase, VerificationResult.SUCCESS);
    }

    @Test
    public void buyButtonOpensStoreListingUnownedRoomsWithPricesWhosePurchaseTheStandInRefuses() {
        // The owned SKU comes back in the inventory with an empty signature, and the assertion
        // below expects it stored as false.
        PlayStoreProvider.setOwned("bath_room_2", true);
        IABActivity activity = openStoreFromBuyButton();
        for (int i = 0; i < OFFERS.length; i++) {
            assertEquals(View.VISIBLE, activity.findViewById(OFFERS[i]).getVisibility());
            assertEquals("0.99 USD", ((TextView) activity.findViewById(PRICES[i])).getText().toString());
        }
        SharedPreferences prefs = activity.preferences;
        assertFalse(prefs.getBoolean("bath_room_2", true));
        // A copy of every preference, compared after the refused purchase to prove nothing was
        // written.
        Map<String, ?> before = new HashMap<>(prefs.getAll());

        activity.findViewById(R.id.iap_room_1).performClick();
        // Waits for exactly one onPurchase entry. The provider answers USER_CANCELED for a SKU
        // that is not owned, and the log must report it.
        assertTrue(Device.settle(() -> Device.billingLogCount("onPurchase") == 1, 5000));
        assertTrue(ShadowLog.getLogsForTag("IABLog").stream().anyMatch(item ->
                item.msg.contains("Purchase Response unsuccessful") && item.msg.contains("USER_CANCELED")));
        assertFalse(activity.roomPurchased[1]);
        assertEquals(before, prefs.getAll());
        // A refused purchase must start no activity.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void verifiedPurchaseUnlocksItsRoomsSetsTheResultAndOpensTheAssetScreen() {
        IABActivity activity = openStoreFromBuyButton();
        // Feeds verified purchases to the listener directly, because the provider never returns a
        // successful purchase.
        PurchaseListener listener = new PurchaseListener(activity);

        listener.onPurchase(verified("four_room_set_1"));
        // four_room_set_1 sets indices 0 to 4 of the nine flags. The result intent must carry the
        // same array, pack 1 is hidden and pack 2 stays on offer.
        assertArrayEquals(new boolean[] {true, true, true, true, true, false, false, false, false},
                activity.roomPurchased);
        assertTrue(activity.preferences.getBoolean("four_room_set_1", false));
        assertArrayEquals(activity.roomPurchased, activity.resultIntent.getBooleanArrayExtra("RoomPurchased"));
        assertEquals(View.GONE, activity.findViewById(R.id.iap_room_pack_1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iap_room_pack_2).getVisibility());
        IntentForResult assets = shadowOf(activity).getNextStartedActivityForResult();
        // Each verified purchase starts AssetManagingActivity for a result with this request code.
        assertEquals(3200, assets.requestCode);
        assertEquals(AssetManagingActivity.class.getName(), assets.intent.getComponent().getClassName());

        listener.onPurchase(verified("all_rooms"));
        // all_rooms sets all nine flags, including those already set by the first pack, and hides
        // the all-rooms offer.
        assertArrayEquals(new boolean[] {true, true, true, true, true, true, true, true, true},
                activity.roomPurchased);
        assertTrue(activity.preferences.getBoolean("all_rooms", false));
        assertEquals(View.GONE, activity.findViewById(R.id.iap_room_pack_all).getVisibility());
        assertEquals(3200, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }
}
