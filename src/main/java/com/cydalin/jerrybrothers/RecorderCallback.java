/*
 * Connects the audio recorder to MainActivity. Recorder events are posted to the UI thread as
 * ListeningImageTask and RecordingPlaybackTask. The gating queries go through the activity's
 * testAndSetState and state, and the path and sound queries read activity fields at the moment of
 * each call.
 */
package com.cydalin.jerrybrothers;

import android.util.Log;

import app.audio.AudioRecorder;
import app.audio.SoundSettings;

class RecorderCallback implements AudioRecorder.RecorderListener {

    final MainActivity activity;

    RecorderCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRecordingStarted() {
        // runOnUiThread runs the task at once when already on the UI thread and posts it
        // otherwise, so the task's view work stays on that thread.
        activity.runOnUiThread(new ListeningImageTask(this));
    }

    @Override
    public void onFileProcessed(String fileName) {
        activity.runOnUiThread(new RecordingPlaybackTask(this, fileName));
    }

    @Override
    public boolean shouldStartWriting() {
        // Writing starts only when testAndSetState(TEST_STATE, -21, false) succeeds. The result is
        // logged and returned unchanged.
        boolean rc = activity.testAndSetState(MainActivity.TEST_STATE, -21, false);
        Log.e("RecLog", "recorderInterface ----> shouldRecord ret : " + rc);
        return rc;
    }

    @Override
    public boolean isProcessingEnabled() {
        // Passes -21 and -20 with true as the last argument, where shouldStartWriting passes
        // false; the result is logged and returned as it is.
        boolean rc = activity.testAndSetState(-21, -20, true);
        Log.e("RecLog", "onRecordingStarted ret : " + rc);
        return rc;
    }

    @Override
    public String getProcessedPath() {
        // The path depends on recording and talkFileCounter, so the count bumped in
        // RecordingPlaybackTask picks a different file.
        return activity.resourceManager.getTalkRecordingPath(activity.recording, activity.talkFileCounter);
    }

    @Override
    public String getRawPath() {
        // The input path is fixed: false and 0 are constant arguments, while the processed path
        // changes with the activity's fields.
        return activity.resourceManager.getRecorderInputPath(false, 0);
    }

    @Override
    public SoundSettings getSoundSettings() {
        // A new settings object is built on each call: randomMode gives tempo 1.5 and pitchOctaves
        // 0.5, otherwise 1.2 and 0.7.
        SoundSettings settings = new SoundSettings();
        if (activity.randomMode) {
            settings.tempo = 1.5f;
            settings.pitchOctaves = 0.5f;
        }
        else {
            settings.tempo = 1.2f;
            settings.pitchOctaves = 0.7f;
        }
        return settings;
    }

    @Override
    public boolean isActive() {
        // Voice detection runs only in DEFAULT_STATE and state -21.
        boolean ret = (activity.state == MainActivity.DEFAULT_STATE || activity.state == -21);
        Log.e("RecLog", "recorderInterface ----> shouldDetectVoiceActivity returning : " + ret + " state : " + activity.state);
        return ret;
    }

}
