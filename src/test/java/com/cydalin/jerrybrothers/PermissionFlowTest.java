/*
 * Opens the main scene with microphone and storage denied and follows the permission paths it
 * takes: the system request, the explanation screen with its settings link, and the failure toast.
 * openUngranted withdraws the permissions and sets whether storage needs a rationale. explain
 * checks that the scene started PermissionDialogActivity and builds that activity from the same
 * intent. answer then delivers the dialog's result back to the scene as the system would.
 * currentRoom stays -1 until the scene has the permissions it needs.
 */
package com.cydalin.jerrybrothers;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.cydalin.jerrybrothers.util.permission.PermissionDialogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionFlowTest {

    /**
     * Order in which the scene asks; PermResult arrays follow this order too.
     */
    private static final String[] ASKED = {RECORD_AUDIO, WRITE_EXTERNAL_STORAGE};

    @After
    public void tearDown() {
        MainSceneTest.stop();
    }

    /** The main scene opens while the user has not yet granted microphone or storage. */
    private static MainActivity openUngranted(boolean storageRationale) {
        Device.grantAll();
        // grantAll followed by denyPermissions leaves every permission in Device.PERMISSIONS
        // denied.
        shadowOf(Device.app()).denyPermissions(Device.PERMISSIONS);
        // With the rationale flag set, the scene opens its own explanation screen; without it, it
        // asks the system directly.
        shadowOf(Device.app().getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, storageRationale);
        // The device plays whatever sound the scene asks for.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        MainActivity activity = MainSceneTest.open("drawing_room_res");
        // With permissions missing, the scene has not entered any room.
        assertEquals(-1, activity.currentRoom);
        return activity;
    }

    private static PermissionDialogActivity explain(MainActivity activity, String... permissions) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The explanation screen is started for a result with request code 3, and its
        // RequestPermission extra lists the permissions still to explain.
        assertEquals(3, request.requestCode);
        assertArrayEquals(permissions, request.intent.getStringArrayExtra("RequestPermission"));
        return Robolectric.buildActivity(PermissionDialogActivity.class, request.intent).setup().get();
    }

    private static String heading(PermissionDialogActivity dialog) {
        // Idles first so the heading reflects clicks handled on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) dialog.findViewById(R.id.permission_heading)).getText().toString();
    }

    private static void answer(MainActivity activity, PermissionDialogActivity dialog) {
        // The dialog must have finished, or no result would be delivered yet.
        assertTrue(dialog.isFinishing());
        shadowOf(activity).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    @Test
    public void grantInTheSystemDialogReachesTheSceneWhichOpensRoomZero() {
        MainActivity activity = openUngranted(false);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertArrayEquals(ASKED, asked.requestedPermissions);
        // Permissions are granted on the device before the callback, so any check the scene makes
        // agrees with the results passed in.
        shadowOf(Device.app()).grantPermissions(ASKED);
        activity.onRequestPermissionsResult(1, ASKED, new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertEquals(0, activity.currentRoom);
        assertEquals(Device.app().getExternalFilesDir("animation_assets").getAbsolutePath(), activity.dataPath);
    }

    @Test
    public void rationaleDialogLeadsToAppSettingsAndTheStorageGrantThereReachesTheScene() {
        MainActivity activity = openUngranted(true);
        PermissionDialogActivity dialog = explain(activity, ASKED);
        assertEquals("Microphone", heading(dialog));
        dialog.findViewById(R.id.cancel).performClick();
        // Cancelling microphone moves on to the next permission in the list, storage.
        assertEquals("Storage", heading(dialog));
        dialog.findViewById(R.id.settings).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(dialog).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.cydalin.jerrybrothers", settings.intent.getDataString());
        shadowOf(Device.app()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Settings always comes back with RESULT_CANCELED; the dialog checks the permissions again
        // and, with storage now granted, returns to microphone.
        shadowOf(dialog).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Microphone", heading(dialog));
        dialog.findViewById(R.id.cancel).performClick();
        // Microphone refused, storage granted, in ASKED order; storage alone is enough for the
        // scene to open room 0.
        assertArrayEquals(new boolean[] {false, true}, shadowOf(dialog).getResultIntent().getBooleanArrayExtra("PermResult"));
        answer(activity, dialog);
        assertEquals(0, activity.currentRoom);
    }

    @Test
    public void storageDeniedInTheSystemDialogEndsInTheToastAndFinishAffinity() {
        MainActivity activity = openUngranted(false);
        activity.onRequestPermissionsResult(1, ASKED, new int[] {PERMISSION_DENIED, PERMISSION_DENIED});
        // After both are refused, only storage is explained again; microphone is not asked a
        // second time.
        PermissionDialogActivity dialog = explain(activity, WRITE_EXTERNAL_STORAGE);
        assertEquals("Storage", heading(dialog));
        dialog.findViewById(R.id.cancel).performClick();
        answer(activity, dialog);
        assertEquals(activity.getString(R.string.critical_permission_denied), ShadowToast.getTextOfLatestToast());
        // Refused storage ends with the critical-permission toast, the scene finishing, and no
        // room ever opened.
        assertTrue(activity.isFinishing());
        assertEquals(-1, activity.currentRoom);
    }

    @Test
    public void dialogStartedWithNoPermissionsToAskClosesAtOnce() {
        // Built without the RequestPermission extra, the dialog has nothing to ask.
        PermissionDialogActivity dialog = Robolectric.buildActivity(PermissionDialogActivity.class).setup().get();
        assertTrue(dialog.isFinishing());
    }
}
