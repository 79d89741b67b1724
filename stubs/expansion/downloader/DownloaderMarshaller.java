// Stand-in for the expansion-file downloader library's message layer: the message codes the
// screen and the download service exchange through Messengers, and the proxy a screen uses to
// send commands to the service.
package expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class DownloaderMarshaller {
    // screen -> service
    static final int MSG_REQUEST_PAUSE = 1;
    static final int MSG_REQUEST_CONTINUE = 2;
    static final int MSG_SET_FLAGS = 3;
    static final int MSG_SET_CLIENT_MESSENGER = 4;
    // service -> screen
    static final int MSG_STATE_CHANGED = 10;

    public static DownloaderClient createProxy(Messenger serviceMessenger) {
        return new Proxy(serviceMessenger);
    }

    static void send(Messenger to, Message msg) {
        try {
            to.send(msg);
        } catch (RemoteException e) {
            Log.e("Downloader", "message " + msg.what + " not delivered: " + e.getMessage());
        }
    }

    private static class Proxy implements DownloaderClient {
        private final Messenger service;

        Proxy(Messenger service) {
            this.service = service;
        }

        @Override
        public void requestPauseDownload() {
            send(service, Message.obtain(null, MSG_REQUEST_PAUSE));
        }

        @Override
        public void requestContinueDownload() {
            send(service, Message.obtain(null, MSG_REQUEST_CONTINUE));
        }

        @Override
        public void setDownloadFlags(int flags) {
            send(service, Message.obtain(null, MSG_SET_FLAGS, flags, 0));
        }

        @Override
        public void setMessenger(Messenger clientMessenger) {
            Message msg = Message.obtain(null, MSG_SET_CLIENT_MESSENGER);
            msg.replyTo = clientMessenger;
            send(service, msg);
        }
    }
}
