package message.image;

/** A download of emoji files, as its listeners see it. */
public interface Downloader {

    /** Told when a download starts, advances (percent), succeeds or fails. */
    interface ProgressListener {
        void onStart();

        void onProgress(int progress);

        void onSuccess();

        void onFail();
    }
}
