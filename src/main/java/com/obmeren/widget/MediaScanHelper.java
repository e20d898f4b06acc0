package com.obmeren.widget;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.util.List;

/**
 * Asks the media scanner to index a batch of files as JPEG and disconnects once every scan has
 * reported back.
 */
public class MediaScanHelper implements MediaScannerConnection.MediaScannerConnectionClient {
    private List<String> pendingPaths = null;
    private MediaScannerConnection scanConnection = null;
    private int scannedCount = 0;
    // number of files handed to the scanner; the path list itself is released once submitted
    private int pendingCount = 0;

    public MediaScanHelper(Context ctx) {
        scanConnection = new MediaScannerConnection(ctx, this);
    }

    public void scanFiles(List<String> paths) {
        pendingPaths = paths;
        scanConnection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // The count is fixed before submission so completion callbacks can be matched against it
        // after the list is dropped.
        pendingCount = pendingPaths.size();
        for (int i = 0; i < pendingPaths.size(); i++) {
            scanConnection.scanFile(pendingPaths.get(i), "image/jpeg");
        }
        pendingPaths = null;
        // With nothing to scan no completion comes, so the connection ends here.
        if (pendingCount == 0) {
            scanConnection.disconnect();
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        scannedCount++;
        // A callback that never arrives leaves the connection open; the counter resets so the
        // helper can run another batch.
        if (scannedCount == pendingCount) {
            scanConnection.disconnect();
            scannedCount = 0;
        }
    }
}
