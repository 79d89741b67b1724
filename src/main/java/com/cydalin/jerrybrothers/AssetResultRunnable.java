package com.cydalin.jerrybrothers;

import com.cydalin.jerrybrothers.service.AssetManagingService;

/**
 * Carries a step code and room config so that showAssetStatus runs from a posted message on the
 * view's thread.
 */
class AssetResultRunnable implements Runnable {

    final AssetManagingCallback owner;
    final int code;
    final AssetManagingService.RoomConfig config;

    AssetResultRunnable(AssetManagingCallback owner, int code, AssetManagingService.RoomConfig config) {
        this.owner = owner;
        this.code = code;
        this.config = config;
    }

    @Override
    public void run() {
        this.owner.activity.showAssetStatus(this.code, this.config);
    }
}
