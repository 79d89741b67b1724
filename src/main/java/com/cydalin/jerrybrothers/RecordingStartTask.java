/*
 * Obtains the recorder from AudioRecorder.getInstance and starts it. If the recorder is
 * initialising, it is prepared first; if it is stopped, it is reset and then prepared. An ERROR
 * state sets reinitRecorder so the next run asks for a fresh recorder, and any other state returns
 * without starting.
 */
package com.cydalin.jerrybrothers;

import android.util.Log;

import app.audio.AudioRecorder;

class RecordingStartTask implements Runnable {

    final MainActivity activity;

    RecordingStartTask(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {

        activity.audioRecorder = AudioRecorder.getInstance(activity, activity.recorderListener, activity.reinitRecorder);
        // The flag is cleared right after use, so only one getInstance call receives the
        // re-initialise request.
        if(activity.reinitRecorder)
            activity.reinitRecorder = false;
        // On ERROR the flag is set again, so the next run asks getInstance to re-initialise;
        // nothing is started.
        if(activity.audioRecorder.getState() == AudioRecorder.RecorderState.ERROR) {
            activity.reinitRecorder = true;
            return;
        }

        if(activity.audioRecorder.getState() == AudioRecorder.RecorderState.INITIALIZING){
            Log.e("RecReleaseLog","startListening ----> state is initializing");
            activity.audioRecorder.prepare();
        }
        else if(activity.audioRecorder.getState() == AudioRecorder.RecorderState.STOPPED){
            Log.e("RecReleaseLog","startListening ----> state is stopped calling reset");
            activity.audioRecorder.reset();
            Log.e("RecReleaseLog","startListening ----> state is : " + activity.audioRecorder.getState() + " calling prepare");
            activity.audioRecorder.prepare();
            Log.e("RecReleaseLog","startListening ----> state is : " + activity.audioRecorder.getState() + " calling start");
        }
        else{
            // Any state other than INITIALIZING or STOPPED returns here, so start is reached only
            // after a prepare.
            return;
        }
        activity.audioRecorder.start();
    }
}
