package moment.download;

import cn.velmeria.lmkit.debug.AppLogger;

/** Told when a FileDownloader download ends: onComplete after the file is written, onError on failure. */
public abstract class DownloadCallback {

    public abstract void onComplete();

    public void onError(Throwable e) {
        AppLogger.e("download failed: " + e);
    }
}
