/*
 * Final screen of the unregister flow, showing only a header with the unregister title; its back
 * button ends the whole flow.
 */
package login;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import booter.App;

import com.torvedor.music.R;

import common.ui.BaseFragment;
import common.ui.HeaderMode;

/**
 * 注销申请完成界面，
 *
 */
public class UnregisterApplyCompleteUI extends BaseFragment {

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ui_unregister_apply_complete, container, false);
        setupViews(root);
        return root;
    }

    @Override
    public void onHeaderLeftButtonClick(View view) {
        if (getFragmentManager() != null) {
            // Popping with a null name and POP_BACK_STACK_INCLUSIVE clears every back-stack entry
            // before the activity finishes, so no earlier step reappears.
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // Runs only when a fragment manager exists; with none, the click does nothing.
            getActivity().finish();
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
        getHeader().getTitleTextView().setText(R.string.unregister_title);
    }
}
