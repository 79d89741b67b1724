// Stand-in for the expansion-file downloader library's service handle: what a screen calls to
// steer the download service (a proxy made by DownloaderMarshaller.createProxy).
package expansion.downloader;

import android.os.Messenger;

public interface DownloaderClient {
    /** Flag for setDownloadFlags: the download may go on over a mobile network. */
    int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    void requestPauseDownload();

    void requestContinueDownload();

    void setDownloadFlags(int flags);

    /**
     * Hands the service the messenger it reports states to.
     */
    void setMessenger(Messenger clientMessenger);
}
