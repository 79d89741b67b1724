package com.cydalin.jerrybrothers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydalin.jerrybrothers.service.AssetManagingService;
import com.cydalin.jerrybrothers.service.ObbDownloaderService;
import com.cydalin.jerrybrothers.service.VideoCreationService;

import expansion.downloader.DownloadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The README's start command: does Android's part and no more. Launches SplashActivity, grants the
 * permissions it asks for as a user would, follows every screen the app opens, prints what each
 * shows and saves a PNG of it under target/screens/. With -Dobb=FILE the expansion file is put
 * where the store would have delivered it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void walk() throws Exception {
        Device.grantAll();
        shadowOf(Device.app()).denyPermissions(Device.PERMISSIONS);
        String obb = System.getProperty("obb");
        if (obb != null && !obb.isEmpty()) {
            // Where the store puts it: the app's own expansion file name and place.
            String name = DownloadUtils.getExpansionFileName(Device.app(), true, 82124);
            File target = new File(DownloadUtils.getSaveFilePath(Device.app(), name));
            target.getParentFile().mkdirs();
            Files.copy(new File(obb).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The device's services and media player, as Android would provide them.
        Map<String, ServiceController<?>> services = new HashMap<>();
        for (Class<? extends Service> type : List.of(AssetManagingService.class, VideoCreationService.class,
                ObbDownloaderService.class)) {
            services.put(type.getName(), Device.bindable(type));
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));

        Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
        screens.push(Robolectric.buildActivity(SplashActivity.class).setup());
        for (int step = 1; !screens.isEmpty() && step <= 8; step++) {
            Activity screen = screens.peek().get();
            pass(1500);
            ShadowActivity shadow = shadowOf(screen);
            ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
            if (asked != null && Arrays.stream(asked.requestedPermissions).anyMatch(
                    permission -> screen.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)) {
                shadowOf(Device.app()).grantPermissions(asked.requestedPermissions);
                int[] granted = new int[asked.requestedPermissions.length];
                screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
                // The system's permission dialog is Android's part, answered here.
                shadow.getNextStartedActivity();
                pass(1500);
            }
            Intent service;
            while ((service = shadowOf(Device.app()).getNextStartedService()) != null) {
                // Robolectric lists bound services too; only these intents ask for a start.
                if (service.getExtras() == null && !service.getComponent().getClassName().equals(
                        ObbDownloaderService.class.getName())) continue;
                services.get(service.getComponent().getClassName()).withIntent(service).startCommand(0, step);
            }
            for (int wait = 0; wait < 60 && !screen.isFinishing() && shadow.peekNextStartedActivity() == null; wait++) {
                pass(500);
            }
            show(step, screen);
            Intent next = shadow.getNextStartedActivity();
            // The walk ends on a screen that stays where it is.
            if (next == null && !screen.isFinishing()) break;
            if (screen.isFinishing()) {
                screens.pop();
                if (!screens.isEmpty()) {
                    shadowOf(screens.peek().get()).receiveResult(screen.getIntent(), shadow.getResultCode(),
                            shadow.getResultIntent());
                    // The screen below comes back to the front once it has its result.
                    if (next == null) screens.peek().resume();
                }
            }
            if (next != null) {
                // The new screen covers the one that opened it.
                if (!screen.isFinishing()) screens.peek().pause();
                screens.push(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup());
            }
        }
    }

    /** Lets the given time go by on the device while background work runs. */
    private static void pass(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Device.settle(() -> true, 0);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void show(int step, Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen " + step + ": " + screen.getClass().getSimpleName() + " shows: " + texts);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + step + "-" + screen.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + file.getAbsolutePath());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
