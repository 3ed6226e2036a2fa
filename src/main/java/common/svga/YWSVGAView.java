/*
 * Image view that plays an SVGA animation once, given a URL and a local cache path. playSvga sets
 * the loop count and callback, then asks SvgaAnimManager to fetch and parse the file. When the
 * drawable arrives, it is installed on the UI thread and b() is called. Exceptions thrown while
 * drawing are caught and printed.
 */
package common.svga;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import cn.velmeria.common.torvedor.thread.Dispatcher;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;

public class YWSVGAView extends SVGAImageView {

    public YWSVGAView(Context context) {
        this(context, null);
    }

    public YWSVGAView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YWSVGAView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDefaults();
    }

    /**
     * One loop is the default for every constructor path.
     */
    private void initDefaults() {
        setLoops(1);
    }

    /**
     * Loops and callback are set before the asynchronous load starts, so they are in place
     * whenever the drawable arrives.
     */
    public void playSvga(String svgaUrl, String filePath, SVGADynamicEntity svgaDynamicEntity, SvgaCallback svgaCallback) {
        setLoops(1);
        setCallback(svgaCallback);
        loadSvga(svgaUrl, filePath, svgaDynamicEntity);
    }

    private void loadSvga(String url, String filePath, SVGADynamicEntity svgaDynamicEntity) {
        // A null entity takes the plain manager path; otherwise the entity is passed along for use
        // in the drawable.
        if (svgaDynamicEntity == null) {
            SvgaAnimManager.getInstance().startAnimation(url, filePath, new SvgaAnimManager.AnimCallback() {
                @Override
                public void onLoaded(SVGADrawable svgaDrawable) {
                    // The manager may call back from a worker thread, so installing the drawable
                    // is posted to the UI thread, where views must be changed.
                    Dispatcher.runOnUiThread(() -> showDrawable(svgaDrawable));
                }

                // A failure is ignored, and the view keeps whatever it showed before.
                @Override
                public void onFailed() {

                }

                private void showDrawable(SVGADrawable svgaDrawable) {
                    YWSVGAView.this.setImageDrawable(svgaDrawable);
                    YWSVGAView.this.b();
                }
            });
        } else {
            SvgaAnimManager.getInstance().startAnimation(url, filePath, svgaDynamicEntity, new SvgaAnimManager.AnimCallback() {
                @Override
                public void onLoaded(SVGADrawable svgaDrawable) {
                    Dispatcher.runOnUiThread(() -> showDrawable(svgaDrawable));
                }

                @Override
                public void onFailed() {

                }

                private void showDrawable(SVGADrawable svgaDrawable) {
                    YWSVGAView.this.setImageDrawable(svgaDrawable);
                    YWSVGAView.this.b();
                }
            });
        }

    }

    /**
     * Catches and prints any exception from the parent's drawing, so it does not propagate out of
     * draw.
     */
    @Override
    public void draw(Canvas canvas) {
        try {
            super.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
