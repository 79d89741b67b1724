/*
 * Checks the main scene's talk-back loop. Once the simulated microphone turns loud, the app
 * records input.wav, writes a processed output.wav, plays it with a talk animation, then listens
 * again. Helpers from MainSceneTest set up room 0, count microphone reads and switch loudness.
 * samples and frequency parse the two WAV files so the test can compare their lengths and pitch.
 */
package com.cydalin.jerrybrothers;

import static com.cydalin.jerrybrothers.MainSceneTest.await;
import static com.cydalin.jerrybrothers.MainSceneTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class TalkBackTest {

    @After
    public void tearDown() {
        MainSceneTest.stop();
    }

    /** The 16-bit mono samples of a WAV file, after checking it runs at 44100 Hz. */
    private static short[] samples(File wav) throws IOException {
        // Reads the whole file little-endian. The 44100 check uses the sample-rate field of the
        // standard WAV header.
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(44100, b.getInt(24));
        int at = 12;
        while (b.getInt(at) != 0x61746164) at += 8 + b.getInt(at + 4);
        short[] s = new short[b.getInt(at + 4) / 2];
        b.position(at + 8);
        b.asShortBuffer().get(s);
        return s;
    }

    /** The tone's frequency over the clip's first half, from its zero crossings. */
    private static double frequency(short[] s) {
        int n = s.length / 2, crossings = 0;
        for (int i = 1; i < n; i++) if ((s[i - 1] < 0) != (s[i] < 0)) crossings++;
        // Each cycle crosses zero twice. For example, 44096 samples give n = 22048, about 0.5 s,
        // and a 440 Hz tone makes about 440 crossings, so 440 / 2 / 0.5 = 440 Hz.
        return crossings / 2.0 / (n / 44100.0);
    }

    @Test
    public void loudThenSilentInputPlaysBackFasterAndHigherWithTalkAnimationThenListensAgain() throws IOException {
        File cache = Device.app().getExternalCacheDir();
        File raw = new File(cache, "input.wav");
        File processed = new File(cache, "output.wav");
        DataSource playback = DataSource.toDataSource(Device.app(), Uri.fromFile(processed));
        // Gives the processed file a 600 ms duration so the shadow media player can prepare and
        // finish it.
        ShadowMediaPlayer.addMediaInfo(playback, new ShadowMediaPlayer.MediaInfo(600, 0));
        MainActivity activity = MainSceneTest.idleRoomZero("drawing_room_res");
        // Listening has started once the microphone has been read at least once.
        assertTrue(await(() -> MainSceneTest.reads > 0, 3000));
        MainSceneTest.loud = 6;
        assertTrue(await(() -> shown(activity)[0] == 400, 3000));
        assertTrue(MainSceneTest.plays(activity, 21));
        assertEquals(playback, shadowOf(activity.mediaPlayer).getDataSource());

        short[] in = samples(raw);
        short[] out = samples(processed);
        assertEquals(8 * 5512, in.length);
        // The output must be 1.2 times shorter within 3 %, and its pitch must rise by 0.7 of an
        // octave: 440 × 2^0.7 ≈ 715 Hz, within 20 Hz.
        assertEquals(in.length / 1.2, out.length, in.length * 0.03);
        assertEquals(440, frequency(in), 10);
        assertEquals(440 * Math.pow(2, 0.7), frequency(out), 20);

        assertTrue(MainSceneTest.idles(activity));
        // Read count taken after playback, so a later increase proves listening resumed.
        int heard = MainSceneTest.reads;
        assertTrue(await(() -> MainSceneTest.reads > heard, 3000));
    }
}
