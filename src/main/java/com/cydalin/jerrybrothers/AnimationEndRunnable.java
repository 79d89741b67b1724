package com.cydalin.jerrybrothers;

import android.util.Log;

/**
 * Reports the end of an animation. animIndex, usePngForFirstFrames and frameMissing are read
 * from the frame at run time.
 */
class AnimationEndRunnable implements Runnable {

    final FrameAnimationRunnable frame;

    AnimationEndRunnable(FrameAnimationRunnable frame) {
        this.frame = frame;
    }

    @Override
    public void run() {
        Log.e("AppState", "playAnimation ----> going to call onAnimationEnd frameName : " + frame.frameName);
        frame.activity.onAnimationEnded(frame.animIndex, frame.usePngForFirstFrames, frame.frameMissing);
    }

}
