/*
 * Acts on the finished state of a frame animation. A looping animation logs an analytics event
 * named after the frame and restarts the idle animation for its index. Any other animation decodes
 * the current room's default JPEG from the data path and shows it on the canvas view.
 */
package com.cydalin.jerrybrothers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.flurry.android.FlurryAgent;

class DefaultImageLoader implements Runnable {

    final FrameAnimationRunnable frame;

    DefaultImageLoader(FrameAnimationRunnable frame) {
        this.frame = frame;
    }

    @Override
    public void run() {
        if (frame.loop) {
            FlurryAgent.logEvent(frame.frameName);
            frame.activity.playIdleAnimation(frame.animIndex);
        } else {
            // The file name is built as default_<currentRoom>.jpg; a missing or unreadable file
            // decodes to null and leaves the canvas unchanged.
            Bitmap b = BitmapFactory.decodeFile(frame.activity.dataPath + "/default_" + frame.activity.currentRoom + ".jpg");
            if (b != null) {
                Drawable defaultImage = new BitmapDrawable(frame.activity.resources, b);
                frame.activity.canvasView.setImageDrawable(defaultImage);
                if (frame.usePngForFirstFrames) {
                    frame.activity.canvasView.setBackground(defaultImage);
                }
            }
        }

    }

}
