/*
 * Shows the notes to read before unregistering and is reached from the introduction screen's
 * reminder link; the header back button and the OK button both pop the back stack to return there.
 */
package login;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import booter.App;

import com.torvedor.music.R;

import common.ui.BaseFragment;
import common.ui.HeaderMode;

/**
 * 注销注意事项界面
 *
 */
public class UnregisterImportantReminderUI extends BaseFragment {

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ui_unregister_important_reminder, container, false);
        setupViews(root);
        return root;
    }

    @Override
    public void onHeaderLeftButtonClick(View view) {
        if (getFragmentManager() != null) {
            // Popping reverses the transaction that hid the introduction fragment and added this
            // one, so the introduction shows again.
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        App.getRefWatcher(getContext()).watch(this);
    }

    private void setupViews(View root) {
        // 标题栏
        bindHeader(root, HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleTextView().setText(R.string.unregister_important_reminder_title);

        // Has the same effect as the header back button; with no fragment manager the tap does
        // nothing.
        root.findViewById(R.id.important_reminder_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            }
        });
    }
}
