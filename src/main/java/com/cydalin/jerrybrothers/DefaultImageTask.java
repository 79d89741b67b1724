/*
 * Returns the main screen to its idle picture once playback has ended. The playback completion
 * listener posts it to the canvas view, and it reaches the activity through the chain owner,
 * owner, recorderCallback, activity. When the state switch succeeds it stops the animation thread,
 * shows the room's default image and schedules listening and the reset again.
 */
package com.cydalin.jerrybrothers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

class DefaultImageTask implements Runnable{

    final PlaybackCompletionListener owner;

    DefaultImageTask(PlaybackCompletionListener owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        // All the work below runs only when testAndSetState returns true for the pair -20 and
        // DEFAULT_STATE; otherwise the task does nothing.
        if(owner.owner.recorderCallback.activity.testAndSetState(-20,
                MainActivity.DEFAULT_STATE, true)){

            if(owner.owner.recorderCallback.activity.animationThread != null){
                owner.owner.recorderCallback.activity.animationThread.interrupt();
            }
            // The field is cleared even when no thread existed, so later code sees null rather
            // than a stopped thread.
            owner.owner.recorderCallback.activity.animationThread = null;

            Bitmap bitmap = BitmapFactory.decodeFile(owner.owner.recorderCallback.activity.dataPath
                    + "/default_" + owner.owner.recorderCallback.activity.currentRoom + ".jpg");
            // A missing or undecodable file gives null, and then the current image stays on
            // screen.
            if (bitmap != null) {
                BitmapDrawable d = new BitmapDrawable(owner.owner.recorderCallback.activity.resources, bitmap);
                owner.owner.recorderCallback.activity.canvasView.setImageDrawable(d);
            }

            // Removing both runnables first leaves only one pending copy of each, so listening
            // restarts 200 ms and the reset 3000 ms after this run.
            owner.owner.recorderCallback.activity.handler.removeCallbacks(owner.owner.recorderCallback.activity.listenRunnable);
            owner.owner.recorderCallback.activity.handler.removeCallbacks(owner.owner.recorderCallback.activity.resetRunnable);
            owner.owner.recorderCallback.activity.handler.postDelayed(owner.owner.recorderCallback.activity.listenRunnable, 200);
            owner.owner.recorderCallback.activity.handler.postDelayed(owner.owner.recorderCallback.activity.resetRunnable, 3000);
            Log.e("AppState","playRecording ----> state set to default calling startListening");
        }
    }
}
