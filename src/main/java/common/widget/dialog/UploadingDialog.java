/*
 * Frameless dialog showing an uploading title, a percentage and a close button. setProgress can be
 * called from any thread: it stores the value and, once the view exists, posts the text change to
 * the UI thread. The close button notifies closeListener before dismissing.
 */
package common.widget.dialog;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.velmeria.common.torvedor.thread.Dispatcher;

import com.torvedor.music.R;

public class UploadingDialog extends YWDialogFragment implements View.OnClickListener{
    private TextView messageView;
    private View closeButton;
    private TextView progressView;
    private int progress;

    OnCloseListener closeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.DialogNoBorder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View root = inflater.inflate(R.layout.ui_uploading_dialog, container);
        if (root != null) {
            messageView = (TextView) root.findViewById(R.id.waiting_dialog_message);
            closeButton = root.findViewById(R.id.waiting_dialog_close);
            progressView = (TextView) root.findViewById(R.id.uploading_progress_text);

            messageView.setText(R.string.file_uploading_title);
            closeButton.setOnClickListener(this);
            // Resets progress to 0 and shows "0%", overwriting any value set before the view was
            // created.
            setProgress(0);
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window dw = getDialog().getWindow();
        if (dw != null) {
            dw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = dw.getAttributes();
            // Dims the content behind by half and centres the window.
            lp.dimAmount = 0.5f;
            lp.gravity = Gravity.CENTER;
            dw.setAttributes(lp);
        }
    }

    @SuppressLint("SetTextI18n")
    public void setProgress(int progress) {
        // Repeated values are skipped except 0, which always posts, so the initial setProgress(0)
        // draws even though the field already starts at 0.
        if (this.progress != progress || this.progress == 0) {
            this.progress = progress;
            if (progressView != null) {
                // The lambda captures the argument, so it shows this call's value even if the
                // field changes before it runs.
                Dispatcher.runOnUiThread(() -> updateProgressText(progress));
            }
        }
    }

    private void updateProgressText(int progress) {
        progressView.setText(progress + "%");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.waiting_dialog_close: {
                // The listener runs before dismiss.
                if (closeListener != null) {
                    closeListener.onClose();
                }
                dismiss();
            }
            break;
        }
    }


    public interface OnCloseListener{
        void onClose();
    }

}
