/*
 * Exercises the free-rooms path of MainActivity, which leads either to a referral dialog driven by
 * Branch credits or to a dialog listing partner apps to install. startMain grants permissions,
 * sets up billing, makes sounds short, marks room 0's files as present and makes both services
 * bindable before launching the scene. click finds a dialog fragment by tag, presses a button in
 * it and returns the decor view of the dialog that the next tag names. Credits are set per test
 * and reset in tearDown, because the sandbox keeps static state between tests.
 */
package com.cydalin.jerrybrothers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.cydalin.jerrybrothers.service.AssetManagingService;
import com.cydalin.jerrybrothers.service.VideoCreationService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import io.branch.referral.Branch;

@RunWith(RobolectricTestRunner.class)
public class FreeRoomsTest {

    /**
     * The scene's controller, kept so tearDown can wind down the activity that startMain built.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        // Credits are static, so they are reset to 0 to keep one test's count out of the next.
        Branch.setCreditsForTesting(0);
        if (controller != null) controller.pause().stop().destroy();
    }

    private MainActivity startMain() {
        Device.grantAll();
        ((JBApplication) Device.app()).setupBilling();
        // Room 0's sounds play for 100 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Room 0's files are already on the device.
        Device.app().getSharedPreferences("PreferenceKey", Context.MODE_PRIVATE).edit().putBoolean("drawing_room_res", true).commit();
        // Both services must be bindable before the scene starts, because setup() runs its create
        // and start.
        Device.bindable(AssetManagingService.class);
        Device.bindable(VideoCreationService.class);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * If no fragment is showing under either tag, a NullPointerException fails the test at the
     * step that went wrong.
     */
    private static View click(MainActivity main, String dialog, int button, String next) {
        DialogFragment shown = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(dialog);
        shown.getDialog().findViewById(button).performClick();
        idle();
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(next)).getDialog()
                .getWindow().getDecorView();
    }

    /**
     * Opens FreeRoomsFragment from the scene's free button, then presses the given button in it to
     * reach the next dialog.
     */
    private static View openFreeDialog(MainActivity main, int button, String next) {
        main.findViewById(R.id.free).performClick();
        idle();
        return click(main, "FreeRoomsFragment", button, next);
    }

    /**
     * The share goes through a chooser, so the shared text lives on the ACTION_SEND intent stored
     * in the chooser's EXTRA_INTENT.
     */
    private static String sharedText(MainActivity main) {
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void referralDialogShowsCreditsAndSharesGeneratedLinkWhileUnderThreeCredits() {
        Branch.setCreditsForTesting(2);
        MainActivity main = startMain();
        View referral = openFreeDialog(main, R.id.btn_get_kitchen_free, "ReferralDialogFragment");

        // With 2 credits the dialog reads "2 of 3" and its button invites friends instead of
        // unlocking.
        assertEquals("Friends joined: 2 of 3", ((TextView) referral.findViewById(R.id.right)).getText().toString());
        assertEquals("Invite friends", ((TextView) referral.findViewById(R.id.unlock)).getText().toString());
        referral.findViewById(R.id.unlock).performClick();
        idle();

        assertTrue(sharedText(main).startsWith("Come and play with the Jerry Brothers!\n\nhttps://referral.example.com/link?"));
        // Sharing alone must not unlock: rUnlock stays false both in preferences and on the
        // activity.
        assertFalse(Device.app().getSharedPreferences("PreferenceKey", Context.MODE_PRIVATE).getBoolean("rUnlock", false));
        assertFalse(main.rUnlock);
    }

    @Test
    public void threeCreditsUnlockSavesRUnlockAndTellsMainScene() {
        // Three credits is the count at which the dialog's button becomes "Unlock Kitchen".
        Branch.setCreditsForTesting(3);
        MainActivity main = startMain();
        View referral = openFreeDialog(main, R.id.btn_get_kitchen_free, "ReferralDialogFragment");
        assertEquals("Unlock Kitchen", ((TextView) referral.findViewById(R.id.unlock)).getText().toString());

        referral.findViewById(R.id.unlock).performClick();
        idle();

        // Unlocking writes rUnlock to preferences, sets the scene's field and starts
        // AssetManagingActivity with the rUnlock extra set.
        assertTrue(Device.app().getSharedPreferences("PreferenceKey", Context.MODE_PRIVATE).getBoolean("rUnlock", false));
        assertTrue(main.rUnlock);
        Intent assets = shadowOf(main).getNextStartedActivity();
        assertEquals(AssetManagingActivity.class.getName(), assets.getComponent().getClassName());
        assertTrue(assets.getBooleanExtra("rUnlock", false));
    }

    @Test
    public void installAppsDialogShowsBothMissingAppsAndOpensStorePage() {
        MainActivity main = startMain();
        // No partner app is installed in this test, so both rows must be visible.
        View apps = openFreeDialog(main, R.id.btn_get_toy_room_free, "InstallAppsFragment");

        assertEquals(View.VISIBLE, apps.findViewById(R.id.layout_app_1).getVisibility());
        assertEquals(View.VISIBLE, apps.findViewById(R.id.layout_app_2).getVisibility());
        // The second row's download button must open a VIEW intent for that app's store page.
        apps.findViewById(R.id.btn_download_now_2).performClick();

        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.cydalin.kattie", store.getDataString());
    }

    @Test
    public void installAppsDialogShowsOnlyTheAppNotInstalled() {
        // Installing the second partner package should hide its row and the divider next to it
        // while the first row stays visible.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.cydalin.kattie";
        shadowOf(Device.app().getPackageManager()).installPackage(installed);
        MainActivity main = startMain();
        View apps = openFreeDialog(main, R.id.btn_get_toy_room_free, "InstallAppsFragment");

        assertEquals(View.VISIBLE, apps.findViewById(R.id.layout_app_1).getVisibility());
        assertEquals(View.GONE, apps.findViewById(R.id.layout_app_2).getVisibility());
        assertEquals(View.GONE, apps.findViewById(R.id.vertical_line_1).getVisibility());
    }
}
