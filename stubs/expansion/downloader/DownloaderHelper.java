// Stand-in for the expansion-file downloader library's entry points: makes the client stub,
// starts the download service, and handles its alarms.
package expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class DownloaderHelper {
    public static final int DOWNLOAD_REQUIRED = 2;

    public static DownloaderStub createStub(DownloadCallback callback, Class<?> serviceClass) {
        return new DownloaderStub(callback, serviceClass);
    }

    /**
     * Starts serviceClass. Only the licence server names the files to fetch and their sizes, and it
     * refuses here, so no delivered file is known and a download is always required. This
     * stand-in shows no notification, so notificationIntent is not used.
     */
    public static int startDownload(Context context, PendingIntent notificationIntent,
                                    Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        context.startService(new Intent(context, serviceClass));
        return DOWNLOAD_REQUIRED;
    }

    /**
     * An alarm set for a retry starts the download again.
     */
    public static void handleAlarm(Context context, Intent intent, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        startDownload(context, null, serviceClass);
    }
}
