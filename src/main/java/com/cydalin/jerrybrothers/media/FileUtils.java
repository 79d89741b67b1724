package com.cydalin.jerrybrothers.media;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import expansion.downloader.DownloadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FileUtils {
    /**
     * Runtime permission checks only exist from API 23 on. On older releases permissions are
     * granted at install time, so this returns true without asking.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (isAtLeastMarshmallow()) {
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    public static boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static String currentTimestamp() {
        // Uses the default locale and time zone. Time fields are joined by underscores, so the
        // result holds no colons or spaces.
        return new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss").format(Calendar.getInstance().getTime());
    }

    /**
     * Delete a directory, including all its contents, if any.
     *
     * @param file the file or directory to delete
     * @return true if successful
     */
    public static boolean deleteRecursively(File file) {
        // A missing file skips straight to file.delete(), which returns false.
        if (file.exists()) {
            // if it is a folder, out of all files and folders inside, delete them first
            File[] files = file.listFiles();
            // listFiles() returns null for a plain file or on an I/O error, so those skip the
            // loop. Per-child results are ignored; a child left behind makes the final delete
            // fail.
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        deleteRecursively(files[i]);
                    } else {
                        files[i].delete();
                    }
                }
            }
        }
        return file.delete();
    }

    /**
     * Check if an app is "enabled"
     *
     * @param context  context
     * @param packageName package name of the app
     * @return whether or not the app is enabled
     */
    public static boolean isAppEnabled(Context context, String packageName) {
        try {
            final int setting = context.getPackageManager()
                    .getApplicationEnabledSetting(packageName);

            // DEFAULT and ENABLED both count as enabled. DISABLED_UNTIL_USED is only tested above
            // API 18.
            return setting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && setting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    && !(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 &&
                    setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED);
        } catch (final Exception e) {
            // An unknown package makes getApplicationEnabledSetting throw, which is reported as
            // not enabled.
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Overwrites destFile, creating it if needed.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        FileChannel source = null;
        FileChannel destination = null;

        if(!destFile.exists()) {
            Log.e("IOELog", "dstFile does not exist, trying to create new file : "+destFile.getAbsolutePath());
            Log.e("IOELog", "new file must be created otherwise you would not be seeing this message!!!");
        }

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            /*If you are seeing this message that,
            * this means FileNotFoundException is not thrown and we are safe*/
            Log.e("IOELog", "If you are seeing this message then FileNotFoundException is not thrown and we are safe...");
            // transferFrom may move fewer bytes than asked, so the offset accumulates until it
            // reaches size. For a 10 MB source, a first call moving 6 MB is followed by a request
            // for 4 MB at offset 6 MB.
            long count = 0;
            long size = source.size();
            while((count += destination.transferFrom(source, count, size-count)) < size);
        }
        finally {
            if(source != null) {
                source.close();
            }
            if(destination != null) {
                destination.close();
            }
        }
    }

    public static boolean isExpansionFilesDelivered(Context context) {
        Log.e("ObbTag", "Utils ----> expansionFilesDelivered AppStore is GooglePlay");
        // Built from the same arguments unzipExpansionFile passes in AssetManagingService, so both
        // must change together.
        String expansionFileName = DownloadUtils.getExpansionFileName(context, true, 82124);
        Log.e("ObbTag", "Utils ----> expansionFilesDelivered expansionFileName : " + expansionFileName);
        return DownloadUtils.isExpansionFileValid(context, expansionFileName, 102188492L, true);
    }
}
