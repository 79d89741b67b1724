/*
 * Asks the system media scanner to index one file: the constructor connects, the connected
 * callback scans the stored file, and the completion callback disconnects.
 */
package com.cydalin.jerrybrothers.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class MediaScanNotifier implements MediaScannerConnection.MediaScannerConnectionClient {
    private MediaScannerConnection scannerConnection;
    private File scannedFile;

    public MediaScanNotifier(Context context, File file) {
        scannedFile = file;
        scannerConnection = new MediaScannerConnection(context, this);
        scannerConnection.connect();
    }

    @Override public void onMediaScannerConnected() {
        scannerConnection.scanFile(scannedFile.getAbsolutePath(), null);
    }

    @Override public void onScanCompleted(String path, Uri uri) {
        // Disconnecting here ends the connection once its single scan is done.
        scannerConnection.disconnect();
    }
}
