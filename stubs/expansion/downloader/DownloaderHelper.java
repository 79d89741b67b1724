// Stand-in for the expansion-file downloader library's entry points: makes the client stub,
// decides whether a download is needed and starts the download service, and handles its alarms.
package expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public class DownloaderHelper {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 2;

    public static DownloaderStub createStub(DownloadCallback callback, Class<?> serviceClass) {
        return new DownloaderStub(callback, serviceClass);
    }

    /**
     * Starts serviceClass unless the main expansion file for this app's version code is present
     * with the size the licence server gave for it. This stand-in shows no notification, so
     * notificationIntent is not used.
     */
    public static int startDownload(Context context, PendingIntent notificationIntent,
                                    Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        int versionCode = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0).versionCode;
        String fileName = DownloadUtils.getExpansionFileName(context, true, versionCode);
        // Sizes are kept from licensed answers only; an unknown size (-1) matches no file.
        SharedPreferences prefs = context.getSharedPreferences(DownloaderService.PREFS_NAME,
                Context.MODE_PRIVATE);
        if (DownloadUtils.isExpansionFileValid(context, fileName, prefs.getLong(fileName, -1),
                false)) {
            return NO_DOWNLOAD_REQUIRED;
        }
        context.startService(new Intent(context, serviceClass));
        return DOWNLOAD_REQUIRED;
    }

    /**
     * An alarm set for a retry runs the same decision again.
     */
    public static void handleAlarm(Context context, Intent intent, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        startDownload(context, null, serviceClass);
    }
}
