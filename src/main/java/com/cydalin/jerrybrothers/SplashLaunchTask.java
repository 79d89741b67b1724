/*
 * Leaves the splash screen. It opens MainActivity when FileUtils reports the expansion files as
 * delivered, or ObbActivity otherwise. It then marks the splash activity as navigated and finishes
 * it.
 */
package com.cydalin.jerrybrothers;

import android.content.Intent;
import android.util.Log;

import com.cydalin.jerrybrothers.media.FileUtils;

class SplashLaunchTask implements Runnable {

    final SplashActivity activity;

    SplashLaunchTask(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent;
        if (FileUtils.isExpansionFilesDelivered(this.activity)) {
            Log.e("ObbLog", "SplashActivity ----> checkAssetsAndCreateDirectories starting MainActivity");
            intent = new Intent(this.activity, MainActivity.class);
        } else {
            Log.e("ObbLog", "SplashActivity ----> checkAssetsAndCreateDirectories starting ObbActivity");
            intent = new Intent(this.activity, ObbActivity.class);
        }
        this.activity.startActivity(intent);
        // navigated is set after the next activity is started and before finish() is called.
        this.activity.navigated = true;
        this.activity.finish();
    }
}
