/*
 * Passes video-creation service events to the recording activity. A finished output records the
 * path, hides the progress text, enables preview, save and share, and then runs the user's chosen
 * operation. Status changes show the progress text and hand the state to applyProgressState.
 * Errors are logged, and only -15 closes the activity with a toast.
 */
package com.cydalin.jerrybrothers;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.cydalin.jerrybrothers.service.VideoCreationService;

class VideoCreationCallback implements VideoCreationService.CreationCallback {

    final VideoRecordingActivity activity;

    VideoCreationCallback(VideoRecordingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOutputReady(String outputPath) {
        Log.e("VRLog", "onResult ----> finalVideoPath : " + outputPath);
        this.activity.videoCreated = true;
        this.activity.textLayout.setVisibility(View.GONE);
        // videoPath and the enabled buttons are set before performSelectedOperation runs, so that
        // call sees the finished video.
        this.activity.videoPath = outputPath;
        this.activity.previewButton.setEnabled(true);
        this.activity.saveToGalleryButton.setEnabled(true);
        this.activity.shareButton.setEnabled(true);
        this.activity.performSelectedOperation();
    }

    @Override
    public void onStatusChanged(boolean hasFailed, int ongoingAction) {
        Log.e("VRLog", "onVRStateChanged ----> hasFailed : " + hasFailed + " ongoingAction : " + ongoingAction);
        this.activity.textLayout.setVisibility(View.VISIBLE);
        // The text layout is shown before the progress state is applied, for failed and ongoing
        // states alike.
        VideoRecordingActivity.applyProgressState(this.activity, hasFailed, ongoingAction);
    }

    @Override
    public void onError(int error) {
        Log.e("VRLog", "onError ----> errorCode : " + error);
        // -15: the device cannot create the video
        if (error == -15) {
            Toast.makeText(this.activity, R.string.device_not_supported, Toast.LENGTH_LONG).show();
            this.activity.finish();
        }
    }
}
