/*
 * Shows the room store: a row for each room not yet owned, plus two four-room packs and an
 * all-rooms bundle, each priced from SkuCache. Purchase flags arrive as intent extras. updateUI
 * hides rows for owned rooms and for packs whose rooms are all owned, and clicks on visible rows
 * go to IabClickListener. Billing is attached after the first UI pass, with inventory, purchase,
 * SKU-detail and setup listeners that share this activity's fields. A successful result for
 * request 3200 carries an updated HasResources array, which is copied into resultIntent and
 * returned as this activity's result.
 */
package com.cydalin.jerrybrothers;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cydalin.jerrybrothers.media.SkuCache;
import com.google.firebase.analytics.FirebaseAnalytics;

import billing.Billing;
import billing.api.ActivityResultDelegate;
import billing.listener.BillingSetupListener;
import billing.listener.DetailsListener;
import billing.listener.QueryListener;
import billing.listener.PurchaseResponseListener;
import app.store.billing.core.model.SkuDetails;

public class IABActivity extends AppCompatActivity {

    /**
     * Price labels, each looked up inside its matching row layout in onCreate and filled by
     * setRoomText.
     */
    private TextView room1Value, room2Value, room3Value, room4Value, room5Value, room6Value, room7Value, room8Value, roomPack1Value,
            roomPack2Value, allRoomsValue;
    /**
     * Billing helper; it stays null until Billing.attachToFragment runs near the end of onCreate.
     */
    ActivityResultDelegate iabHelper;
    /**
     * roomPurchased is indexed by room number, and updateUI reads from index 1 upward.
     * hasResources is replaced whenever a successful 3200 result arrives.
     */
    boolean[] roomPurchased, hasResources;
    boolean rUnlock, gotInventory;
    SharedPreferences preferences;
    /**
     * The same Intent is reused for every setResult call, so extras put on it build up across
     * results.
     */
    Intent resultIntent = new Intent();
    FirebaseAnalytics analytics;
    private RelativeLayout room1Layout, room2Layout, room3Layout, room4Layout, room5Layout, room6Layout,
            room7Layout, room8Layout, roomPack1Layout, roomPack2Layout, allRoomsLayout;
    private View.OnClickListener clickListener = new IabClickListener(this);
    /**
     * These listeners are built during field initialization with this activity, before onCreate
     * runs, and are registered with the billing helper in onCreate.
     */
    private QueryListener inventoryListener = new StoreInventoryListener(this);
    private PurchaseResponseListener purchaseListener = new PurchaseListener(this);
    private DetailsListener skuDetailsListener = new StoreSkuDetailsListener(this);
    private BillingSetupListener setupListener = new StoreSetupListener(this);

    /**
     * Shows the cached display text for sku, or "*" otherwise. A cache hit with text returns
     * early. A cache hit with null text shows "*" without querying. A cache miss queries inventory
     * for that one sku only when isSetupComplete is false.
     */
    private void setRoomText(TextView room, String sku, boolean isSetupComplete) {

        SkuDetails skuDetails = SkuCache.get(sku);
        if (skuDetails != null) {
            String text = skuDetails.getDisplayText();
            if (text != null) {
                room.setText(text);
                return;
            }
        } else if (!isSetupComplete) {
            iabHelper.queryInventory(new String[]{sku});
        }
        room.setText("*");

    }

    /**
     * Walks room numbers from 1 upward, folding each flag into the pack totals and showing or
     * hiding that room's row. Rooms 1-4 count for pack 1, rooms 5-8 for pack 2, and every room for
     * the bundle. Example: flags true only for rooms 1-4 give roomPack1 true, roomPack2 false and
     * allRooms false, so pack 1's row hides while the pack 2 and all-rooms rows show. If the array
     * holds only index 0, the loop never runs and all three totals stay true, hiding every pack
     * row.
     */
    void updateUI(boolean isSetupComplete) {

        boolean allRooms = true, roomPack1 = true, roomPack2 = true;

        // kept across iterations: indexes past 8 reuse the last room's layout
        RelativeLayout layout = null;

        for (int i = 1; i < roomPurchased.length; ++i) {

            boolean roomPurchaseStatus = roomPurchased[i];

            Log.e("IABLog", "IABActivity ----> updateUI ----> room " + i + " purchased : " + roomPurchaseStatus);

            switch (i) {

                case 1:
                    roomPack1 &= roomPurchaseStatus;
                    allRooms &= roomPurchaseStatus;

                    layout = room1Layout;
                    setRoomText(room1Value, "sports_room_1", isSetupComplete);
                    break;

                case 2:
                    roomPack1 &= roomPurchaseStatus;
                    allRooms &= roomPurchaseStatus;

                    layout = room2Layout;
                    setRoomText(room2Value, "bath_room_2", isSetupComplete);
                    break;

                case 3:
                    roomPack1 &= roomPurchaseStatus;
                    allRooms &= roomPurchaseStatus;

                    layout = room3Layout;
                    setRoomText(room3Value, "kitchen_room_3", isSetupComplete);
                    break;

                case 4:
                    roomPack1 &= roomPurchaseStatus;
                    allRooms &= roomPurchaseStatus;

                    layout = room4Layout;
                    setRoomText(room4Value, "bed_room_4", isSetupComplete);
                    break;

                case 5:
                    roomPack2 &= roomPurchaseStatus;
                    allRooms &= roomPurchaseStatus;

                    layout = room5Layout;
                    setRoomText(room5Value, "study_room_5", isSetupComplete);
                    break;

                case 6:
                    roomPack2 &= roomPurchaseStatus;
                    allRooms &= roomPurchaseStatus;

                    layout = room6Layout;
                    setRoomText(room6Value, "toys_room_6", isSetupComplete);
                    break;

                case 7:
                    roomPack2 &= roomPurchaseStatus;
                    allRooms &= roomPurchaseStatus;

                    layout = room7Layout;
                    setRoomText(room7Value, "gym_room_7", isSetupComplete);
                    break;

                case 8:
                    roomPack2 &= roomPurchaseStatus;
                    allRooms &= roomPurchaseStatus;

                    layout = room8Layout;
                    setRoomText(room8Value, "garage_room_8", isSetupComplete);
                    break;

            }

            if (layout != null) {
                // Owned rooms hide their row. Rows for rooms not owned are made visible and wired
                // to clickListener on every pass.
                if (roomPurchaseStatus) {
                    Log.e("IABLog", "room purchased : " + i);
                    layout.setVisibility(View.GONE);
                } else {
                    layout.setVisibility(View.VISIBLE);
                    layout.setOnClickListener(clickListener);
                }
            }

        }

        Log.e("IABLog", "allRooms : " + allRooms + " roomPack1 : " + roomPack1 + " roomPack2 : " + roomPack2);


        // Owning every room hides all three pack rows. Otherwise each four-room pack row hides
        // only when all four of its rooms are owned, and the all-rooms row stays visible with its
        // price refreshed.
        if (allRooms) {
            roomPack1Layout.setVisibility(View.GONE);
            roomPack2Layout.setVisibility(View.GONE);
            allRoomsLayout.setVisibility(View.GONE);
        } else {
            if (roomPack1) {
                roomPack1Layout.setVisibility(View.GONE);
            } else {
                roomPack1Layout.setVisibility(View.VISIBLE);
                roomPack1Layout.setOnClickListener(clickListener);
                setRoomText(roomPack1Value, "four_room_set_1", isSetupComplete);
            }

            if (roomPack2) {
                roomPack2Layout.setVisibility(View.GONE);
            } else {
                roomPack2Layout.setVisibility(View.VISIBLE);
                roomPack2Layout.setOnClickListener(clickListener);
                setRoomText(roomPack2Value, "four_room_set_2", isSetupComplete);
            }

            allRoomsLayout.setVisibility(View.VISIBLE);
            allRoomsLayout.setOnClickListener(clickListener);
            setRoomText(allRoomsValue, "all_rooms", isSetupComplete);

        }

    }

    /**
     * Forwards a view click to the same listener the rows use, so both paths behave alike.
     */
    public void buttonClick(View view) {
        clickListener.onClick(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Every result goes to the billing helper first, whatever its request code.
        iabHelper.handleActivityResult(this, requestCode, resultCode, intent);

        if (requestCode == 3200) {

            // Only a successful result with data updates hasResources; a canceled result or a
            // result without data leaves both the field and the pending result as they were.
            if (resultCode == RESULT_OK && intent != null) {
                hasResources = intent.getBooleanArrayExtra("HasResources");
                resultIntent.putExtra("HasResources", hasResources);
                setResult(RESULT_OK, resultIntent);
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The screen stays on while the store is open, and touches outside the window do not
        // finish it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setFinishOnTouchOutside(false);

        setContentView(R.layout.iab_activity);
        analytics = FirebaseAnalytics.getInstance(this);

        preferences = getSharedPreferences("PreferenceKey", MODE_PRIVATE);

        roomPack1Layout = findViewById(R.id.iap_room_pack_1);
        roomPack2Layout = findViewById(R.id.iap_room_pack_2);
        allRoomsLayout = findViewById(R.id.iap_room_pack_all);
        room1Layout = findViewById(R.id.iap_room_1);
        room2Layout = findViewById(R.id.iap_room_2);
        room3Layout = findViewById(R.id.iap_room_3);
        room4Layout = findViewById(R.id.iap_room_4);
        room5Layout = findViewById(R.id.iap_room_5);
        room6Layout = findViewById(R.id.iap_room_6);
        room7Layout = findViewById(R.id.iap_room_7);
        room8Layout = findViewById(R.id.iap_room_8);

        // Each price label is searched for inside its own row, so these ids must exist within
        // those layouts.
        roomPack1Value = roomPack1Layout.findViewById(R.id.iap_room_value_pack_1);
        roomPack2Value = roomPack2Layout.findViewById(R.id.iap_room_value_pack_2);
        allRoomsValue = allRoomsLayout.findViewById(R.id.iap_room_value_pack_all);
        room1Value = room1Layout.findViewById(R.id.iap_room_value_1);
        room2Value = room2Layout.findViewById(R.id.iap_room_value_2);
        room3Value = room3Layout.findViewById(R.id.iap_room_value_3);
        room4Value = room4Layout.findViewById(R.id.iap_room_value_4);
        room5Value = room5Layout.findViewById(R.id.iap_room_value_5);
        room6Value = room6Layout.findViewById(R.id.iap_room_value_6);
        room7Value = room7Layout.findViewById(R.id.iap_room_value_7);
        room8Value = room8Layout.findViewById(R.id.iap_room_value_8);

        Intent intent = getIntent();
        // RoomPurchased must be present because updateUI reads its length.
        roomPurchased = intent.getBooleanArrayExtra("RoomPurchased");
        // Missing boolean extras default to false; a missing HasResources extra leaves the array
        // null.
        hasResources = intent.getBooleanArrayExtra("HasResources");
        rUnlock = intent.getBooleanExtra("rUnlock", false);
        gotInventory = intent.getBooleanExtra("gotInventory", false);

        // The first pass runs with isSetupComplete true, which keeps setRoomText from reaching
        // iabHelper before it is assigned on the next line.
        updateUI(true);

        iabHelper = Billing.attachToFragment(this);

        // All four listeners are added before refreshState so they are in place for whatever it
        // reports.
        iabHelper.addQueryListener(inventoryListener);
        iabHelper.addPurchaseListener(purchaseListener);
        iabHelper.addDetailsListener(skuDetailsListener);
        iabHelper.addSetupListener(setupListener);

        Billing.refreshState();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
