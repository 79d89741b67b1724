/*
 * Handles the binding to AssetManagingService for MainActivity. When the service reports a
 * download in progress, it reopens AssetManagingActivity and leaves billing untouched. Otherwise
 * it attaches the billing library to the activity and registers the setup, sku details and
 * inventory listeners, each given this connection so it can reach the activity. serviceBound
 * follows the connected and disconnected callbacks.
 */
package com.cydalin.jerrybrothers;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.cydalin.jerrybrothers.service.AssetManagingService;

import billing.Billing;
import billing.listener.BillingSetupListener;
import billing.listener.DetailsListener;
import billing.listener.QueryListener;

class MainServiceConnection implements ServiceConnection {

    final MainActivity activity;

    MainServiceConnection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        // Set before any other work, so the flag is true even when the download path is taken.
        activity.serviceBound = true;
        //decides whether the user should get the resources or not.
        boolean resUnlock = activity.rUnlock && (activity.creditCount >= 3);
        // The binder must be the service's LocalBinder; the cast fails for any other binder type.
        AssetManagingService assetService = ((AssetManagingService.LocalBinder) binder).getService();
        if(assetService.isDownloading()) {
            //if the service is downloading, launch AssetManagingActivity
            if(!AssetManagingActivity.active) {
                Log.e("AssetLog", "MainActivity ----> assetManagingServiceConn ----> onServiceConnected : starting AssetManagingActivity");
                Intent intent = new Intent(activity, AssetManagingActivity.class);
                intent.putExtra("RoomPurchased", activity.roomPurchased);
                intent.putExtra("HasResources", activity.hasResources);
                intent.putExtra("rUnlock", resUnlock);
                activity.startActivityForResult(intent, 3200);
            }
        }
        else {
            BillingSetupListener setupListener = new SetupListener(this);
            DetailsListener skuDetailsListener = new SkuDetailsListener(this);
            QueryListener inventoryListener = new InventoryListener(this);

            // Stored on the activity before any listener is added, because InventoryListener and
            // SetupListener call loadInventory and queryInventorySkus through this same field.
            activity.activityResultDelegate = Billing.attachToFragment(activity);

            activity.activityResultDelegate.addSetupListenerAndNotify(setupListener, true);
            activity.activityResultDelegate.addQueryListener(inventoryListener);
            activity.activityResultDelegate.addDetailsListener(skuDetailsListener);

            // Called only after all three listeners are registered, so any callbacks it produces
            // reach them.
            Billing.refreshState();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; the billing delegate and listeners set up on connection stay
        // attached.
        activity.serviceBound = false;
    }

}
