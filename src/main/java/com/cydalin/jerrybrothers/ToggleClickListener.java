package com.cydalin.jerrybrothers;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
    final ObbActivity activity;

    ToggleClickListener(ObbActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Calls d() when paused and c() otherwise, then flips the paused state.
        if (activity.paused) {
            activity.downloaderClient.d();
        } else {
            activity.downloaderClient.c();
        }
        activity.setPauseState(!activity.paused);
    }
}
