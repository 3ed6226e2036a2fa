package common.widget.emoji.download;

import android.view.View;
import android.widget.ProgressBar;

/**
 * Shows the download of an emoji package on a progress bar. The bar can be swapped when the
 * panel is built again while the download runs; the calls come from the download thread.
 */
public class EmojiDownloadView implements EmojiDownloadCallback {
    private final int emojiId;
    private volatile ProgressBar progressBar;
    private volatile int progress;

    public EmojiDownloadView(int emojiId, ProgressBar progressBar) {
        this.emojiId = emojiId;
        this.progressBar = progressBar;
    }

    public int getEmojiId() {
        return emojiId;
    }

    public void bindProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
        show(View.VISIBLE);
    }

    @Override
    public void onStart() {
        progress = 0;
        show(View.VISIBLE);
    }

    @Override
    public void onProgress(int percent) {
        progress = percent;
        show(View.VISIBLE);
    }

    @Override
    public void onComplete() {
        progress = 100;
        show(View.GONE);
    }

    private void show(final int visibility) {
        final ProgressBar bar = progressBar;
        if (bar == null)
            return;
        bar.post(new Runnable() {
            @Override
            public void run() {
                bar.setProgress(progress);
                bar.setVisibility(visibility);
            }
        });
    }
}
