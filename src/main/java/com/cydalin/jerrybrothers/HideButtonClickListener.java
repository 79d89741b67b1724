package com.cydalin.jerrybrothers;

import android.view.View;

class HideButtonClickListener implements View.OnClickListener {
    final ObbActivity activity;

    HideButtonClickListener(ObbActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Calls a(1) then d() before hiding the cellular approval view.
        activity.downloaderClient.a(1);
        activity.downloaderClient.d();
        activity.approveCellularView.setVisibility(View.GONE);
    }
}
