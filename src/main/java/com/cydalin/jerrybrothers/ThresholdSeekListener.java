/*
 * Lets the user change the recorder's voice threshold with a seek bar. User moves are held in
 * pendingThreshold. Only when the touch ends is a changed value written to the preferences, and
 * only a successful write applies it to activity.recorderThreshold and AudioRecorder.
 */
package com.cydalin.jerrybrothers;

import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.Toast;

import app.audio.AudioRecorder;

class ThresholdSeekListener implements SeekBar.OnSeekBarChangeListener {

    final MainActivity activity;
    /**
     * Starts at the activity's current threshold, so releasing the bar without moving it writes
     * nothing.
     */
    private int pendingThreshold;

    ThresholdSeekListener(MainActivity activity) {
        this.activity = activity;
        pendingThreshold = activity.recorderThreshold;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made by code are ignored, so only user moves reach pendingThreshold.
        if(fromUser) {
            pendingThreshold = progress;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if(pendingThreshold != activity.recorderThreshold) {
            SharedPreferences.Editor editor = activity.prefs.edit();
            editor.putInt("recorderThreshold", pendingThreshold);
            // commit writes synchronously and reports success, so the new value takes effect only
            // once it is saved. A failed save shows a toast and leaves the old threshold active.
            if(editor.commit()) {
                activity.recorderThreshold = pendingThreshold;
                AudioRecorder.setThreshold(activity.recorderThreshold);
            }
            else {
                Toast.makeText(activity, R.string.failed_to_change_audio_threshold, Toast.LENGTH_LONG).show();
            }
        }
    }

}
