// Stand-in for the expansion-file downloader library's client stub: binds the screen to the
// download service and turns the service's messages into DownloadCallback calls on the main thread.
package expansion.downloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public class DownloaderStub {
    private final DownloadCallback callback;
    private final Class<?> serviceClass;
    private final Messenger messenger;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            callback.onServiceConnected(new Messenger(service));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    DownloaderStub(DownloadCallback callback, Class<?> serviceClass) {
        this.callback = callback;
        this.serviceClass = serviceClass;
        this.messenger = new Messenger(new Handler(Looper.getMainLooper(), this::handleMessage));
    }

    private boolean handleMessage(Message msg) {
        switch (msg.what) {
            case DownloaderMarshaller.MSG_STATE_CHANGED:
                // Only state changes become callbacks here, so onProgress is never called, unlike
                // the downloader library's stub, which also passes on progress.
                callback.onStateChanged(msg.arg1);
                return true;
            default:
                return false;
        }
    }

    public Messenger getMessenger() {
        return messenger;
    }

    public void connect(Context context) {
        bound = context.bindService(new Intent(context, serviceClass), connection,
                Context.BIND_AUTO_CREATE);
    }

    public void disconnect(Context context) {
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
    }
}
