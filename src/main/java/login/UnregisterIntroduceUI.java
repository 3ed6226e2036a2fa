/*
 * First screen of the unregister flow, added by UnregisterUI; it sends the user either to the
 * notes screen or to a verification step. The next button picks phone verification when the master
 * has a non-empty bound phone and account verification otherwise. Each target is added over this
 * hidden fragment with a back-stack entry. The header back button finishes the activity instead of
 * popping.
 */
package login;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import booter.App;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Master;

import com.torvedor.music.R;

import common.ui.BaseFragment;
import common.ui.HeaderMode;

/**
 * 注销介绍界面
 *
 */
public class UnregisterIntroduceUI extends BaseFragment {

    private Button nextButton;
    private View reminderLink;

    @Override
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ui_unregister_introduce, container, false);
        setupViews(root);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        App.getRefWatcher(getContext()).watch(this);
    }

    @Override
    public void onHeaderLeftButtonClick(View view) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void setupViews(View root) {
        // 标题栏
        bindHeader(root, HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleTextView().setText(R.string.unregister_title);

        nextButton = (Button) root.findViewById(R.id.introduce_important_next_btn);
        reminderLink = root.findViewById(R.id.introduce_important_reminder_link);

        nextButton.setOnClickListener(v -> onNextClick(v));
        reminderLink.setOnClickListener(v -> onReminderClick(v));
    }

    private void onNextClick(View view) {
        Master master = MasterManager.getMaster();
        // A null master, a null phone or an empty string all lead to account verification.
        if (master != null && master.getBindPhone() != null && master.getBindPhone().length() > 0) { // 已绑定手机时走手机验证
            showFragment(new UnregisterPhoneVerifyUI(), "");
        } else {
            // The tag must stay "UnregisterAccountVerifyUI" because UnregisterUI looks up that tag
            // to forward activity results from the login flows.
            showFragment(new UnregisterAccountVerifyUI(), "UnregisterAccountVerifyUI");
        }
    }

    private void onReminderClick(View view) {
        showFragment(new UnregisterImportantReminderUI(), "");
    }

    private void showFragment(BaseFragment fragment, String tag) {
        FragmentManager manager = getFragmentManager();
        if (manager == null || fragment == null) return;

        FragmentTransaction transaction = manager.beginTransaction();
        // Hiding keeps this fragment in place, and addToBackStack lets a single pop undo both the
        // hide and the add.
        transaction.hide(this);
        transaction.add(R.id.unregister_container, fragment, tag);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
