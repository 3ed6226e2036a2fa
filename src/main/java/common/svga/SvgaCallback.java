package common.svga;

import com.opensource.svgaplayer.SVGACallback;

/**
 * Told how an animation goes: complete (it finished its loops), or its file failed to load.
 */
public interface SvgaCallback extends SVGACallback {

    @Override
    default void onFinished() {
        onComplete();
    }

    default void onComplete() {
    }

    default void onLoadFailed() {
    }
}
