/*
 * Called when the asset activity binds to the asset service. If the activity has both
 * roomPurchased and hasResources, it attaches the activity's listener and shows the service's
 * current status and room. If the listener is refused, it starts the service with the activity's
 * state as extras instead. If either value is null, the activity closes.
 */
package com.cydalin.jerrybrothers;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cydalin.jerrybrothers.service.AssetManagingService;

class AssetServiceConnection implements ServiceConnection {

    final AssetManagingActivity activity;

    AssetServiceConnection(AssetManagingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Both values are required; if either is null the activity finishes without touching the
        // service.
        if (this.activity.roomPurchased != null && this.activity.hasResources != null) {
            AssetManagingService assetManagingService = ((AssetManagingService.LocalBinder) service).getService();
            boolean registered = assetManagingService.attachListener(this.activity.assetStatusListener);
            // A refused attach starts the service and passes the purchase, resource and unlock
            // values as the extras "RoomPurchased", "HasResources" and "rUnlock".
            if (registered) {
                this.activity.showAssetStatus(assetManagingService.getStatusCode(), assetManagingService.getCurrentRoom());
            } else {
                Intent assetService = new Intent(this.activity, AssetManagingService.class);
                assetService.putExtra("RoomPurchased", this.activity.roomPurchased);
                assetService.putExtra("HasResources", this.activity.hasResources);
                assetService.putExtra("rUnlock", this.activity.resourceUnlock);
                this.activity.startService(assetService);
            }
        } else {
            this.activity.finish();
        }
    }

    /**
     * Nothing is kept from the binder here, so a disconnect leaves nothing to clear.
     */
    @Override
    public void onServiceDisconnected(ComponentName disconnected) {

    }
}
