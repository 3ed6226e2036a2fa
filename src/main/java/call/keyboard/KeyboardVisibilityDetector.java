/*
 * Detects whether the soft keyboard is showing by watching layout passes of a view and comparing
 * the root view's height with the window's visible frame. attachToView installs the layout
 * listener, setStateListener supplies the callback, and detach removes the listener again. The
 * callback fires only when the detected state flips.
 */
package call.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardVisibilityDetector {

    private View rootView;
    private OnKeyboardStateListener stateListener;
    /**
     * Last detected state. It starts false, so a keyboard that is already up is reported as true
     * on the first layout pass.
     */
    private boolean isKeyboardShown = false;

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    public KeyboardVisibilityDetector attachToActivity(Activity activity) {
        return attachToView(activity.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    public KeyboardVisibilityDetector attachToView(final View view) {
        rootView = view;
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect localRect = new Rect();
                view.getWindowVisibleDisplayFrame(localRect);
                // A large gap between the root height and the visible frame means the soft keyboard is up
                int heightDiff = view.getRootView().getHeight() - (localRect.bottom - localRect.top);

                // Example: a 1920-pixel root with a visible frame from 0 to 1100 gives 820, which
                // is above 100, so the keyboard counts as shown; a frame from 60 to 1920 gives 60,
                // so it counts as hidden.
                if (heightDiff > 100) {
                    if (!isKeyboardShown) {
                        isKeyboardShown = true;
                        if (stateListener != null) {
                            stateListener.onKeyboardStateChanged(true);
                        }
                    }
                } else {
                    if (isKeyboardShown) {
                        isKeyboardShown = false;
                        if (stateListener != null) {
                            stateListener.onKeyboardStateChanged(false);
                        }
                    }
                }
            }
        };
        view.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        return this;
    }

    /**
     * Needs a prior attach call, since rootView is null until then.
     */
    public void detach() {
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
    }

    public KeyboardVisibilityDetector setStateListener(OnKeyboardStateListener stateListener) {
        this.stateListener = stateListener;
        return this;
    }

    public interface OnKeyboardStateListener {
        void onKeyboardStateChanged(boolean isVisible);
    }
}
