/*
 * Tests how MainActivity turns billing inventory into unlocked rooms, cached prices and a request
 * for the asset screen. setUp grants permissions, clears SkuCache, sets up billing and marks room
 * 0's files as present. tearDown destroys the scene, waits for billing to go idle and clears the
 * owned flag set on PlayStoreProvider. One test runs a full connection, one feeds a hand-built
 * response to an InventoryListener, and one returns to the scene twice to check that answers reach
 * only the current listeners.
 */
package com.cydalin.jerrybrothers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.view.View;

import com.cydalin.jerrybrothers.media.SkuCache;
import com.cydalin.jerrybrothers.service.AssetManagingService;
import com.cydalin.jerrybrothers.service.VideoCreationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.billing.response.InventoryResponse;
import app.billing.response.ResponseCode;
import app.store.billing.core.model.Purchase;
import app.store.billing.verification.VerificationResult;
import billing.listener.DetailsListener;
import billing.provider.PlayStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class InventorySyncTest {

    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        Device.grantAll();
        SkuCache.clear();
        ((JBApplication) Device.app()).setupBilling();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Room 0's files are already on the device.
        Device.app().getSharedPreferences("PreferenceKey", 0).edit().putBoolean("drawing_room_res", true).commit();
    }

    @After
    public void tearDown() {
        if (main != null) main.pause().stop().destroy();
        Device.billingIdle();
        // The owned flag is static on the provider, so it is cleared for later tests.
        PlayStoreProvider.setOwned("bath_room_2", false);
    }

    /**
     * Builds a purchase whose JSON carries only the productId, with a fixed signature string.
     */
    private static Purchase purchase(String sku) {
        return new Purchase(sku, "{\"productId\":\"" + sku + "\"}", "signature");
    }

    @Test
    public void connectedMainActivityLoadsInventoryAndPricesAndKeepsUnverifiedRoomLocked() {
        // The provider reports bath_room_2 as owned, but the test expects the room to stay locked
        // because its purchase is not verified.
        PlayStoreProvider.setOwned("bath_room_2", true);
        Device.bindable(AssetManagingService.class);
        Device.bindable(VideoCreationService.class);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();

        // Waits up to 10 seconds for inventory and for the price of all_rooms to be cached.
        assertTrue(Device.settle(() -> activity.gotInventory && SkuCache.get("all_rooms") != null, 10000));
        for (String sku : SkuCache.roomSkus) {
            assertEquals("0.99 USD", SkuCache.get(sku).getDisplayText());
        }
        assertFalse(activity.roomPurchased[2]);
        // Reading with a default of true proves that false was actually written, not merely
        // absent.
        assertFalse(activity.prefs.getBoolean("bath_room_2", true));
        // Ads stay visible because no purchase was verified.
        assertEquals(View.VISIBLE, activity.adView.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void verifiedInventoryUnlocksAndSavesRoomsAndOpensTheAssetScreen() {
        // Only created, with no service connection, so the listener call below is the only source
        // of inventory.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        Map<Purchase, VerificationResult> owned = new HashMap<>();
        owned.put(purchase("four_room_set_2"), VerificationResult.SUCCESS);
        owned.put(purchase("sports_room_1"), VerificationResult.SUCCESS);
        // A failed verification must leave this room locked and saved as false.
        owned.put(purchase("bath_room_2"), VerificationResult.FAILED);

        new InventoryListener(new MainServiceConnection(activity))
                .onInventory(new InventoryResponse(ResponseCode.SUCCESS, "store", owned, false));

        // bath_room_2 at index 2 stays false, and the verified set and room unlock their own
        // entries.
        assertArrayEquals(new boolean[] {true, true, false, false, false, true, true, true, true},
                activity.roomPurchased);
        assertTrue(activity.prefs.getBoolean("four_room_set_2", false));
        assertTrue(activity.prefs.getBoolean("sports_room_1", false));
        assertFalse(activity.prefs.getBoolean("bath_room_2", true));
        // Ads hide once any purchase is verified.
        assertEquals(View.GONE, activity.adView.getVisibility());
        assertTrue(activity.gotInventory);
        // The asset screen is started for a result, with code 3200 and the new purchase array as
        // its extra.
        IntentForResult assets = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3200, assets.requestCode);
        assertEquals(AssetManagingActivity.class.getName(), assets.intent.getComponent().getClassName());
        assertArrayEquals(activity.roomPurchased, assets.intent.getBooleanArrayExtra("RoomPurchased"));
    }

    /**
     * Counts the scene InventoryListener's own success lines, which are separate from the
     * billingListener lines counted by Device.
     */
    private static long sceneInventoryAnswers() {
        return ShadowLog.getLogsForTag("IABLog").stream()
                .filter(item -> item.msg.endsWith("onInventory : inventoryResponse successful")).count();
    }

    @Test
    public void afterTwoReturnsToTheSceneEachAnswerReachesItOnceAndOneAssetScreenOpens() {
        // Both partner apps are installed, so room 6 is playable and lacks its files.
        for (String app : InstallAppsFragment.appPackages) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(Device.app().getPackageManager()).installPackage(info);
        }
        Device.bindable(AssetManagingService.class);
        Device.bindable(VideoCreationService.class);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        // Sits beside the scene's own listeners on the helper of every connect before the last return.
        AtomicInteger earlierDetails = new AtomicInteger();
        DetailsListener counter = response -> earlierDetails.incrementAndGet();
        long inventory = 0, answers = 0, details = 0;
        // Round 0 is the first start; rounds 1 and 2 each follow a pause, stop, restart and
        // resume, and round 2 breaks before adding the counter, so the counter only sits beside
        // earlier connects' listeners.
        for (int round = 0; round < 3; round++) {
            if (round > 0) main.pause().stop().restart().resume();
            final long detailsBefore = details;
            // Each round waits for inventory and for more onSkuDetails entries than the previous
            // round recorded.
            assertTrue(Device.settle(() -> activity.gotInventory
                    && Device.billingLogCount("onSkuDetails") > detailsBefore, 10000));
            // Only waits for late answers: a request BillingState drops leaves the log uneven.
            Device.billingIdle();
            if (round == 2) break;
            activity.activityResultDelegate.addDetailsListener(counter);
            // The user goes through each asset screen.
            while (shadowOf(activity).getNextStartedActivityForResult() != null) AssetManagingActivity.active = false;
            // The counts taken here are the baselines for everything after the last return.
            earlierDetails.set(0);
            inventory = sceneInventoryAnswers();
            answers = Device.billingLogCount("onInventory");
            details = Device.billingLogCount("onSkuDetails");
        }

        // Since the last return: the scene's InventoryListener ran once per inventory answer, and no
        // SKU-detail answer reached an earlier connect's listeners.
        assertEquals(Device.billingLogCount("onInventory") - answers, sceneInventoryAnswers() - inventory);
        assertEquals(0, earlierDetails.get());
        int assetScreens = 0;
        while (shadowOf(activity).getNextStartedActivityForResult() != null) assetScreens++;
        // Exactly one asset screen opens after the last return, although three connects have
        // happened.
        assertEquals(1, assetScreens);
    }
}
