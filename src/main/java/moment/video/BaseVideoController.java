package moment.video;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The controls drawn over a video player. The player reports its state (1 preparing, 3 playing,
 * 4 paused, 5 buffering while playing, 6 buffering while paused, 7 completed), progress and
 * buffering; subclasses show them.
 */
public abstract class BaseVideoController extends FrameLayout {

    private boolean progressUpdating;

    public BaseVideoController(Context context) {
        super(context);
    }

    protected abstract void onStateChanged(int state);

    protected abstract void onPlayModeChanged(int mode);

    protected abstract void onReset();

    protected abstract void onProgressChanged(long position, int percent);

    protected abstract void onBufferingUpdate(int percent);

    protected abstract void showControls();

    protected abstract void hideControls();

    protected abstract void releaseControls();

    public abstract void setImage(int resId);

    public abstract void setLenght(long length);

    public abstract void setTitle(String title);

    /** Starts the regular progress reports; subclasses start their timer here. */
    protected void startProgressUpdate() {
        progressUpdating = true;
    }

    protected void stopProgressUpdate() {
        progressUpdating = false;
    }

    protected boolean isProgressUpdating() {
        return progressUpdating;
    }
}
