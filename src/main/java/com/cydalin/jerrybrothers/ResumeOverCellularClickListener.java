package com.cydalin.jerrybrothers;

import android.view.View;

import expansion.downloader.DownloaderClient;

class ResumeOverCellularClickListener implements View.OnClickListener {
    final ObbActivity activity;

    ResumeOverCellularClickListener(ObbActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Allows the download over cellular and continues it before hiding the cellular approval
        // view.
        activity.downloaderClient.setDownloadFlags(DownloaderClient.FLAGS_DOWNLOAD_OVER_CELLULAR);
        activity.downloaderClient.requestContinueDownload();
        activity.approveCellularView.setVisibility(View.GONE);
    }
}
