package common.svga;

import com.opensource.svgaplayer.SVGACallback;

/**
 * Told how an animation goes: complete (it finished its loops), stopped, or its file failed to
 * load. Each call does nothing unless overridden.
 */
public class SvgaCallback implements SVGACallback {

    @Override
    public void onFinished() {
        onComplete();
    }

    @Override
    public void onStopped() {
    }

    public void onComplete() {
    }

    public void onLoadFailed() {
    }
}
