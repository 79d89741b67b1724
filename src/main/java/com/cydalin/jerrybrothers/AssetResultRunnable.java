package com.cydalin.jerrybrothers;

import com.cydalin.jerrybrothers.service.AssetManagingService;

/**
 * Carries a step index and room config so that showAssetStatus runs from a posted message on the
 * view's thread.
 */
class AssetResultRunnable implements Runnable {

    final AssetManagingCallback owner;
    final int index;
    final AssetManagingService.RoomConfig callback;

    AssetResultRunnable(AssetManagingCallback owner, int index, AssetManagingService.RoomConfig callback) {
        this.owner = owner;
        this.index = index;
        this.callback = callback;
    }

    @Override
    public void run() {
        this.owner.activity.showAssetStatus(this.index, this.callback);
    }
}
