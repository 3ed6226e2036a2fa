package invitation.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.torvedor.music.R;

/** A plain dialog without a title for share panels and waiting views; its content is set by the caller. */
public class ShareDialog extends Dialog {

    public ShareDialog(Context context) {
        super(context, R.style.DialogNoBorder);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
