/*
 * Robolectric tests of making videos. A recorded session in the main scene opens
 * VideoRecordingActivity, whose preview, save and share buttons start VideoCreationService. The
 * service renders final.mp4 with the real ffmpeg and hands it to a viewer, the media scanner or a
 * share target. setUp installs a fake microphone and uses ffmpeg to make one JPEG frame, one PNG
 * frame and an MP3 tone, which still, frames and sounds copy into the asset folders the app reads.
 * runStartedService delivers the queued service start by hand, and MediaProvider records what the
 * app asks of the media store.
 */
package com.cydalin.jerrybrothers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import app.audio.AudioRecorder;

import com.cydalin.jerrybrothers.service.AssetManagingService;
import com.cydalin.jerrybrothers.service.VideoCreationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /**
     * Count of microphone reads that still return speech. Each read decrements it, so setting it
     * to 4 gives four loud buffers and then silence.
     */
    private final AtomicInteger loudReads = new AtomicInteger();
    private ServiceController<VideoCreationService> video;
    private byte[] jpeg;
    private byte[] png;
    private byte[] sound;

    @Before
    public void setUp() throws Exception {
        Device.grantAll();
        ((JBApplication) Device.app()).setupBilling();
        // Every media source reports 600 ms, so any sound the app plays can prepare and complete.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
        // the microphone hears silence in real time, and speech while loudReads lasts
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // getAndDecrement keeps going below zero. Only a value above zero before the
                // decrement counts as loud.
                boolean loud = loudReads.getAndDecrement() > 0;
                for (int i = 0; i + 1 < size; i += 2) {
                    // (i & 4) flips every four bytes, giving two 16-bit samples at 20000 and two
                    // at -20000, which is a square wave with a period of four samples.
                    short sample = loud ? (short) ((i & 4) == 0 ? 20000 : -20000) : 0;
                    data[offset + i] = (byte) sample;
                    // Low byte first, so the buffer holds little-endian 16-bit samples.
                    data[offset + i + 1] = (byte) (sample >> 8);
                }
                try {
                    // Dividing by 88 gives about one millisecond per 88 bytes, close to the byte
                    // rate of 16-bit mono at 44100 Hz. For example, 4410 bytes sleep 50 ms, so
                    // recording runs at roughly real-time speed.
                    Thread.sleep(size / 88);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        File made = Device.app().getCacheDir();
        // ffmpeg must be on the PATH, because run fails the test on a non-zero exit. One
        // invocation writes a 64x36 yellow frame as both JPEG and PNG, plus a 0.5 s 440 Hz tone as
        // MP3.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "color=c=yellow:s=64x36:d=1", "-f", "lavfi",
                "-i", "sine=frequency=440:duration=0.5", "-map", "0:v", "-frames:v", "1", made + "/frame.jpg",
                "-map", "0:v", "-frames:v", "1", made + "/frame.png", "-map", "1:a", made + "/tone.mp3");
        jpeg = Files.readAllBytes(new File(made, "frame.jpg").toPath());
        png = Files.readAllBytes(new File(made, "frame.png").toPath());
        sound = Files.readAllBytes(new File(made, "tone.mp3").toPath());
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        // Drops the override set by the no-ffmpeg test.
        System.clearProperty("libffmpeg.binary");
        // Resets the AudioRecorder singleton so no recorder carries over into the next test.
        AudioRecorder.instance = null;
    }

    @Test
    public void recordedSessionWithRoomChangeAndTalkBecomesPreviewedVideo() throws Exception {
        // Written with commit so the value is stored before MainActivity is built.
        prefs().edit().putBoolean("drawing_room_res", true).commit();
        still("default_0.jpg");
        still("default_1.jpg");
        frames("start_0_", 26, 0);
        frames("blink_hole_0_", 17, 0);
        frames("run_hole_0_", 57, 0);
        // sportsroom_1_ gets its first four frames as PNG and the remaining 42 as JPEG.
        frames("sportsroom_1_", 46, 4);
        frames("talk_s_1_", 13, 0);
        sounds("start_0_/start", "blink_hole_0_/blink_hole", "run_hole_0_/run_hole", "sportsroom_1_/sportsroom",
                "sportsroom_1_/sportsroomsplit_1", "sportsroom_1_/sportsroomsplit_2");
        // Both services must be bindable before MainActivity is set up.
        Device.bindable(AssetManagingService.class);
        video = Device.bindable(VideoCreationService.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Up to 10 s for the scene to load and start a looping sound.
        assertTrue(Device.settle(() -> main.mediaPlayer != null && main.mediaPlayer.isLooping(), 10000));

        main.findViewById(R.id.vid_recording).performClick();
        tap(main);
        // The tap animation, and then the room change, must both finish back in DEFAULT_STATE
        // before the next action.
        assertTrue(Device.settle(() -> main.state == MainActivity.DEFAULT_STATE, 15000));
        main.findViewById(R.id.room_b1).performClick();
        assertTrue(Device.settle(() -> main.state == MainActivity.DEFAULT_STATE, 15000));
        // listening starts 200 ms after the entry animation; then the user speaks
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        loudReads.set(4);
        assertTrue(Device.settle(() -> main.recordedTrack.contains(39), 15000));
        // the processed clip plays to its end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(Device.settle(() -> main.state == MainActivity.DEFAULT_STATE, 5000));
        // A second click on the recording button stops the recording and opens the video screen.
        main.findViewById(R.id.vid_recording).performClick();

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoRecordingActivity.class.getName(), opened.getComponent().getClassName());
        // The recorded session must reach the video screen as exactly this sequence.
        assertArrayEquals(new int[] {16, -10, 42, 39, -2}, opened.getIntArrayExtra("VRInfo"));

        File talk = new File(Device.app().getExternalFilesDir("Temp"), "talk_sound/talk_sound_1.wav");
        AudioFileFormat format = AudioSystem.getAudioFileFormat(talk);
        // Length in milliseconds from frame count and frame rate. For example, 22050 frames at
        // 44100 frames per second give 500 ms. It is registered so the metadata retriever reports
        // that duration for the talk file.
        long talkMillis = (long) (format.getFrameLength() * 1000 / format.getFormat().getFrameRate());
        ShadowMediaMetadataRetriever.addMetadata(talk.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(talkMillis));
        // Registers an activity for ACTION_VIEW of video/mp4, so the view intent sent after the
        // preview can resolve.
        installApp(Intent.ACTION_VIEW);
        VideoRecordingActivity screen = Robolectric.buildActivity(VideoRecordingActivity.class, opened).setup().get();
        screen.findViewById(R.id.preview).performClick();
        // The service start is only queued, so it is picked out and delivered by hand.
        runStartedService(video);
        // Rendering with ffmpeg can be slow, so the wait allows up to 60 s for the screen to start
        // the viewer.
        assertTrue(Device.settle(() -> shadowOf(screen).peekNextStartedActivity() != null, 60000));

        String[] probe = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type:format=duration",
                "-of", "csv=p=0", finalVideo().getPath()).trim().split("\\s+");
        assertEquals("audio", probe[0]);
        assertEquals("video", probe[1]);
        // run_hole 57 frames + swoosh 0.37 s and 42 frames, each frame 80 ms; the talk; 1 s of the last still
        assertEquals(57 * 0.08 + 0.37 + 42 * 0.08 + talkMillis / 1000.0 + 1, Double.parseDouble(probe[2]), 0.3);
        File temp = talk.getParentFile().getParentFile();
        // Intermediate clips must be deleted once the final video is made.
        assertFalse(new File(temp, "run_hole_0_.mp4").exists());
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.cydalin.jerrybrothers.fileprovider", view.getData().getAuthority());
        assertEquals("video/mp4", view.getType());
        assertEquals("/final/final.mp4", view.getData().getPath());
        // The viewer needs the read grant to open the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // the next session's talk is kept again, though the video's clean-up removed the talk folder
        assertFalse(talk.exists());
        main.findViewById(R.id.vid_recording).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        loudReads.set(4);
        // The talk file must exist again once the second session has recorded a talk.
        assertTrue(Device.settle(() -> main.recordedTrack.contains(40), 15000));
        assertTrue(talk.exists());
        controller.pause();
    }

    @Test
    public void saveMakesVideoThenCopiesItToVideosFolderAndAsksMediaScanner() throws Exception {
        // MediaProvider is registered under the media authority, so the app's media-store calls
        // reach it.
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, "media");
        VideoRecordingActivity screen = videoScreen();
        screen.findViewById(R.id.save_to_gallery).performClick();
        runStartedService(video);
        // Saving counts as done once the provider has received a scan call.
        assertTrue(Device.settle(() -> media.scanned.size() > 0, 30000));

        File copy = new File(media.scanned.get(0));
        assertEquals("Talking Jerry Videos", copy.getParentFile().getName());
        // Accepts vid_ followed only by digits, underscores and dashes.
        assertTrue(copy.getName().matches("vid_[0-9_-]+\\.mp4"));
        assertArrayEquals(Files.readAllBytes(finalVideo().toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals("Video saved to the gallery.", ShadowToast.getTextOfLatestToast());

        // without the storage permission a further press saves nothing
        shadowOf(Device.app()).denyPermissions(Device.PERMISSIONS);
        screen.findViewById(R.id.save_to_gallery).performClick();
        // Still one scan, so the denied press neither copied nor scanned anything.
        assertEquals(1, media.scanned.size());
    }

    @Test
    public void shareMakesVideoThenInsertsItIntoMediaStoreAndSendsIt() throws Exception {
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, "media");
        // A share target must exist for ACTION_SEND of video/mp4, or no send intent can resolve.
        installApp(Intent.ACTION_SEND);
        VideoRecordingActivity screen = videoScreen();
        screen.findViewById(R.id.share).performClick();
        runStartedService(video);
        assertTrue(Device.settle(() -> shadowOf(screen).peekNextStartedActivity() != null, 30000));

        ContentValues row = media.inserted.get(0);
        assertEquals("video/mp4", row.getAsString(MediaStore.Video.Media.MIME_TYPE));
        // The inserted row's DATA column names the copied file, which must match final.mp4 byte
        // for byte.
        File copy = new File(row.getAsString(MediaStore.Video.Media.DATA));
        assertArrayEquals(Files.readAllBytes(finalVideo().toPath()), Files.readAllBytes(copy.toPath()));
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        // The stream must be id 1 under the external video URI. That is what MediaProvider.insert
        // returns for the first row inserted at that URI.
        assertEquals(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void stoppingEmptyRecordingShowsToastAndOpensNoVideoScreen() {
        Device.bindable(AssetManagingService.class);
        Device.bindable(VideoCreationService.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.vid_recording).performClick();
        // Stops a recording in which nothing happened.
        main.findViewById(R.id.vid_recording).performClick();

        assertEquals("Could not create the video.", ShadowToast.getTextOfLatestToast());
        // Drains every started activity. None of them may be the video screen.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNotEquals(VideoRecordingActivity.class.getName(), next.getComponent().getClassName());
        }
        controller.pause();
    }

    @Test
    public void withoutFfmpegScreenReportsDeviceNotSupportedAndCloses() throws Exception {
        // Points the ffmpeg binary property at a path that does not exist, so the service cannot
        // run ffmpeg.
        System.setProperty("libffmpeg.binary", new File("target/no-ffmpeg").getAbsolutePath());
        VideoRecordingActivity screen = videoScreen();
        screen.findViewById(R.id.preview).performClick();
        runStartedService(video);

        assertEquals("This device cannot create videos.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // The closed screen must leave no final video behind.
        assertFalse(finalVideo().exists());
    }

    /** The screen the app opens after a recording that stayed in room 0. */
    private VideoRecordingActivity videoScreen() throws IOException {
        still("default_0.jpg");
        video = Device.bindable(VideoCreationService.class);
        // Only default_0.jpg is written, the single still this recording needs.
        Intent intent = new Intent(Device.app(), VideoRecordingActivity.class).putExtra("VRInfo", new int[] {-1});
        return Robolectric.buildActivity(VideoRecordingActivity.class, intent).setup().get();
    }

    private static File finalVideo() {
        return new File(Device.app().getExternalFilesDir("Final"), "final.mp4");
    }

    private static void tap(MainActivity main) {
        View scene = main.findViewById(R.id.canvas);
        float x = scene.getWidth() / 2f, y = scene.getHeight() / 2f;
        // A down and an up at the same spot make one tap at the centre of the scene view.
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void runStartedService(ServiceController<VideoCreationService> video) {
        Intent started = null;
        // Drains every queued service start and keeps the last one that carries VRInfo, skipping
        // starts without it.
        for (Intent next; (next = shadowOf(Device.app()).getNextStartedService()) != null; ) {
            if (next.hasExtra("VRInfo")) started = next;
        }
        assertNotNull(started);
        // Delivered with flags 0 and start id 1.
        video.get().onStartCommand(started, 0, 1);
    }

    private static void installApp(String action) {
        ComponentName app = new ComponentName("com.example.player", "com.example.player.Main");
        shadowOf(Device.app().getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("video/mp4");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // The MIME type is a constant, so the checked exception is turned into a test failure.
            throw new AssertionError(e);
        }
        shadowOf(Device.app().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    private static File animations() {
        return Device.app().getExternalFilesDir("animation_assets");
    }

    private void still(String name) throws IOException {
        Files.write(new File(animations(), name).toPath(), jpeg);
    }

    private void frames(String folder, int count, int pngs) throws IOException {
        File dir = new File(animations(), folder);
        dir.mkdirs();
        for (int n = 1; n <= count; n++) {
            // Files are named folder plus n, counting from 1. frames("sportsroom_1_", 46, 4)
            // writes sportsroom_1_1.png to sportsroom_1_4.png, then sportsroom_1_5.jpg to
            // sportsroom_1_46.jpg.
            Files.write(new File(dir, folder + n + (n <= pngs ? ".png" : ".jpg")).toPath(), n <= pngs ? png : jpeg);
        }
    }

    private void sounds(String... names) throws IOException {
        for (String name : names) {
            // Each name is a path under sound_assets: start_0_/start becomes start_0_/start.mp3,
            // and its folder is created first.
            File file = new File(Device.app().getExternalFilesDir("sound_assets"), name + ".mp3");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), sound);
        }
    }

    private static String run(String... command) throws Exception {
        // Merging stderr into stdout means one read drains the process without blocking on an
        // unread error stream. On a non-zero exit, that output becomes the failure message.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(output, 0, process.waitFor());
        return output;
    }

    /** The device's media store: records scan requests and inserted rows. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Copy-on-write lists, so the test can iterate them while the app adds entries.
         */
        final List<String> scanned = new CopyOnWriteArrayList<>();
        final List<ContentValues> inserted = new CopyOnWriteArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned.add(arg);
            Bundle result = new Bundle();
            result.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1));
            return result;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            // Ids are 1, 2, 3 in insertion order, appended to whatever URI the app passed.
            return ContentUris.withAppendedId(uri, inserted.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static android.content.SharedPreferences prefs() {
        // Opens the PreferenceKey file in private mode.
        return Device.app().getSharedPreferences("PreferenceKey", Context.MODE_PRIVATE);
    }
}
