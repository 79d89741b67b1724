/*
 * When playback ends, releases the activity's media player and clears its field. It then posts a
 * DefaultImageTask to the canvas view, so the idle image and the listening restart run on the UI
 * thread.
 */
package com.cydalin.jerrybrothers;

import android.media.MediaPlayer;
import android.util.Log;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    final RecordingPlaybackTask owner;

    PlaybackCompletionListener(RecordingPlaybackTask owner){
        this.owner = owner;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

        Log.e("AppState","playRecording ----> onCompletion called");
        if(owner.recorderCallback.activity.mediaPlayer != null){
            owner.recorderCallback.activity.mediaPlayer.release();
        }
        owner.recorderCallback.activity.mediaPlayer = null;

        owner.recorderCallback.activity.canvasView.post(new DefaultImageTask(this));
    }
}
