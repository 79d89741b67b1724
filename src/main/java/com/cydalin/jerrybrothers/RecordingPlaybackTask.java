/*
 * Runs on the UI thread after the recorder finishes a file. With a player available, it plays the
 * file through a MediaPlayer and starts a random animation. With no player, it calls
 * testAndSetState(-20, DEFAULT_STATE, true), and when that returns true it restores the room's
 * default image, stops any animation thread and reschedules the listen and reset runnables. It
 * reads and writes MainActivity fields through the RecorderCallback that created it.
 */
package com.cydalin.jerrybrothers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.File;

class RecordingPlaybackTask implements Runnable {

    final RecorderCallback recorderCallback;
    final String filePath;

    RecordingPlaybackTask(RecorderCallback recorderCallback, String filePath) {
        this.recorderCallback = recorderCallback;
        this.filePath = filePath;
    }

    @Override
    public void run() {
        File file = new File(filePath);
        if (file.exists()) {
            if(recorderCallback.activity.recording) {
                // While recording, each played file bumps talkFileCounter, which getProcessedPath
                // passes to getTalkRecordingPath.
                recorderCallback.activity.talkFileCounter++;
            }

            // Reached only when the file exists; otherwise mediaPlayer keeps its earlier value,
            // which the null check below then uses. MediaPlayer.create returns null when the file
            // cannot be prepared, which sends the task to the fallback branch.
            recorderCallback.activity.mediaPlayer = MediaPlayer.create(recorderCallback.activity.getApplicationContext(), Uri.fromFile(file));
        }

        if(recorderCallback.activity.mediaPlayer != null) {
            // The completion listener is attached before start, so the end of playback always
            // reaches it.
            recorderCallback.activity.mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
            recorderCallback.activity.mediaPlayer.start();
            recorderCallback.activity.playRandomAnimation();
        }
        else {

            if (recorderCallback.activity.testAndSetState(-20, MainActivity.DEFAULT_STATE, true)) {
                // The path is dataPath plus /default_ plus the room plus .jpg; a currentRoom of 3
                // gives dataPath/default_3.jpg. A null bitmap leaves the current image in place.
                Bitmap bitmap = BitmapFactory.decodeFile(recorderCallback.activity.dataPath + "/default_" + recorderCallback.activity.currentRoom + ".jpg");
                if (bitmap != null) {
                    BitmapDrawable drawable = new BitmapDrawable(recorderCallback.activity.resources, bitmap);
                    recorderCallback.activity.canvasView.setImageDrawable(drawable);
                }

                // kill any animation threads that may be running
                if(recorderCallback.activity.animationThread != null) {
                    recorderCallback.activity.animationThread.interrupt();
                }
                recorderCallback.activity.animationThread = null;

                // Pending callbacks are removed first so each is queued only once: listening
                // resumes after 200 ms and the reset follows at 3000 ms.
                recorderCallback.activity.handler.removeCallbacks(recorderCallback.activity.listenRunnable);
                recorderCallback.activity.handler.removeCallbacks(recorderCallback.activity.resetRunnable);

                // start listening and reset to default mode
                recorderCallback.activity.handler.postDelayed(recorderCallback.activity.listenRunnable, 200L);
                recorderCallback.activity.handler.postDelayed(recorderCallback.activity.resetRunnable, 3000L);
                Log.e("AppState", "playRecording ----> state set to default calling startListening");
            }
        }
    }

}
