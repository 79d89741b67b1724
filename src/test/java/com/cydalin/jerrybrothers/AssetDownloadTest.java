/*
 * Robolectric tests of the room-file download screen and its service. They cover the first start,
 * where room 0 is installed and then played; a failed download that reports missing files and can
 * be retried; and a second screen that follows a download already running. Starting a service is
 * only recorded, so runStartedService takes the intent a screen started and passes it to
 * onStartCommand by hand. watch records every status-text change in order, and the tests compare
 * that list with the expected steps. tearDown closes whichever local host a test opened.
 */
package com.cydalin.jerrybrothers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.cydalin.jerrybrothers.service.AssetManagingService;
import com.cydalin.jerrybrothers.service.VideoCreationService;

import expansion.PlaceholderExpansionFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import roomhost.RoomFileServer;

@RunWith(RobolectricTestRunner.class)
public class AssetDownloadTest {

    /**
     * The four status texts the screen can show. They are compared exactly against the watched
     * text changes.
     */
    private static final String DOWNLOADING = "Downloading the Sports Room files...";
    private static final String CHECKING = "Checking the files...";
    private static final String UNPACKING = "Unpacking the files...";
    private static final String MISSING = "Some room files are still missing. Check your connection and tap Retry.";

    private ServiceController<AssetManagingService> service;
    private RoomFileServer server;
    private ServerSocket silentHost;

    @Before
    public void setUp() {
        Device.grantAll();
        ((JBApplication) Device.app()).setupBilling();
        // Every media source reports a 500 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        service = Device.bindable(AssetManagingService.class);
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) server.stop();
        if (silentHost != null) silentHost.close();
    }

    @Test
    public void freshStartOpensOneAssetScreenThatInstallsRoomZeroAndTheSceneThenPlaysIt() throws Exception {
        PlaceholderExpansionFile.write(Device.expansionFile());
        // a frame that is not there decodes to no bitmap, as on a device
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Device.bindable(VideoCreationService.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Waits up to 5,000 ms for MainActivity to start an activity for a result.
        assertTrue(Device.settle(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 5000));
        // the missing entry sound and the inventory answer both find room 0 without files
        assertTrue(Device.billingIdle());
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        // After the first start is taken, no second one is left, so exactly one asset screen was
        // asked for.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals(3200, asked.requestCode);
        assertEquals(AssetManagingActivity.class.getName(), asked.intent.getComponent().getClassName());
        // Room 0 arrives marked as owned but without resources, which is why the asset screen was
        // opened.
        assertTrue(asked.intent.getBooleanArrayExtra("RoomPurchased")[0]);
        assertFalse(asked.intent.getBooleanArrayExtra("HasResources")[0]);

        // Main is paused while the asset screen is in front, following the usual activity order.
        controller.pause();
        AssetManagingActivity screen = open(asked.intent);
        List<String> texts = watch(screen);
        runStartedService();
        assertTrue(Device.settle(screen::isFinishing, 60000));

        // Exactly two text changes, both UNPACKING, so the room 0 install shows no downloading or
        // checking step.
        assertEquals(Arrays.asList(UNPACKING, UNPACKING), texts);
        assertTrue(new File(Device.app().getExternalFilesDir("animation_assets"), "start_0_/start_0_1.jpg").isFile());
        assertTrue(new File(Device.app().getExternalFilesDir("sound_assets"), "start_0_/start.mp3").isFile());
        // The install records room 0 in the shared preferences as well as writing its files.
        assertTrue(prefs().getBoolean("drawing_room_res", false));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertTrue(result.getBooleanArrayExtra("HasResources")[0]);
        // The screen's result is delivered back to main by hand, then main resumes and reads
        // hasResources.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, result);
        controller.resume();
        assertTrue(main.hasResources[0]);
        // back in the scene, room 0 shows its still and then blinks, both from the installed files
        assertTrue(MainSceneTest.frame(main).endsWith("animation_assets/default_0.jpg"));
        assertTrue(MainSceneTest.await(() -> MainSceneTest.frame(main).endsWith("blink_eye_0_/blink_eye_0_1.jpg"), 10000));
        // After the return, main asks for no further asset screen.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        controller.pause();
    }

    @Test
    public void failedRoomDownloadReportsMissingFilesAndRetryTriesAgain() throws Exception {
        File hosted = Files.createTempDirectory("hosted").toFile();
        Device.writeZip(new File(hosted, "tablet_room_1.zip"), 0, "sportsroom_1_/", "sportsroom_1_/sportsroom_1_1.jpg");
        // The local host serves the temporary directory on port 443, using the keystore under
        // target/roomhost.
        server = new RoomFileServer(hosted, 443, new File("target/roomhost/keystore.p12"), "changeit");
        server.start();
        AssetManagingActivity screen = open(ownsSportsRoom());
        List<String> texts = watch(screen);
        runStartedService();
        // An enabled retry button means the download run has ended. The wait gives it up to 20,000
        // ms.
        assertTrue(Device.settle(() -> screen.findViewById(R.id.retry).isEnabled(), 20000));

        // the room's zip fails the shipped hash, its sound zip is not on the host
        assertEquals(Arrays.asList(DOWNLOADING, CHECKING, DOWNLOADING, MISSING), texts);
        // The log tag and the exact message come from the errorLogged helper.
        assertTrue(errorLogged("FILE NOT FOUND ERROR"));
        // The default passed is true, so this assertion only passes if false was actually stored.
        assertFalse(prefs().getBoolean("sports_room_res", true));
        assertFalse(new File(Device.app().getExternalFilesDir("animation_assets"), "sportsroom_1_").exists());
        // The screen stays open so the user can retry.
        assertFalse(screen.isFinishing());

        // With the host stopped, the second run fails in a different way and logs IO ERROR.
        server.stop();
        // The list is cleared so the next assertion covers the retry only.
        texts.clear();
        screen.findViewById(R.id.retry).performClick();
        // The button is disabled at once on click, before the service runs again.
        assertFalse(screen.findViewById(R.id.retry).isEnabled());
        runStartedService();
        assertTrue(Device.settle(() -> screen.findViewById(R.id.retry).isEnabled(), 20000));
        // The retry first clears the status text, which shows up as the leading empty string.
        assertEquals(Arrays.asList("", CHECKING, DOWNLOADING, DOWNLOADING, MISSING), texts);
        assertTrue(errorLogged("IO ERROR"));
    }

    @Test
    public void secondScreenFollowsRunningDownloadInsteadOfStartingAnother() throws Exception {
        // the host takes the connection but never answers until it goes away
        silentHost = new ServerSocket(443, 10, InetAddress.getLoopbackAddress());
        Intent intent = ownsSportsRoom();
        open(intent);
        runStartedService();
        // Waits up to 5,000 ms for the service's status code to reach -26 while the silent host
        // holds the connection open.
        assertTrue(Device.settle(() -> service.get().getStatusCode() == -26, 5000));

        AssetManagingActivity second = open(intent);
        // startedWithArrays already drained the earlier starts, so null here means the second
        // screen started no new download.
        assertNull(startedWithArrays());
        assertTrue(service.get().isDownloading());
        TextView status = second.findViewById(R.id.text);
        // The second screen shows DOWNLOADING straight away, taken from the running service.
        assertEquals(DOWNLOADING, status.getText().toString());

        // Closing the silent host ends the hanging download, and the second screen ends on
        // MISSING.
        silentHost.close();
        assertTrue(Device.settle(() -> second.findViewById(R.id.retry).isEnabled(), 20000));
        assertEquals(MISSING, status.getText().toString());
    }

    /**
     * Nine entries per array, one per room. Rooms 0 and 1 are owned but only room 0 has files, and
     * drawing_room_res is stored as true to match.
     */
    private static Intent ownsSportsRoom() {
        Intent intent = new Intent(Device.app(), AssetManagingActivity.class);
        intent.putExtra("RoomPurchased", new boolean[] {true, true, false, false, false, false, false, false, false});
        intent.putExtra("HasResources", new boolean[] {true, false, false, false, false, false, false, false, false});
        prefs().edit().putBoolean("drawing_room_res", true).commit();
        return intent;
    }

    private static AssetManagingActivity open(Intent intent) {
        // setup runs create, start and resume, so the screen is fully shown when it is returned.
        return Robolectric.buildActivity(AssetManagingActivity.class, intent).setup().get();
    }

    private void runStartedService() {
        Intent started = startedWithArrays();
        assertNotNull(started);
        // Runs the started intent with flags 0 and start id 1.
        service.get().onStartCommand(started, 0, 1);
    }

    /** The last start the screens asked for (binding is recorded too, without the arrays). */
    private static Intent startedWithArrays() {
        Intent started = null;
        // Every recorded start is drained, so a later call sees only starts made after this one.
        for (Intent next; (next = shadowOf(Device.app()).getNextStartedService()) != null; ) {
            if (next.hasExtra("RoomPurchased")) started = next;
        }
        return started;
    }

    /**
     * Adds one entry per text change, in order, so repeated texts appear as separate entries.
     */
    private static List<String> watch(AssetManagingActivity screen) {
        List<String> texts = new ArrayList<>();
        ((TextView) screen.findViewById(R.id.text)).addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) {
                texts.add(s.toString());
            }
        });
        return texts;
    }

    private static boolean errorLogged(String message) {
        // Matches the message exactly among the entries logged under AssetErrorLog.
        return ShadowLog.getLogsForTag("AssetErrorLog").stream().anyMatch(log -> log.msg.equals(message));
    }

    private static SharedPreferences prefs() {
        // The same "PreferenceKey" file the screens and AdBannerTest use for room flags.
        return Device.app().getSharedPreferences("PreferenceKey", Context.MODE_PRIVATE);
    }
}
