package com.cydalin.jerrybrothers;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
    final ObbActivity activity;

    ToggleClickListener(ObbActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Continues the download when paused and pauses it otherwise, then flips the paused state.
        if (activity.paused) {
            activity.downloaderClient.requestContinueDownload();
        } else {
            activity.downloaderClient.requestPauseDownload();
        }
        activity.setPausedState(!activity.paused);
    }
}
