/*
 * Checks, under Robolectric, that billing requests made through a delegate attached to a fragment
 * activity reach their listeners in call order, and that the app's billing log records one setup
 * and one request and response per call. A single Answers object is registered as the query,
 * details and purchase listener and records each response as "TYPE STATUS". Device.settle runs the
 * main looper until the expected number of answers has arrived. The teardown destroys the host and
 * waits until the log shows every setup and request answered, so a late answer cannot land in the
 * next test.
 */
package com.cydalin.jerrybrothers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.billing.response.InventoryResponse;
import app.billing.response.PurchaseResponse;
import app.billing.response.Response;
import app.billing.response.SkuDetailsResponse;
import billing.Billing;
import billing.api.ActivityResultDelegate;
import billing.listener.DetailsListener;
import billing.listener.QueryListener;
import billing.listener.PurchaseResponseListener;

@RunWith(RobolectricTestRunner.class)
public class BillingLibraryTest {

    private ActivityController<FragmentActivity> host;

    private static class Answers implements QueryListener, DetailsListener, PurchaseResponseListener {
        /**
         * A CopyOnWriteArrayList lets answers be appended by whichever thread delivers them while
         * the test thread polls size() in settle.
         */
        final List<String> seen = new CopyOnWriteArrayList<>();

        private void add(Response response) {
            // Entries take the form "INVENTORY SUCCESS", which is what the final list comparison
            // expects.
            seen.add(response.getType() + " " + response.getStatus());
        }

        @Override public void onInventory(InventoryResponse response) { add(response); }

        @Override public void onSkuDetails(SkuDetailsResponse response) { add(response); }

        @Override public void onPurchase(PurchaseResponse response) { add(response); }
    }

    @After
    public void tearDown() {
        // host stays null if the test failed before building the activity; otherwise the lifecycle
        // is wound down in the order Android requires.
        if (host != null) host.pause().stop().destroy();
        Device.billingIdle();
    }

    @Test
    public void requestBeforeSetupWaitsForItLaterOnesRunOneAtATimeInOrderAndEveryEventReachesTheBillingLog() {
        ((JBApplication) Device.app()).setupBilling();
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        ActivityResultDelegate billing = Billing.attachToFragment(host.get());
        Answers answers = new Answers();
        billing.addQueryListener(answers);
        billing.addDetailsListener(answers);
        billing.addPurchaseListener(answers);

        // Issued straight after setupBilling, so this first request has to wait for setup; the
        // first settle waits for its single answer.
        billing.loadInventory(true);
        assertTrue(Device.settle(() -> answers.seen.size() == 1, 5000));
        billing.queryInventory("sports_room_1");
        billing.purchase("bath_room_2");
        // Both later requests are issued before waiting, so the order in seen shows that they ran
        // one at a time in call order.
        assertTrue(Device.settle(() -> answers.seen.size() == 3, 5000));
        assertEquals(Arrays.asList("INVENTORY SUCCESS", "SKU_DETAILS SUCCESS", "PURCHASE USER_CANCELED"), answers.seen);
        // Three requests but exactly one setup: every request shares the setup started by
        // setupBilling.
        assertEquals(1, Device.billingLogCount("onSetupStarted"));
        assertEquals(1, Device.billingLogCount("onSetupResponse successful"));
        // Each of the three calls must log exactly one onRequest and one onResponse.
        for (String event : new String[] {"onRequest", "onResponse"}) {
            assertEquals(3, Device.billingLogCount(event));
        }
        for (String event : new String[] {"onInventory", "onSkuDetails", "onPurchase"}) {
            assertEquals(1, Device.billingLogCount(event));
        }
    }
}
