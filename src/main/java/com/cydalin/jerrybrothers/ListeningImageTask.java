/*
 * Switches the canvas to the current room's listening picture when recording starts. It first
 * cancels any pending reset and listen runnables so that neither fires while the picture is shown.
 */
package com.cydalin.jerrybrothers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

class ListeningImageTask implements Runnable{

    final RecorderCallback holder;

    ListeningImageTask(RecorderCallback holder){
        this.holder = holder;
    }

    @Override
    public void run() {
        Log.e("RecLog","onRecordingStarted");
        holder.activity.handler.removeCallbacks(holder.activity.resetRunnable);
        holder.activity.handler.removeCallbacks(holder.activity.listenRunnable);
        // randomMode picks the "w_listing_" picture, otherwise "s_listing_"; for room 3 with
        // randomMode off, the path ends in "/s_listing_3.jpg". A null decode keeps the current
        // image.
        Bitmap bitmap = BitmapFactory.decodeFile(holder.activity.randomMode? holder.activity.dataPath
                + "/w_listing_" +  holder.activity.currentRoom + ".jpg": holder.activity.dataPath
                + "/s_listing_" +  holder.activity.currentRoom + ".jpg");
        if (bitmap != null) {
            BitmapDrawable d = new BitmapDrawable(holder.activity.resources, bitmap);
            holder.activity.canvasView.setImageDrawable(d);
        }
    }
}
