/*
 * Relays download callbacks to a ProgressBar that may be swapped or absent. The last progress
 * value is kept so a bar bound later starts from it, and success or failure hides the bar and
 * posts a distinct message id through MessageProxy.
 */
package message.image;

import android.view.View;
import android.widget.ProgressBar;

import cn.velmeria.common.torvedor.utils.MessageProxy;

public class DownloadProgressView implements Downloader.ProgressListener {
    ProgressBar progressBar;
    /**
     * Last value from onProgress, reapplied by bindProgressBar.
     */
    private int progress;

    public DownloadProgressView(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void bindProgressBar(ProgressBar progressBar) {
        // The new bar must be non-null; it is used at once.
        this.progressBar = progressBar;
        this.progressBar.setVisibility(View.VISIBLE);
        this.progressBar.setProgress(progress);
    }

    @Override
    public void onStart() {
        // Every callback tolerates a null bar.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onProgress(int progress) {
        this.progress = progress;
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    @Override
    public void onSuccess() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        // Success and failure post different ids, so listeners can tell them apart.
        MessageProxy.sendEmptyMessage(40210004);
    }

    @Override
    public void onFail() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        MessageProxy.sendEmptyMessage(40210001);
    }
}
