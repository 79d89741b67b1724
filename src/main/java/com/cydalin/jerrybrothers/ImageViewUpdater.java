/*
 * Wraps one step, showing the frame's current frameBitmap on the activity's canvas view, in a
 * Runnable so it can be posted.
 */
package com.cydalin.jerrybrothers;

class ImageViewUpdater implements Runnable {

    final FrameAnimationRunnable frame;

    ImageViewUpdater(FrameAnimationRunnable frame) {
        this.frame = frame;
    }

    @Override
    public void run() {
        frame.activity.canvasView.setImageBitmap(frame.frameBitmap);
    }

}
