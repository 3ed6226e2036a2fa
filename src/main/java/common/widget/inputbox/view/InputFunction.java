/*
 * Describes one panel for InputBoxView: its view plus flags set through chained setters that
 * return the same object. By default the panel does not match height, has height 0, is not
 * auto-hide, is observable and is not hidden. The hidden flag is package-private and is set by
 * InputBoxView while a panel waits for the keyboard to close.
 */
package common.widget.inputbox.view;

import android.view.View;

public class InputFunction {

    private boolean matchHeight;
    /**
     * Compared with the keyboard height only when matchHeight is set, and the larger keyboard
     * height replaces the layout height.
     */
    private int height;
    private View view;

    private boolean autoHide;
    private boolean observable;
    private boolean hidden;

    public InputFunction(View view) {
        this.view = view;
        this.matchHeight = false;
        this.autoHide = false;
        this.observable = true;
    }

    public InputFunction setMatchHeight(boolean matchHeight) {
        this.matchHeight = matchHeight;
        return this;
    }

    public InputFunction setHeight(int height) {
        this.height = height;
        return this;
    }

    public InputFunction setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
        return this;
    }

    public InputFunction setObservable(boolean observable) {
        this.observable = observable;
        return this;
    }

    void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public View getView() {
        return view;
    }

    public boolean isMatchHeight() {
        return matchHeight;
    }

    public int getHeight() {
        return height;
    }

    public boolean isAutoHide() {
        return autoHide;
    }

    public boolean isObservable() {
        return observable;
    }

    boolean isHidden() {
        return hidden;
    }
}
