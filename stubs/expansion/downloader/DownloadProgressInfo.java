// Stand-in for the expansion-file downloader library's progress record: how far a download or a
// check of the file has come.
package expansion.downloader;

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
}
