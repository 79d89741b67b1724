/*
 * Drives ObbActivity through the missing-file download path, the downloader dashboard states and
 * the dialog that reports whether the expansion file checked out. setUp registers
 * ObbDownloaderService so that binding to it yields its real binder. With no file present, the
 * activity starts the service and the test replays that start command itself. With a file written
 * by Device.expansionFile, the test waits for the result dialog. The dashboard test feeds states
 * straight into onStateChanged and reads the status text and pause-button label that the activity
 * derives from them.
 */
package com.cydalin.jerrybrothers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.cydalin.jerrybrothers.service.ObbDownloaderService;

import expansion.downloader.DownloadCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class ExpansionFileTest {
    /**
     * The length the test file is padded to; the damaged-file test flips the byte at SIZE / 2.
     */
    private static final long SIZE = 102188492L;

    private ServiceController<ObbDownloaderService> service;

    @Before
    public void setUp() {
        service = Device.bindable(ObbDownloaderService.class);
    }

    /**
     * setup() runs create through resume; idling the main looper then runs whatever the activity
     * posted while starting.
     */
    private ObbActivity start() {
        ObbActivity activity = Robolectric.buildActivity(ObbActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String status(ObbActivity activity) {
        return ((TextView) activity.findViewById(R.id.statusText)).getText().toString();
    }

    private static String pauseText(ObbActivity activity) {
        return ((TextView) activity.findViewById(R.id.pauseButton)).getText().toString();
    }

    private static void click(ObbActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits up to 120 seconds for a dialog whose message begins "The expansion file", which
     * matches both the valid and the invalid outcome.
     */
    private static AlertDialog resultDialog() {
        assertTrue(Device.settle(() -> message().startsWith("The expansion file"), 120000));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Returns "" while no dialog exists, so resultDialog's startsWith check never sees null.
     */
    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void missingFileIsDownloadedThroughServiceAndEndsUnlicensedOnScreen() {
        ObbActivity activity = start();
        // The service has no state until it runs the download.
        assertEquals("", status(activity));
        // No file exists, so the activity is expected to have started the downloader service; that
        // intent is then run on the test's own controller.
        Intent started = shadowOf(Device.app()).getNextStartedService();
        assertEquals(ObbDownloaderService.class.getName(), started.getComponent().getClassName());

        // Running the start command is what makes the service attempt the download; the status
        // read afterwards comes from that run.
        service.withIntent(started).startCommand(0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Failed: unlicensed", status(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.downloaderDashboard).getVisibility());
        // On failure the dashboard is hidden and the pause button reads Resume.
        assertEquals("Resume", pauseText(activity));
    }

    @Test
    public void dashboardButtonsPauseResumeOpenWifiSettingsAndResumeOverCellular() {
        ObbActivity activity = start();
        // What the service reports while it downloads; the stand-in never gets that far.
        activity.onStateChanged(DownloadCallback.STATE_DOWNLOADING);
        assertEquals("Pause", pauseText(activity));

        // The first click pauses; the second resumes, after which the status shows the service's
        // own outcome again.
        click(activity, R.id.pauseButton);
        assertEquals("Paused", status(activity));
        assertEquals("Resume", pauseText(activity));

        click(activity, R.id.pauseButton);
        assertEquals("Failed: unlicensed", status(activity));

        // What the service reports when Wi-Fi is gone; the stand-in models no network.
        activity.onStateChanged(DownloadCallback.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
        View approve = activity.findViewById(R.id.approveCellular);
        assertEquals(View.VISIBLE, approve.getVisibility());

        // The Wi-Fi button opens the system Wi-Fi settings screen.
        click(activity, R.id.wifiSettingsButton);
        assertEquals(Settings.ACTION_WIFI_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());

        // Approving cellular hides the approval control and resumes, which ends in the same
        // failure as before.
        click(activity, R.id.resumeOverCellular);
        assertEquals(View.GONE, approve.getVisibility());
        assertEquals("Failed: unlicensed", status(activity));
    }

    @Test
    public void validFileIsCheckedAndOpenStartsMainScene() throws Exception {
        // The directory entry "room0/" gets no content, and each file entry holds its own name as
        // bytes.
        Device.expansionFile(SIZE, "room0/", "room0/frame1.png", "sound.mp3");
        ObbActivity activity = start();
        // The status reads "Checking the files..." as soon as a file is present, and it stays that
        // way once the result is shown.
        assertEquals("Checking the files...", status(activity));

        AlertDialog dialog = resultDialog();
        assertEquals("Checking the files...", status(activity));
        assertEquals("The expansion file is valid.", message());
        // The positive button must start MainActivity and finish this screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void damagedFileIsReportedInvalidAndCloseFinishes() throws Exception {
        File file = Device.expansionFile(SIZE, "room0/frame1.png");
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // Changing one byte in the middle of the padded file is enough for the check to report
            // the file invalid.
            raf.seek(SIZE / 2);
            raf.write(1);
        }
        ObbActivity activity = start();

        AlertDialog dialog = resultDialog();
        assertEquals("The expansion file is invalid or missing.", message());
        // The negative button finishes the screen without starting any other activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void alarmReceiverStartsDownloaderService() {
        // An explicit broadcast to the alarm receiver is expected to start the downloader service.
        Device.app().sendBroadcast(new Intent(Device.app(), ObbServiceAlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(Device.app()).getNextStartedService();
        assertEquals(ObbDownloaderService.class.getName(), started.getComponent().getClassName());
    }
}
