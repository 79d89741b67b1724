/*
 * Drives the main scene in Robolectric against generated asset files and a scripted microphone,
 * then checks which animation frame, sound and follow-up screen result. roomFiles and
 * installDefaultPack lay out frames and sounds on disk. open and start register services, the
 * microphone source and preference flags before building MainActivity. The await, plays and idles
 * helpers then alternate device time with real time until a condition holds. Each frame's width
 * and height encode its animation index and frame number, so shown can tell from the canvas bitmap
 * alone what is playing. stop clears the shared static state after each test.
 */
package com.cydalin.jerrybrothers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.audio.AudioRecorder;

import com.cydalin.jerrybrothers.media.RoomAssets;
import com.cydalin.jerrybrothers.service.AssetManagingService;
import com.cydalin.jerrybrothers.service.VideoCreationService;

import expansion.PlaceholderExpansionFile;

import io.branch.referral.Branch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * The landscape mdpi qualifier gives a 1280 by 720 screen where one dp is one pixel, so touch
 * coordinates here land directly in screen pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MainSceneTest {

    /**
     * Animation indexes whose frames 1 to 4 roomFiles writes as PNG instead of JPEG.
     * Arrays.binarySearch needs this array sorted ascending.
     */
    private static final int[] ENTRIES = {26, 42, 56, 70, 86, 102, 118, 132, 146};
    /** The microphone gives a 440 Hz tone for as many reads as loud holds, else silence. */
    static volatile int loud;
    /**
     * Counts microphone reads so each read continues the sine wave's phase from where the previous
     * one stopped.
     */
    static volatile int reads;
    /**
     * Controller of the scene that open built last; stop pauses it and tearDown reaches it through
     * stop.
     */
    static ActivityController<MainActivity> scene;

    /** Frames are (animation + 1) wide and (frame number) high; the stills 300/400/500 + room wide. */
    static void roomFiles(int first, int last, int room) throws IOException {
        // Frames go under animation_assets and sounds under sound_assets; each path below is built
        // relative to these two folders.
        File frames = Device.app().getExternalFilesDir("animation_assets");
        File sounds = Device.app().getExternalFilesDir("sound_assets");
        // Stills get widths above any animation width, so idles can match width 300 + room; room
        // 3's idle still is 303 wide.
        image(new File(frames, "default_" + room + ".jpg"), 300 + room, 1);
        image(new File(frames, "s_listing_" + room + ".jpg"), 400 + room, 1);
        image(new File(frames, "w_listing_" + room + ".jpg"), 500 + room, 1);
        for (int i = first; i <= last; i++) {
            String folder = RoomAssets.assetFolders[i];
            // Frames of an ENTRIES animation have the .png extension only for numbers 1 to 4, and
            // .jpg after that.
            boolean entry = Arrays.binarySearch(ENTRIES, i) >= 0;
            for (int n = 1; n <= RoomAssets.assetFrameCounts[i]; n++) {
                // Frame n of animation i is (i + 1) wide and n high; animation 16's fifth frame is
                // a 17 by 5 image.
                image(new File(frames, folder + "/" + folder + n + (entry && n <= 4 ? ".png" : ".jpg")), i + 1, n);
            }
            String name = RoomAssets.assetFileNames[i] + ".mp3";
            // Sounds of folders matching this pattern sit directly in sound_assets; every other
            // folder's sound goes in a subfolder of the same name.
            File sound = folder.matches("(blink_eye|eye_s|eye_w|s_happy|w_happy)_.*")
                    ? new File(sounds, name) : new File(sounds, folder + "/" + name);
            sound.getParentFile().mkdirs();
            // Sixty-four zero bytes stand on disk so existence checks pass; playback itself comes
            // from the media info registered next.
            Files.write(sound.toPath(), new byte[64]);
            // Registers a 400 ms duration with no preparation delay, so the shadow player can
            // prepare and complete this source.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getPath()), new ShadowMediaPlayer.MediaInfo(400, 0));
        }
    }

    /** Room 0's pack as the asset screen installs it: the expansion file and the bundled sounds. */
    static void installDefaultPack() throws IOException {
        // Starts the asset service with only room 0 marked purchased and no resources held, as the
        // asset screen would.
        PlaceholderExpansionFile.write(Device.expansionFile());
        Intent intent = new Intent(Device.app(), AssetManagingService.class);
        intent.putExtra("RoomPurchased", new boolean[] {true, false, false, false, false, false, false, false, false});
        intent.putExtra("HasResources", new boolean[9]);
        Robolectric.buildService(AssetManagingService.class, intent).create().startCommand(0, 1);
        // The service sets drawing_room_res once it has finished installing; waiting up to 60
        // seconds of real time lets its background work finish.
        assertTrue(await(() -> prefs().getBoolean("drawing_room_res", false), 60000));
        try (Stream<Path> sounds = Files.walk(Device.app().getExternalFilesDir("sound_assets").toPath())) {
            // The installed sound files are only known after extraction, so each one found is
            // registered with the shadow player here.
            sounds.filter(Files::isRegularFile).forEach(sound -> ShadowMediaPlayer.addMediaInfo(
                    DataSource.toDataSource(sound.toString()), new ShadowMediaPlayer.MediaInfo(400, 0)));
        }
    }

    private static void image(File file, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        // A blank RGB image of the given size is enough, since tests read only the decoded width
        // and height.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB),
                file.getName().endsWith(".png") ? "png" : "jpg", file);
    }

    /** Opens the main scene as the splash leaves it: billing set up, permissions granted. */
    static MainActivity start(String... ownedPrefs) {
        Device.grantAll();
        return open(ownedPrefs);
    }

    /** Opens the main scene with the permissions as the device holds them; the microphone is quiet. */
    static MainActivity open(String... ownedPrefs) {
        // A file that cannot be read decodes to no bitmap, as on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // The scene binds to these services on start, so they must be bindable before the activity
        // is built.
        Device.bindable(AssetManagingService.class);
        Device.bindable(VideoCreationService.class);
        // Resetting both counters keeps a previous test's tone and phase from leaking into this
        // one.
        loud = 0;
        reads = 0;
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Each read takes 125 ms of real time, like a device buffer filling, so the
                // scene's recording loop does not spin.
                pause(125);
                boolean tone = loud > 0;
                for (int i = 0; i < size / 2; i++) {
                    // Writes 16-bit samples of a 440 Hz sine at 44100 Hz with amplitude 12000.
                    // With size 4096 bytes, each read holds 2048 samples, so read 3 starts at
                    // sample 6144.
                    short s = tone ? (short) (12000 * Math.sin(2 * Math.PI * 440 * (reads * size / 2 + i) / 44100.0)) : 0;
                    // Low byte first, then high byte, matching little-endian 16-bit PCM.
                    data[offset + 2 * i] = (byte) s;
                    data[offset + 2 * i + 1] = (byte) (s >> 8);
                }
                // A tone lasts for as many reads as loud held when they began, and silence
                // follows.
                if (tone) loud--;
                reads++;
                return size;
            }
        });
        // commit writes synchronously, so the flags are in place before the activity reads them in
        // setup.
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : ownedPrefs) editor.putBoolean(key, true);
        editor.commit();
        ((JBApplication) Device.app()).setupBilling();
        // setup runs create, start and resume. The controller is kept for stop.
        scene = Robolectric.buildActivity(MainActivity.class).setup();
        return scene.get();
    }

    static SharedPreferences prefs() {
        return Device.app().getSharedPreferences("PreferenceKey", 0);
    }

    static void stop() {
        // Pausing lets the scene release its player and recorder before the next test.
        // AudioRecorder.instance is a static that outlives a test, so clearing it makes the next
        // scene start afresh.
        if (scene != null) scene.pause();
        scene = null;
        AudioRecorder.instance = null;
    }

    /** Lets real time and the device's clock pass together until done holds. */
    static boolean await(BooleanSupplier done, long timeoutMillis) {
        // Each pass moves the device clock 20 ms, tests done, then sleeps 20 ms of real time so
        // background threads progress. It gives false once timeoutMillis of real time have gone
        // without done holding.
        for (long end = System.currentTimeMillis() + timeoutMillis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) return true;
            pause(20);
        }
        return false;
    }

    /** Real time passing; Robolectric's SystemClock.sleep only moves the device's clock. */
    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Width and height of the canvas picture: animation + 1 and frame number for frames. */
    static int[] shown(MainActivity activity) {
        Drawable d = activity.canvasView.getDrawable();
        // Anything but a BitmapDrawable, or none at all, reads as {0, 0}.
        Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        return b == null ? new int[2] : new int[] {b.getWidth(), b.getHeight()};
    }

    /** The file the canvas picture was decoded from. */
    static String frame(MainActivity activity) {
        Drawable d = activity.canvasView.getDrawable();
        // String.valueOf yields "null" for a bitmap with no recorded path, and a non-bitmap
        // drawable yields "", so contains and endsWith checks simply fail.
        return d instanceof BitmapDrawable ? String.valueOf(shadowOf(((BitmapDrawable) d).getBitmap()).getCreatedFromPath()) : "";
    }

    static boolean plays(MainActivity activity, int animation) {
        // Matches the width roomFiles gives an animation; animation 16 is detected by a 17-wide
        // bitmap.
        return await(() -> shown(activity)[0] == animation + 1, 10000);
    }

    static boolean idles(MainActivity activity) {
        // The idle still of room r is 300 + r wide, so this waits for the current room's default
        // still.
        return await(() -> shown(activity)[0] == 300 + activity.currentRoom, 15000);
    }

    static void touch(MainActivity activity, float downX, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The down and up points share y and differ only in x. touch(activity, 100, 400, 300) is a
        // 300 px swipe to the right, and equal downX and x make a tap.
        activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, downX, y, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** From the entry loop, a tap plays the hole run and the scene then idles in room 0. */
    static MainActivity idleRoomZero(String... ownedPrefs) throws IOException {
        // Writes room 0's animations 0 through 26 with their sounds.
        roomFiles(0, 26, 0);
        MainActivity activity = start(ownedPrefs);
        // Animation 2 is the entry loop, which runs until the tap that follows.
        assertTrue(plays(activity, 2));
        touch(activity, 100, 100, 100);
        assertTrue(plays(activity, 16));
        assertTrue(idles(activity));
        return activity;
    }

    @After
    public void tearDown() {
        stop();
        Branch.setCreditsForTesting(0);
    }

    @Test
    public void entryLoopHoldsUntilTapThenSwipeAndTapZonesPlayAndIdleResetBlinks() throws IOException {
        roomFiles(0, 26, 0);
        MainActivity activity = start("drawing_room_res");
        assertEquals(0, activity.currentRoom);
        // Single-element array so the lambda can keep the previous sample's frame number.
        int[] last = {0};
        assertTrue(await(() -> {
            int[] now = shown(activity);
            // The loop has wrapped when animation 3 shows a lower frame number than at the last
            // sample.
            boolean wrapped = now[0] == 3 && now[1] < last[0];
            last[0] = now[1];
            return wrapped;
        }, 10000));
        touch(activity, 100, 100, 100);
        assertTrue(plays(activity, 16));
        assertTrue(idles(activity));
        touch(activity, 100, 400, 300);
        assertTrue(plays(activity, 13));
        assertTrue(idles(activity));
        // A tap at x 900 on the right side plays a different animation from the swipe above.
        touch(activity, 900, 900, 250);
        assertTrue(plays(activity, 7));
        assertTrue(idles(activity));
        // After idling, the scene plays animation 1 without any input, using default.mp3 as its
        // sound.
        assertTrue(plays(activity, 1));
        assertEquals(DataSource.toDataSource(new File(Device.app().getExternalFilesDir("sound_assets"), "default.mp3").getPath()),
                shadowOf(activity.mediaPlayer).getDataSource());
    }

    @Test
    public void unlockedRoomOpensWithItsButtonsPlayingAndLeadsBackToRoomZero() throws IOException {
        // Room 3's animations 57 through 70 are laid out besides room 0's, whose stills get widths
        // 303, 403 and 503.
        roomFiles(57, 70, 3);
        Branch.setCreditsForTesting(3);
        // The three preference keys are set true before the scene opens, so room 3 counts as owned
        // and its resources as present.
        MainActivity activity = idleRoomZero("drawing_room_res", "rUnlock", "kitchen_res");
        activity.room3Button.performClick();
        assertEquals(3, activity.currentRoom);
        assertTrue(plays(activity, 70));
        assertTrue(idles(activity));
        assertEquals(View.VISIBLE, activity.anim3Button.getVisibility());
        // Room 3 shows its own buttons and hides anim1Button.
        assertEquals(View.INVISIBLE, activity.anim1Button.getVisibility());
        activity.anim3Button.performClick();
        assertTrue(plays(activity, 66));
        assertEquals(DataSource.toDataSource(new File(Device.app().getExternalFilesDir("sound_assets"),
                "serving_spoon_3_/k_serving_spoon.mp3").getPath()), shadowOf(activity.mediaPlayer).getDataSource());
        assertTrue(idles(activity));
        // In room 3, the room 3 button leads back to room 0, which plays animation 26 on return.
        activity.room3Button.performClick();
        assertEquals(0, activity.currentRoom);
        assertTrue(plays(activity, 26));
    }

    @Test
    public void lockedRoomEntryPlaysFromTheDefaultPackWithItsBundledSoundAndAsksForPurchase() throws IOException {
        Device.grantAll();
        // Room 3's pack is not written here; only the pack installed by the asset service is on
        // disk.
        installDefaultPack();
        MainActivity activity = start();
        // Paths are checked instead of sizes because the installed frames do not follow roomFiles'
        // size coding.
        assertTrue(await(() -> frame(activity).contains("/blink_hole_0_/"), 10000));
        touch(activity, 100, 100, 100);
        assertTrue(await(() -> frame(activity).endsWith("/default_0.jpg"), 15000));
        activity.room1Button.performClick();
        assertTrue(await(() -> frame(activity).contains("/sportsroom_1_/"), 10000));
        assertEquals(DataSource.toDataSource(new File(Device.app().getExternalFilesDir("sound_assets"),
                "sportsroom_1_/sportsroom.mp3").getPath()), shadowOf(activity.mediaPlayer).getDataSource());
        assertTrue(await(() -> activity.anim2Button.getVisibility() == View.VISIBLE, 15000));
        // The flag set during installDefaultPack is still true after opening the locked room.
        assertTrue(prefs().getBoolean("drawing_room_res", false));
        activity.anim2Button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment prompt = (DialogFragment) activity.getFragmentManager().findFragmentByTag("PurchaseDialogTag");
        assertTrue(prompt.getDialog().isShowing());
        // The scene enters PAUSE_STATE while the purchase dialog is showing.
        assertEquals(MainActivity.PAUSE_STATE, activity.state);
        ((AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(IABActivity.class.getName(), store.intent.getComponent().getClassName());
        // The store is opened for a result with request code 3300 and the extras describe
        // ownership: room 1 is not bought, room 0's resources are held.
        assertEquals(3300, store.requestCode);
        assertFalse(store.intent.getBooleanArrayExtra("RoomPurchased")[1]);
        assertTrue(store.intent.getBooleanArrayExtra("HasResources")[0]);
        // back from the store without buying, the room button leads back to room 0
        scene.pause().resume();
        activity.room1Button.performClick();
        assertEquals(0, activity.currentRoom);
        assertTrue(await(() -> frame(activity).contains("/drawingroom_0_/"), 10000));
    }

    @Test
    public void missingFrameClearsTheRoomFlagAndOpensTheAssetScreen() throws IOException {
        // Only animation 19, whose folder is start_0_, is written, so its frames can be damaged
        // one at a time.
        roomFiles(19, 19, 0);
        new File(Device.app().getExternalFilesDir("animation_assets"), "start_0_/start_0_26.jpg").delete();
        MainActivity activity = start("drawing_room_res");
        assertAssetScreenOpened(activity);
        // The scene got as far as frame 25 before frame 26 was missing.
        assertEquals(25, shown(activity)[1]);
    }

    @Test
    public void missingSoundClearsTheRoomFlagAndOpensTheAssetScreenWithoutFrames() throws IOException {
        roomFiles(19, 19, 0);
        File sound = new File(Device.app().getExternalFilesDir("sound_assets"), "start_0_/start.mp3");
        sound.delete();
        // The device's player fails on the absent file.
        ShadowMediaPlayer.addException(DataSource.toDataSource(sound.getPath()), new IOException());
        MainActivity activity = start("drawing_room_res");
        assertAssetScreenOpened(activity);
        // The sound fails before any frame is decoded, so the canvas holds no bitmap.
        assertEquals(0, shown(activity)[0]);
    }

    private static void assertAssetScreenOpened(MainActivity activity) {
        // The default true makes an absent key count as still set, so this passes only once the
        // scene writes false.
        assertTrue(await(() -> !prefs().getBoolean("drawing_room_res", true), 5000));
        ShadowActivity.IntentForResult assets = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AssetManagingActivity.class.getName(), assets.intent.getComponent().getClassName());
        // The asset screen opens for a result with code 3200, and its HasResources extra reports
        // room 0 as lacking resources.
        assertEquals(3200, assets.requestCode);
        assertFalse(assets.intent.getBooleanArrayExtra("HasResources")[0]);
    }
}
