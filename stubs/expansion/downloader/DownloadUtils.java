// Stand-in for the expansion-file downloader library's helper functions: expansion file names,
// their place on external storage, the size check, state texts and progress formatting.
package expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

public class DownloadUtils {

    /**
     * "main.<version>.<package>.obb" or "patch.<version>.<package>.obb".
     */
    public static String getExpansionFileName(Context context, boolean isMain, int versionCode) {
        return (isMain ? "main." : "patch.") + versionCode + "." + context.getPackageName()
                + ".obb";
    }

    /**
     * The full path of an expansion file: Android/obb/<package>/ under external storage.
     */
    public static String getSaveFilePath(Context context, String fileName) {
        File obbDir = new File(Environment.getExternalStorageDirectory(),
                "Android" + File.separator + "obb" + File.separator + context.getPackageName());
        return new File(obbDir, fileName).getPath();
    }

    /**
     * True when the file exists with exactly the expected length. A file of another length is
     * deleted when deleteOnMismatch is set.
     */
    public static boolean isExpansionFileValid(Context context, String fileName, long fileSize,
                                               boolean deleteOnMismatch) {
        File file = new File(getSaveFilePath(context, fileName));
        if (!file.exists()) {
            return false;
        }
        if (file.length() == fileSize) {
            return true;
        }
        if (deleteOnMismatch) {
            file.delete();
        }
        return false;
    }

    public static String getStatusText(int state) {
        switch (state) {
            case DownloadCallback.STATE_IDLE:
                return "Waiting for the download to start";
            case DownloadCallback.STATE_FETCHING_URL:
                return "Looking for resources to download";
            case DownloadCallback.STATE_CONNECTING:
                return "Connecting to the download server";
            case DownloadCallback.STATE_DOWNLOADING:
                return "Downloading resources";
            case DownloadCallback.STATE_COMPLETED:
                return "Download finished";
            case DownloadCallback.STATE_PAUSED_NETWORK_UNAVAILABLE:
                return "Paused: no network connection";
            case DownloadCallback.STATE_PAUSED_BY_REQUEST:
                return "Paused";
            case DownloadCallback.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            case DownloadCallback.STATE_PAUSED_WIFI_DISABLED:
                return "Paused: Wi-Fi is off";
            case DownloadCallback.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            case DownloadCallback.STATE_PAUSED_NEED_WIFI:
                return "Paused: waiting for Wi-Fi";
            case DownloadCallback.STATE_PAUSED_ROAMING:
                return "Paused: roaming";
            case DownloadCallback.STATE_PAUSED_NETWORK_SETUP_FAILURE:
                return "Paused: the network could not be set up";
            case DownloadCallback.STATE_PAUSED_SDCARD_UNAVAILABLE:
                return "Paused: external storage unavailable";
            case DownloadCallback.STATE_FAILED_UNLICENSED:
                return "Failed: unlicensed";
            case DownloadCallback.STATE_FAILED_FETCHING_URL:
                return "Failed: resources not found";
            case DownloadCallback.STATE_FAILED_SDCARD_FULL:
                return "Failed: external storage full";
            case DownloadCallback.STATE_FAILED_CANCELED:
                return "Failed: canceled";
            case DownloadCallback.STATE_FAILED:
                return "Failed";
            default:
                return "Unknown state";
        }
    }

    /**
     * "x.xxMB / y.yyMB".
     */
    public static String getProgressFraction(long progress, long total) {
        return String.format(Locale.US, "%.2fMB / %.2fMB", progress / 1048576.0,
                total / 1048576.0);
    }

    /**
     * Bytes per millisecond as kilobytes per second, e.g. 2.048f -> "2.00".
     */
    public static String formatSpeed(float bytesPerMillisecond) {
        return String.format(Locale.US, "%.2f", bytesPerMillisecond * 1000 / 1024);
    }

    /**
     * Milliseconds as "h:mm:ss", or "m:ss" under an hour.
     */
    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds / 60) % 60;
        seconds %= 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
