/*
 * Lists recently used accounts so the user can switch to one, or long-press to delete one. The
 * account marked current comes from the intent built in start. A tap on a different account shows
 * a waiting dialog, leaves the chat room and starts the login flow that matches the account's
 * login type through LoginController. The handler then reacts to the login results: success opens
 * the home frame, failure shows a blocking error dialog. Confirming that dialog replaces the
 * stored account and opens the login screen. selectedAccount is kept between the tap and that
 * dialog so the replacement uses the tapped account.
 */
package login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import api.cpp.request.ChatRoomApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.utils.CallbackCache;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.model.AccountInfo;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import home.FrameworkUI;

import java.util.ArrayList;

import login.account.LoginController;
import login.account.LoginManager;
import login.adapter.AccountListAdapter;

/**
 * 切换账号页
 */
public class SwitchAccountUI extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private AccountInfo currentAccount;
    private AccountListAdapter accountAdapter;
    private ListView accountListView;
    /**
     * Runs the per-type login flows and must receive activity results, which onActivityResult
     * forwards.
     */
    private LoginController quickSwitchHandler;
    /**
     * Last tapped account; loginAfterSwitch hands it to LoginManager.replaceAccount after a failed
     * switch.
     */
    private AccountInfo selectedAccount;
    /**
     * Kept so only one error dialog shows at a time.
     */
    private AlertDialog errorDialog;

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40020001:
                dismissWaitingDialog();
                // arg1 of -1 comes from postSwitchFailure and takes the failure branch like any
                // non-zero result.
                if (msg.arg1 == 0) {
                    showToast(R.string.login_account_switch_success);
                    startActivity(new Intent(this, FrameworkUI.class));
                    finish();
                } else {
                    showErrorDialog(getString(R.string.login_switch_failed));
                }
                break;
            case 40020003:
                dismissWaitingDialog();
                int result = msg.arg1;
                if (result != 0) {
                    String errorMsg = getString(R.string.login_switch_failed);
                    // The generic text is the fallback. 1020011 shows the wrong-password text.
                    // 1020028 prefers a non-empty server text in msg.obj and otherwise uses the
                    // kick-off text.
                    switch (result) {
                        case 1020011:
                            errorMsg = getString(R.string.login_incorrect_pwd);
                            break;
                        case 1020028:
                            errorMsg = getString(R.string.login_kick_off_forbid);
                            if (msg.obj != null) {
                                errorMsg = (String) msg.obj;
                                if (TextUtils.isEmpty(errorMsg)) {
                                    errorMsg = getString(R.string.login_kick_off_forbid);
                                }
                            }
                            break;
                    }
                    showErrorDialog(errorMsg);
                }
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_switch_account);
        registerMessages(40020001, 40020003);
    }

    @Override
    protected void onPreInitView() {
        quickSwitchHandler = new LoginController(this);
        // May be null when start found no latest account for the current master id.
        currentAccount = (AccountInfo) getIntent().getSerializableExtra("extra_current_account");
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitle().setText(R.string.login_switch_account);

        // The adapter gets a new ArrayList copy of the recent accounts, so removing rows does not
        // change LoginManager's own list; deletion must also go through LoginManager.
        accountAdapter = new AccountListAdapter(getContext(), new ArrayList<>(LoginManager.getRecentAccounts()), currentAccount);
        accountListView = (ListView) $(R.id.account_list_view);
        accountListView.setAdapter(accountAdapter);
        accountListView.setOnItemClickListener(this);
        accountListView.setOnItemLongClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedAccount = (AccountInfo) accountAdapter.getItem(position);
        // With no current account any tapped account is switched to; otherwise tapping the current
        // account does nothing.
        if(currentAccount == null){
            if(selectedAccount != null) {
                switchAccount(selectedAccount);
            }
        }else{
            if (selectedAccount != null && !selectedAccount.equals(currentAccount)) {
                // 不是当前登录账户
                switchAccount(selectedAccount);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        final AccountInfo accountInfo = (AccountInfo) accountAdapter.getItem(position);
        String[] items = new String[1];
        items[0] = getContext().getString(R.string.common_delete);
        // A one-entry menu with only "delete". Returning true consumes the long press so no item
        // click follows.
        AlertDialog d = new AlertDialogEx.Builder(getContext()).setItems(items, (dialog, which) -> SwitchAccountUI.this.onDeleteItemClick(position, accountInfo, dialog, which)).create();
        d.setCanceledOnTouchOutside(true);
        d.show();
        return true;
    }

    private void onDeleteItemClick(final int position, final AccountInfo accountInfo, DialogInterface dialog, int which) {
        accountAdapter.getItems().remove(position);
        LoginManager.deleteAccount(accountInfo);
        // Deleting the current account also clears accounts; the callback then ends this screen.
        if (accountInfo.equals(this.currentAccount)) {
            LoginManager.clearAccounts((success, obj) -> SwitchAccountUI.this.onLogoutCallback(success, obj));
        }
        accountAdapter.notifyDataSetChanged();
    }

    /**
     * Runs whatever the success flag is. On the UI thread it switches to null, which reaches the
     * default branch and resets the last account, then finishes. The 40020008 broadcast is sent
     * right away on the callback's thread, possibly before that runnable runs.
     */
    private void onLogoutCallback(boolean success, Object obj) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switchAccount((AccountInfo)null);
                SwitchAccountUI.this.finish();
            }
        });
        MessageProxy.sendEmptyMessage(40020008);
    }

    private void switchAccount(AccountInfo toAccount) {
        // The callback posts a failed login result, so the waiting dialog's end path ends in the
        // same error handling as a server failure.
        showWaitingDialog(R.string.login_account_switching, 15 * 1000, ()-> SwitchAccountUI.this.postSwitchFailure());
        ChatRoomApi.exitChatRoom();
        // A null account counts as type 0. Types 1, 2 and 3 start account, quick and SMS login,
        // for example type 3 calls startSmsLogin. Type 7 only disposes the controller, and every
        // other type records the account as last and sends the login type for the current master
        // id.
        int accountType = toAccount != null ? toAccount.getLoginType() : 0;
        switch (accountType) {
            case 1:
                quickSwitchHandler.startAccountLogin();
                break;
            case 2:
                quickSwitchHandler.startQuickLogin();
                break;
            case 3:
                quickSwitchHandler.startSmsLogin();
                break;
            case 7:
                quickSwitchHandler.dispose();
                break;
            default:
                LoginManager.setLastAccount(toAccount);
                LoginManager.sendLoginType(MasterManager.getMasterId());
                break;
        }
    }

    private void postSwitchFailure() {
        Message msg = Message.obtain();
        msg.what = 40020001;
        msg.arg1 = -1;
        getHandler().sendMessage(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded to both the account and SMS handlers, so the flow that started the activity
        // can take the result.
        quickSwitchHandler.forwardAccountActivityResult(requestCode, resultCode, data);
        quickSwitchHandler.forwardSmsActivityResult(requestCode, resultCode, data);
    }

    private void showErrorDialog(String msg) {
        // No dialog appears when the page is not visible.
        if (!isVisible()) {
            return;
        }
        if (errorDialog == null || !errorDialog.isShowing()) {
            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
            builder.setTitle(R.string.login_safe_tips);
            builder.setMessage(msg);
            // The dialog cannot be cancelled, so the only way out is OK, which runs
            // loginAfterSwitch.
            builder.setCanceledOnTouchOutside(false);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    loginAfterSwitch();
                }
            });
            errorDialog = builder.create();
            errorDialog.show();
        }
    }

    /**
     * 提示切换账户验证失败后，点击确认开始登录
     */
    private void loginAfterSwitch() {
        LoginManager.replaceAccount(selectedAccount, new CallbackCache.Callback() {
            @Override
            public void onCallback(boolean success, Object obj) {
                // Nothing happens on failure; on success the login screen opens and this page
                // closes, on the UI thread.
                if (success) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoginUI.start(SwitchAccountUI.this, false);
                            SwitchAccountUI.this.finish();
                        }
                    });
                }
            }
        });
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, SwitchAccountUI.class);
        AccountInfo lastAccount = LoginManager.getLatestAccount();
        // The latest account counts as current only when its user id equals the current master id;
        // otherwise null is passed and no account is marked current.
        if(lastAccount != null && lastAccount.getUserId() != MasterManager.getMasterId()) {
            lastAccount = null;
        }
        intent.putExtra("extra_current_account", lastAccount);
        intent.putExtra("extra_quick_switch", true);
        context.startActivity(intent);
    }
}
