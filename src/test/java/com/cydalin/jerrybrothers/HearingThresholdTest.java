/*
 * Checks MainActivity's extra-options menu: the hearing-threshold seek bar, the info screen and
 * the store-page links. MainSceneTest's helpers write room files before each test, start the scene
 * with room 0 marked as present and stop it afterwards. The threshold test drags the bar with real
 * touch events, then checks both the saved preference and AudioRecorder's static silenceThreshold,
 * read by reflection. It then restarts the scene to show that both are restored from storage.
 */
package com.cydalin.jerrybrothers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import app.audio.AudioRecorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.IOException;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class HearingThresholdTest {

    @Before
    public void setUp() throws IOException {
        // Writes room files through MainSceneTest's helper before each test.
        MainSceneTest.roomFiles(0, 26, 0);
    }

    @After
    public void tearDown() {
        // Stops the scene MainSceneTest started, so the next test begins without it.
        MainSceneTest.stop();
    }

    private static SeekBar seekBar(MainActivity activity) {
        return activity.findViewById(R.id.recorder_threshold_seekbar);
    }

    @Test
    public void seekBarThresholdIsSavedAndSetOnTheRecorderAndSurvivesRestart() throws Exception {
        MainActivity activity = MainSceneTest.start("drawing_room_res");
        activity.extraOptionsButton.performClick();
        activity.hearingAdjustButton.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recorder_threshold_layout).getVisibility());
        assertEquals(View.INVISIBLE, activity.hearingAdjustButton.getVisibility());
        // Idles before reading the bar's width and height, because the touch positions are
        // computed from them.
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar bar = seekBar(activity);
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down at the middle, a move to 70% and up at 80% of the width; the progress follows the
        // last position.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.7f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() * 0.8f, y, 0));
        int threshold = bar.getProgress();
        // Expects progress near 0.8 × Short.MAX_VALUE, about 26214, within a tolerance of 2000 for
        // the bar's padding and thumb.
        assertEquals(0.8 * Short.MAX_VALUE, threshold, 2000);
        assertEquals(threshold, MainSceneTest.prefs().getInt("recorderThreshold", 0));
        // silenceThreshold is static, so it is read and written with a null receiver.
        Field recorderThreshold = AudioRecorder.class.getDeclaredField("silenceThreshold");
        recorderThreshold.setAccessible(true);
        assertEquals(threshold, recorderThreshold.getInt(null));

        MainSceneTest.scene.pause().stop().destroy();
        // Zeroing the static before restarting proves that the new scene sets it again from the
        // saved preference instead of keeping the old value.
        recorderThreshold.setInt(null, 0);
        MainActivity restarted = MainSceneTest.start("drawing_room_res");
        assertEquals(threshold, seekBar(restarted).getProgress());
        assertEquals(threshold, recorderThreshold.getInt(null));
    }

    @Test
    public void extraOptionsToggleAndOpenInfoAndStorePagesOnlyWhenSomethingCanShowThem() {
        MainActivity activity = MainSceneTest.start("drawing_room_res");
        View[] options = {activity.hearingAdjustButton, activity.infoButton, activity.rateButton};
        // The extra-options button toggles all three options between visible and invisible.
        activity.extraOptionsButton.performClick();
        for (View option : options) assertEquals(View.VISIBLE, option.getVisibility());
        activity.extraOptionsButton.performClick();
        for (View option : options) assertEquals(View.INVISIBLE, option.getVisibility());

        activity.extraOptionsButton.performClick();
        activity.infoButton.performClick();
        // Clicking info collapses the options again and starts InfoActivity.
        assertEquals(View.INVISIBLE, activity.infoButton.getVisibility());
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        InfoActivity infoScreen = Robolectric.buildActivity(InfoActivity.class, info).setup().get();
        // The info screen must keep the display on.
        assertTrue((infoScreen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        activity.extraOptionsButton.performClick();
        activity.rateButton.performClick();
        // With no activity able to show store links, the rate button starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A store app is installed that shows market links.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        packages.addActivityIfNotPresent(store);
        IntentFilter marketLinks = new IntentFilter(Intent.ACTION_VIEW);
        marketLinks.addCategory(Intent.CATEGORY_DEFAULT);
        marketLinks.addDataScheme("market");
        packages.addIntentFilterForActivity(store, marketLinks);
        String[] pages = {"com.cydalin.jerrybrothers", "com.cydalin.kattie", "com.cydalin.rajnitheboss", "com.cydalin.wieiee"};
        int[] links = {R.id.rate, R.id.bilehri, R.id.dnld_rtb, R.id.dnld_tkk};
        // Each link id opens the store page of the package at the same index in pages.
        for (int i = 0; i < links.length; i++) {
            activity.findViewById(links[i]).performClick();
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals("market://details?id=" + pages[i], page.getDataString());
        }
    }
}
