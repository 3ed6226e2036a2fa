package common.ui;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * A TriPredicate taking a TextView, an Integer and a KeyEvent.
 */
public interface TextViewKeyListener extends TriPredicate<TextView, Integer, KeyEvent> {
}
