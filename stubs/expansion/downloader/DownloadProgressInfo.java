// Stand-in for the expansion-file downloader library's progress record, sent from the download
// service to the screen inside a message Bundle.
package expansion.downloader;

import android.os.Bundle;

public class DownloadProgressInfo {
    public long overallTotal;
    public long overallProgress;
    /** Milliseconds left at the average speed. */
    public long timeRemaining;
    /** Bytes per millisecond. */
    public float averageSpeed;

    public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining,
                                float averageSpeed) {
        this.overallTotal = overallTotal;
        this.overallProgress = overallProgress;
        this.timeRemaining = timeRemaining;
        this.averageSpeed = averageSpeed;
    }

    Bundle toBundle() {
        Bundle b = new Bundle();
        b.putLong("overallTotal", overallTotal);
        b.putLong("overallProgress", overallProgress);
        b.putLong("timeRemaining", timeRemaining);
        b.putFloat("averageSpeed", averageSpeed);
        return b;
    }

    static DownloadProgressInfo fromBundle(Bundle b) {
        return new DownloadProgressInfo(b.getLong("overallTotal"), b.getLong("overallProgress"),
                b.getLong("timeRemaining"), b.getFloat("averageSpeed"));
    }
}
