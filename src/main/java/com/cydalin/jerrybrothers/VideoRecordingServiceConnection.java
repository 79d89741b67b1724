/*
 * Connects the recording activity to the video-creation service. On bind it stores the service and
 * reads its failure flag, then registers the activity's callback. If registration is accepted, the
 * current progress is shown. If not, the saved output path is checked when a video exists, and the
 * preview, save and share buttons are enabled. Disconnect clears the stored service.
 */
package com.cydalin.jerrybrothers;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;
import android.widget.Toast;

import com.cydalin.jerrybrothers.service.VideoCreationService;

import java.io.File;

class VideoRecordingServiceConnection implements ServiceConnection {

    final VideoRecordingActivity activity;

    VideoRecordingServiceConnection(VideoRecordingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        this.activity.videoCreationService = ((VideoCreationService.LocalBinder) service).getService();
        // The failure flag is read before registering, and the value passed to applyProgressState
        // is the one read here.
        boolean hasFailed = this.activity.videoCreationService.isFailed();
        boolean registered = this.activity.videoCreationService.registerListener(this.activity.serviceCallback);
        if (registered) {
            this.activity.textLayout.setVisibility(View.VISIBLE);
            VideoRecordingActivity.applyProgressState(this.activity, hasFailed, this.activity.videoCreationService.getStatus());
        } else {
            // When no video has been created, the path is left unchanged, but the three buttons
            // are still enabled below.
            if (this.activity.videoCreated) {
                this.activity.videoPath = this.activity.videoCreationService.getOutputPath();
                File finalVideo = new File(this.activity.videoPath);
                // A missing output file only shows a toast; the buttons are enabled anyway.
                if (!finalVideo.exists()) {
                    Toast.makeText(this.activity, R.string.failed_to_create_video, Toast.LENGTH_LONG).show();
                }
            }
            this.activity.previewButton.setEnabled(true);
            this.activity.saveToGalleryButton.setEnabled(true);
            this.activity.shareButton.setEnabled(true);
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Cleared here, so code in the activity that uses videoCreationService can find it null
        // after a disconnect.
        this.activity.videoCreationService = null;
    }
}
