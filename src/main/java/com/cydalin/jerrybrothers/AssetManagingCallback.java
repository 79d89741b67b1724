/*
 * Turns download events from the asset service into updates on the asset activity's screen. Step
 * updates are posted to the status text's thread through AssetResultRunnable. Three known error
 * codes are logged. When downloading finishes, the activity either offers a retry because
 * resources are still missing, or returns the resources flag as its result and closes.
 */
package com.cydalin.jerrybrothers;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.cydalin.jerrybrothers.service.AssetManagingService;

class AssetManagingCallback implements AssetManagingService.DownloadListener {

    final AssetManagingActivity activity;

    AssetManagingCallback(AssetManagingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished() {
        this.activity.progressBar.setVisibility(View.GONE);
        // hasMissingResources() is checked only after the progress bar is hidden, so both outcomes
        // leave the bar gone.
        if (this.activity.hasMissingResources()) {
            this.activity.statusText.setText(R.string.more_resources_needed);
            this.activity.findViewById(R.id.retry).setEnabled(true);
        } else {
            Intent result = new Intent();
            result.putExtra("HasResources", this.activity.hasResources);
            this.activity.setResult(Activity.RESULT_OK, result);
            this.activity.finish();
            // The static active flag is cleared only on the success path; the retry path leaves it
            // set.
            AssetManagingActivity.active = false;
        }
    }

    @Override
    public void onError(int error, int code) {
        // Only the code argument is examined, and only -29, -30 and -31 produce a log line; any
        // other code is dropped.
        switch (code) {
            case -29:
                Log.e("AssetErrorLog", "BAD URL ERROR");
                break;
            case -30:
                Log.e("AssetErrorLog", "FILE NOT FOUND ERROR");
                break;
            case -31:
                Log.e("AssetErrorLog", "IO ERROR");
                break;
        }
    }

    @Override
    public void onStepStart(int step, AssetManagingService.RoomConfig config) {
        // showAssetStatus is not called directly here; it is posted so that it runs on the status
        // view's message queue.
        this.activity.statusText.post(new AssetResultRunnable(this, step, config));
    }
}
