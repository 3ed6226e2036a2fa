package common.widget.emoji.download;

/**
 * Told how the download of an emoji package goes: started, percent done, complete.
 */
public interface EmojiDownloadCallback {
    void onStart();

    void onProgress(int percent);

    void onComplete();
}
