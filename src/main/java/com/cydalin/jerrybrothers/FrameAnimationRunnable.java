/*
 * Plays a frame animation on a worker thread. It decodes numbered image files in order, hands each
 * bitmap to the UI thread through ImageViewUpdater, and paces frames to about 80 ms each.
 * frameBitmap is the state shared with the UI-side runnables and holds the last decode result.
 * When the loop ends it posts AnimationEndRunnable, or DefaultImageLoader after an interrupt, to
 * the activity's canvasView.
 */
package com.cydalin.jerrybrothers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.util.Log;

class FrameAnimationRunnable implements Runnable {
    private int frameIndex;
    final String frameName;
    final int frameCount;
    final String folderPath;
    final MainActivity activity;
    Bitmap frameBitmap;
    final boolean loop;
    final int animIndex;
    boolean frameMissing;
    final boolean usePngForFirstFrames;

    FrameAnimationRunnable(MainActivity activity, int frameCount, boolean usePngForFirstFrames, String folderPath, String frameName, boolean loop, int animIndex) {
        this.activity = activity;
        this.frameCount = frameCount;
        this.usePngForFirstFrames = usePngForFirstFrames;
        this.folderPath = folderPath;
        this.frameName = frameName;
        this.loop = loop;
        this.animIndex = animIndex;
        frameMissing = false;
    }

    @Override
    public void run() {
        long timeToSleep, startTime, loadTime;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inScaled false, BitmapFactory decodes each frame at the file's own pixel size and
        // does not rescale it for screen density.
        options.inScaled = false;
        Thread thr = Thread.currentThread();
        boolean uninterrupted = true;
        frameIndex = 0;
        // With loop set, the index wraps to 0 below, so only an interrupt or a missing file ends
        // the loop. A frameCount of 0 skips the loop and posts the end runnable at once.
        while (frameIndex < frameCount) {
            if (thr.isInterrupted())
            {
                uninterrupted = false;
                break;
            }
            startTime = SystemClock.uptimeMillis();

            // the first four frames may be stored as png
            if (usePngForFirstFrames && frameIndex < 4)
                frameBitmap = BitmapFactory.decodeFile(folderPath + "/" + frameName + (frameIndex + 1) + ".png", options);
            else
                frameBitmap = BitmapFactory.decodeFile(folderPath + "/" + frameName + (frameIndex + 1) + ".jpg", options);

            // Files are numbered from 1, so frameIndex 0 with frameName "walk" loads
            // folderPath/walk1.jpg. A null decode marks the frame missing and stops the loop
            // without counting as an interrupt.
            if (frameBitmap == null)
            {
                frameMissing = true;
                break;
            }
            loadTime = SystemClock.uptimeMillis();

            try {
                activity.runOnUiThread(new ImageViewUpdater(this));
                // Sleeps only for what is left of the 80 ms slot after decoding. A decode taking
                // 30 ms sleeps 50 ms, while one taking 95 ms gives -15 and no sleep.
                timeToSleep = startTime + 80 - loadTime;

                if (timeToSleep > 0) Thread.sleep(timeToSleep);

                ++frameIndex;

                if (loop && frameIndex == frameCount) frameIndex = 0;
            } catch (InterruptedException ex) {
                Log.e("AppState", "playAnimation (sleeping) ----> InterruptedException caught : " + ex.getMessage());
                uninterrupted = false;
                break;
            }
        }
        // uninterrupted stays true on a failed decode, so only interrupts lead to the default
        // image.
        if (uninterrupted)
        {
            activity.canvasView.post(new AnimationEndRunnable(this));
        }
        else
        {
            Log.e("AppState", "anim interrupted frameName : " + frameName);
            activity.canvasView.post(new DefaultImageLoader(this));
        }
    }

}
