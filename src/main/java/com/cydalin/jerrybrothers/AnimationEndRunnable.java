package com.cydalin.jerrybrothers;

import android.util.Log;

/**
 * Reports the end of an animation. speed, usePngForFirstFrames and finished are read from the
 * frame at run time.
 */
class AnimationEndRunnable implements Runnable {

    final FrameAnimationRunnable frame;

    AnimationEndRunnable(FrameAnimationRunnable frame) {
        this.frame = frame;
    }

    @Override
    public void run() {
        Log.e("AppState", "playAnimation ----> going to call onAnimationEnd frameName : " + frame.frameName);
        frame.activity.onAnimationEnded(frame.speed, frame.usePngForFirstFrames, frame.finished);
    }

}
