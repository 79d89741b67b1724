package com.cydalin.jerrybrothers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;


import expansion.PlaceholderExpansionFile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Android's part in the tests: granted permissions, mounted storage, bound services, time. */
final class Device {

    static final String[] PERMISSIONS = {"android.permission.RECORD_AUDIO",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    private Device() { }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The user grants every permission the app asks for, and storage is mounted. The app starts
     * afresh: no asset screen is open (the sandbox keeps the app's static fields between tests).
     */
    static void grantAll() {
        AssetManagingActivity.active = false;
        shadowOf(app()).grantPermissions(PERMISSIONS);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Creates the service as Android would and hands its binder to whoever binds to it. */
    static <T extends Service> ServiceController<T> bindable(Class<T> type) {
        ServiceController<T> controller = Robolectric.buildService(type).create();
        Intent intent = new Intent(app(), type);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app(), type),
                controller.get().onBind(intent));
        return controller;
    }

    /** Waits until every billing setup and request the app's billing log has seen is answered. */
    static boolean billingIdle() {
        return settle(() -> billingLogCount("onSetupStarted") == billingLogCount("onSetupResponse")
                && billingLogCount("onRequest") == billingLogCount("onResponse"), 5000);
    }

    static long billingLogCount(String event) {
        return ShadowLog.getLogsForTag("IABLog").stream()
                .filter(item -> item.msg.contains("billingListener ----> " + event)).count();
    }

    /** Runs the main looper and lets background work go on until done holds or time runs out. */
    static boolean settle(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** The expansion file as the store delivers it: a zip of the given entries padded to size. */
    static File expansionFile(long size, String... entries) throws IOException {
        File file = expansionFile();
        writeZip(file, 0, entries);
        writeZip(file, size - file.length(), entries);
        return file;
    }

    /** Where the store delivers the expansion file. */
    static File expansionFile() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + app().getPackageName());
        dir.mkdirs();
        return new File(dir, "main.82124." + app().getPackageName() + ".obb");
    }

    /** Writes the entries (each holding its own name) and one stored entry of zeros. */
    static void writeZip(File file, long padding, String... entries) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : entries) {
                zip.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/")) zip.write(name.getBytes());
                zip.closeEntry();
            }
            PlaceholderExpansionFile.writePadding(zip, padding);
        }
    }
}
