package common.widget.dialog;

import android.support.v4.app.DialogFragment;

/**
 * Base of the app's fragment dialogs that build their own content.
 */
public class YWDialogFragment extends DialogFragment {
}
