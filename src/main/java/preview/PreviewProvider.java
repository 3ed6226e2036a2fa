package preview;

import android.app.Activity;
import android.view.View;

/**
 * What a screen tells its previewer: where its images are, how to load one into a view (then
 * run onReady), and what taps on an image do.
 */
public abstract class PreviewProvider {
    private final Activity activity;

    public PreviewProvider(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public abstract PreviewCallbacks.RectProvider getRectProvider();

    public abstract void loadImage(String key, View view, Runnable onReady);

    /**
     * Null when taps only close the preview.
     */
    public PreviewCallbacks.ClickProvider getClickProvider() {
        return null;
    }
}
