// Stand-in for the maker's utility kit (cn.velmeria.lmkit): asks the system's media scanner to scan files, and can
// stop passing its reports on.
package cn.velmeria.lmkit.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanner {
    private final Context context;
    private volatile boolean stopped;

    public MediaScanner(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Scans the paths; the listener hears each scanned file until stop is called. */
    public void start(String[] paths, final MediaScannerConnection.OnScanCompletedListener listener) {
        stopped = false;
        MediaScannerConnection.scanFile(context, paths, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                if (!stopped && listener != null) {
                    listener.onScanCompleted(path, uri);
                }
            }
        });
    }

    public void stop() {
        stopped = true;
    }
}
