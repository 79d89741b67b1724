/*
 * Runs SplashActivity through start-up: it sets up billing, requests microphone and storage,
 * rebroadcasts the install referrer, and one second after the permissions are answered opens
 * either the download screen or the main scene. start builds the splash and drains its posted
 * work. answer checks the request and delivers the given results, and startedAfter advances the
 * device clock and reports the next screen started. The first test puts a Play Store referrer
 * service in place; the others check the timing and which screen comes next.
 */
package com.cydalin.jerrybrothers;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import billing.Billing;

@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {

    private static ActivityController<SplashActivity> start() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Draining the main looper lets the splash post its permission request before a test reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    private static void answer(ActivityController<SplashActivity> splash, int... results) {
        ShadowActivity.PermissionsRequest request = shadowOf(splash.get()).getLastRequestedPermission();
        // The splash asks for microphone then storage; results are given in that order.
        assertArrayEquals(new String[]{RECORD_AUDIO, WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Clears anything started before the answer, so startedAfter sees only the screen opened
        // afterwards.
        shadowOf(splash.get()).clearNextStartedActivities();
        splash.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static String startedAfter(ActivityController<SplashActivity> splash, long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        // null when no activity has been started in the elapsed time.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void splashSetsUpBillingAsksPermissionsRebroadcastsReferrerAndOpensDownloadScreenOneSecondAfterGrant() {
        // The Play Store's install-referrer service, as the device provides it.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 80837300;
        // The referrer service is found through the installed store package and an intent filter
        // for its bind action, so all three must be registered.
        shadowOf(Device.app().getPackageManager()).installPackage(store);
        ComponentName service = new ComponentName(store.packageName,
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        shadowOf(Device.app().getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(Device.app().getPackageManager()).addIntentFilterForService(service,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // Binding to the service returns this stub, whose c gives the referrer string as
        // install_referrer.
        shadowOf(Device.app()).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle details = new Bundle();
                details.putString("install_referrer", "utm_source=friend");
                return details;
            }
        });
        Object earlierBilling = null;
        try {
            // getConfig throws before billing is set up; any config from an earlier test is kept
            // so a new one can be told apart.
            earlierBilling = Billing.getConfig();
        } catch (RuntimeException notYetSetUp) {
        }

        ActivityController<SplashActivity> splash = start();
        // The splash must set up billing again rather than reuse an existing config.
        assertNotSame(earlierBilling, Billing.getConfig());
        Device.grantAll();
        answer(splash, PERMISSION_GRANTED, PERMISSION_GRANTED);

        // After 999 ms nothing has started; one more millisecond opens the download screen, so the
        // delay is exactly 1000 ms after the answer.
        assertNull(startedAfter(splash, 999));
        assertEquals(ObbActivity.class.getName(), startedAfter(splash, 1));
        Intent referrer = shadowOf(Device.app()).getBroadcastIntents().get(0);
        // The referrer from the service is sent out again as an INSTALL_REFERRER broadcast
        // carrying it under the referrer extra.
        assertEquals("com.android.vending.INSTALL_REFERRER", referrer.getAction());
        assertEquals("utm_source=friend", referrer.getStringExtra("referrer"));
    }

    @Test
    public void splashOpensMainSceneWhenExpansionFileIsDelivered() throws Exception {
        // With an expansion file already where the splash looks, it goes straight to the main
        // scene.
        Device.expansionFile(102188492L, "drawing_room/");
        ActivityController<SplashActivity> splash = start();
        Device.grantAll();
        answer(splash, PERMISSION_GRANTED, PERMISSION_GRANTED);

        assertEquals(MainActivity.class.getName(), startedAfter(splash, 1000));
    }

    @Test
    public void splashMovesOnWhenOnlyMicrophoneIsRefused() {
        ActivityController<SplashActivity> splash = start();
        // Refusing the microphone alone does not stop the splash; storage granted is enough to
        // reach ObbActivity.
        answer(splash, PERMISSION_DENIED, PERMISSION_GRANTED);

        assertEquals(ObbActivity.class.getName(), startedAfter(splash, 1000));
    }

    @Test
    public void splashWithPermissionsAlreadyGrantedMovesOnWithoutAsking() {
        Device.grantAll();
        ActivityController<SplashActivity> splash = start();

        // Nothing was requested, yet the splash still moves on after the same second.
        assertNull(shadowOf(splash.get()).getLastRequestedPermission());
        assertEquals(ObbActivity.class.getName(), startedAfter(splash, 1000));
    }

    @Test
    public void splashLeftBeforeOneSecondDoesNotMoveOn() {
        ActivityController<SplashActivity> splash = start();
        answer(splash, PERMISSION_GRANTED, PERMISSION_GRANTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Leaving the splash at 500 ms cancels the pending move, so nothing starts even after a
        // full second more.
        splash.pause().stop();

        assertNull(startedAfter(splash, 1000));
    }
}
