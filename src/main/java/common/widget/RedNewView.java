/*
 * Deprecated text view; its protected constructor passes a null context.
 */
package common.widget;

@Deprecated
public class RedNewView extends android.support.v7.widget.AppCompatTextView {

	protected RedNewView() {
		super(null);
	}
}
