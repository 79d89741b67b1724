// Stand-in for the expansion-file downloader library's download service base class. It answers
// the screen through Messengers; its licence server refuses every request, so a download ends in
// the unlicensed state.
package expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public abstract class DownloaderService extends Service {
    private final Messenger messenger =
            new Messenger(new Handler(Looper.getMainLooper(), this::handleMessage));
    private Messenger client;
    /** 0 until a download is started: a service that was not asked to download reports nothing. */
    private int state;

    /** The publisher's key that licence answers are signed with. */
    public abstract String getPublicKey();

    public abstract byte[] getSalt();

    /** Class name of the receiver that retry alarms go to. */
    public abstract String getAlarmReceiverClassName();

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startDownload();
        return START_NOT_STICKY;
    }

    private void startDownload() {
        setState(DownloadCallback.STATE_FETCHING_URL);
        if (!checkLicence()) {
            setState(DownloadCallback.STATE_FAILED_UNLICENSED);
            stopSelf();
        }
    }

    /**
     * Stand-in for the licence server, which would name the files to fetch and their sizes: it
     * refuses every request.
     */
    private boolean checkLicence() {
        return false;
    }

    private void setState(int newState) {
        state = newState;
        reportState();
    }

    private void reportState() {
        if (client != null && state != 0) {
            DownloaderMarshaller.send(client,
                    Message.obtain(null, DownloaderMarshaller.MSG_STATE_CHANGED, state, 0));
        }
    }

    private boolean handleMessage(Message msg) {
        switch (msg.what) {
            case DownloaderMarshaller.MSG_REQUEST_PAUSE:
                setState(DownloadCallback.STATE_PAUSED_BY_REQUEST);
                return true;
            case DownloaderMarshaller.MSG_REQUEST_CONTINUE:
                startDownload();
                return true;
            case DownloaderMarshaller.MSG_SET_CLIENT_MESSENGER:
                client = msg.replyTo;
                reportState();
                return true;
            default:
                return false;
        }
    }
}
