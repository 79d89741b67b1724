/*
 * onPreExecute runs first on the UI thread and switches the activity to its verifying state.
 * doInBackground then walks ObbActivity.expansionFiles in order on a worker thread, reading
 * ObbActivity.destroyed between reads. Its progress goes through publishProgress and
 * onProgressUpdate to activity.onProgress on the UI thread. The Boolean it returns reaches
 * onPostExecute, which shows the result dialog through the same DialogHolder that showed the
 * validating one.
 */
package com.cydalin.jerrybrothers;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import expansion.downloader.DownloadProgressInfo;
import expansion.downloader.DownloadUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads every entry of the expansion files and checks its CRC, showing the progress on
 * ObbActivity's views, and ends in a DialogHolder dialog saying whether the files are valid.
 * Setting ObbActivity.destroyed stops the check, which then counts as invalid.
 */
class ZipValidationTask extends AsyncTask<Object, DownloadProgressInfo, Boolean> {
    /**
     * Each read takes up to 65,536 bytes, and every read publishes one progress update, so the
     * buffer size also sets how often the progress views change.
     */
    private static final int BUFFER_SIZE = 64 * 1024;

    final ObbActivity activity;
    final DialogHolder dialogHolder;

    ZipValidationTask(ObbActivity activity) {
        this.activity = activity;
        // One holder is kept for the task's whole run, so the dialog opened by showValidating is
        // the one that showResult later changes.
        this.dialogHolder = new DialogHolder(activity);
    }

    @Override
    protected void onPreExecute() {
        activity.downloaderDashboard.setVisibility(View.VISIBLE);
        activity.approveCellularView.setVisibility(View.GONE);
        activity.statusText.setText(R.string.verifying_assets);
        dialogHolder.showValidating();
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        // An empty expansionFiles list skips the loop and returns true with nothing checked.
        for (ObbActivity.ExpansionFile xf : ObbActivity.expansionFiles) {
            String fileName = DownloadUtils.getExpansionFileName(activity, xf.isMain,
                    xf.fileVersion);
            // A file that fails this check ends the whole task as invalid before the zip is
            // opened.
            if (!DownloadUtils.isExpansionFileValid(activity, fileName, xf.fileSize, false)) {
                return false;
            }
            // The try-with-resources closes the zip on every return inside it, including the
            // destroyed and CRC-mismatch exits.
            try (ZipFile zip = new ZipFile(DownloadUtils.getSaveFilePath(activity, fileName))) {
                // A first pass sums the uncompressed sizes of all entries, so the second pass has
                // a total to measure progress against. done and total are reset for each file.
                long total = 0;
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                    total += e.nextElement().getSize();
                }
                long done = 0;
                long start = SystemClock.uptimeMillis();
                byte[] buffer = new byte[BUFFER_SIZE];
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                    ZipEntry entry = e.nextElement();
                    CRC32 crc = new CRC32();
                    try (InputStream in = zip.getInputStream(entry)) {
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            // Checked once per buffer, so setting destroyed stops the work within
                            // one read.
                            if (activity.destroyed) {
                                return false;
                            }
                            crc.update(buffer, 0, read);
                            done += read;
                            // Speed is in bytes per millisecond. Math.max keeps the divisor at 1
                            // or more during the first millisecond. Example: 131,072 bytes done
                            // after 64 ms gives 2,048 bytes/ms, and with a total of 1,048,576 the
                            // remaining time is 917,504 / 2,048 = 448 ms.
                            float speed = (float) done
                                    / Math.max(1, SystemClock.uptimeMillis() - start);
                            publishProgress(new DownloadProgressInfo(total, done,
                                    (long) ((total - done) / speed), speed));
                        }
                    }
                    // The CRC of the bytes read is compared with the CRC stored in the entry, and
                    // one mismatch makes every expansion file count as invalid.
                    if (crc.getValue() != entry.getCrc()) {
                        Log.e("ObbTag", "ZipValidationTask ----> CRC mismatch : " + entry.getName());
                        return false;
                    }
                }
            } catch (IOException e) {
                // An IOException from opening or reading any file is logged with that file's name
                // and counts as invalid.
                Log.e("ObbTag", "ZipValidationTask ----> " + fileName + " : " + e.getMessage());
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onProgressUpdate(DownloadProgressInfo... values) {
        // Only the first value is used, which is enough because every publishProgress call passes
        // exactly one.
        activity.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean valid) {
        // The dialog is not shown while the activity is finishing.
        if (activity.isFinishing()) {
            return;
        }
        dialogHolder.showResult(valid);
    }
}
