/*
 * Hosts the account check in the unregister flow: a button starts a login flow through
 * LoginController, chosen by the latest account's type. When either of two registered messages
 * arrives, the fragment calls CommonWebApi.cancelAudit with the master id. A success adds
 * UnregisterApplyCompleteUI over this hidden fragment, a -101 reply disables the button, and other
 * failures show an error toast. Activity results from the login flows reach the controller through
 * onActivityResult, which the host activity forwards by this fragment's tag.
 */
package login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import api.net.ApiResult;
import api.net.CommonWebApi;

import booter.App;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.ui.OnSingleClickListener;

import com.torvedor.music.R;

import common.model.AccountInfo;
import common.ui.BaseActivity;
import common.ui.BaseFragment;
import common.ui.HeaderMode;

import login.account.LoginController;
import login.account.LoginManager;

/**
 * 注销流程帐号验证界面，不同账号类型显示不同界面
 *
 */
public class UnregisterAccountVerifyUI extends BaseFragment {

    /**
     * Built in onAttach from the host activity, which must be a BaseActivity; both the click
     * handler and onActivityResult use it.
     */
    private LoginController presenter;
    private AccountInfo accountModel;

    private Button accreditButton;

    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            // Either registered message closes the wait dialog and starts the status request;
            // other message ids fall through to return false.
            case 40010004:
            case 40020007:
                if (getBaseActivity() != null) {
                    getBaseActivity().dismissWaitingDialog();
                }
                checkUnregisterStatus();
                break;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerMessages(new int[]{40020007, 40010004});

        // Read once in onCreate; a null account leaves the accredit button doing nothing.
        accountModel = LoginManager.getLatestAccount();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        presenter = new LoginController((BaseActivity) activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ui_unregister_account_verify, container, false);
        setupViews(root);
        return root;
    }

    @Override
    public void onHeaderLeftButtonClick(View view) {
        if (getFragmentManager() != null) {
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
        getHeader().getTitleTextView().setText(R.string.unregister_account_verify_title);

        accreditButton = (Button) root.findViewById(R.id.accredit_btn);

        accreditButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (presenter == null || accountModel == null) return;
                // Type 2 starts the SMS flow, 1 the quick login and 3 the account login, while 7
                // disposes the controller; any other type makes the click do nothing.
                if (accountModel.getAccountType() == 2) {
                    presenter.startSmsLogin();
                } else if (accountModel.getAccountType() == 1) {
                    presenter.startQuickLogin();
                } else if (accountModel.getAccountType() == 3) {
                    presenter.startAccountLogin();
                } else if (accountModel.getAccountType() == 7) {
                    presenter.dispose();
                }
            }
        });

    }

    private void showFragment(BaseFragment fragment) {
        FragmentManager manager = getFragmentManager();
        if (manager == null || fragment == null) return;

        FragmentTransaction transaction = manager.beginTransaction();
        // Hiding rather than replacing keeps this fragment and its state, and the back-stack entry
        // lets a pop remove the added fragment and show this one again.
        transaction.hide(this);
        transaction.add(R.id.unregister_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void checkUnregisterStatus() {
        // The reply goes through onApplyResult, which hands it to handleApplyResult via
        // runOnUiThreadSafely before any view or toast is touched.
        CommonWebApi.cancelAudit(MasterManager.getMasterId(), result -> onApplyResult(result));
    }

    private void onApplyResult(ApiResult result) {
        runOnUiThreadSafely(() -> handleApplyResult(result));
    }

    private void handleApplyResult(ApiResult result) {
        if (result.isSuccess()) {
            showFragment(new UnregisterApplyCompleteUI());
        } else {
            // A reply without a code (none came, or it was unreadable) takes the error toast.
            int code = result.getData() != null ? Integer.valueOf((String) result.getData()) : 0;
            // For example, data "-101" parses to -101, which disables the button so the request
            // cannot be sent again from this screen.
            if (code == -101) { // 申请过
                accreditButton.setEnabled(false);
                showToast(R.string.unregister_submit_apply_repetition);
            } else {
                showToast(R.string.unregister_submit_apply_error);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both the account-login and the SMS handlers of the controller,
        // whichever flow was started; presenter is set in onAttach.
        presenter.forwardAccountActivityResult(requestCode, resultCode, data);
        presenter.forwardSmsActivityResult(requestCode, resultCode, data);
    }
}
