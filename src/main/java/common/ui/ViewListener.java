package common.ui;

import android.view.View;

/**
 * A ResultHandler whose argument is a View.
 */
public interface ViewListener extends ResultHandler<View> {
}
