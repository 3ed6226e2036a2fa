/*
 * Shows the account's bound phone number in masked form and puts a password check in front of
 * changing it. Tapping the bind row opens a password-verification dialog, or the
 * incorrect-password dialog if the last failure was 30 seconds ago or less. The verification
 * outcome arrives as message 40010009 and a completed change as 40010007. The phone text is read
 * from the cached Master on init, after an account sync is requested, and again whenever 40030016
 * arrives.
 */
package profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import api.cpp.request.UserApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Master;
import cn.velmeria.lmkit.device.NetworkHelper;

import com.torvedor.music.R;

import common.cache.UserCardLoader;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

public class ModifyAccountInfoUI extends BaseActivity implements View.OnClickListener {

    private TextView bindPhoneText;

    private int[] messageIds = {40010009, 40010007, 40030016};

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40010009:
                // arg1 0 means the password was verified. 1020011 records the failure time in
                // seconds, which onClick uses for its 30-second lockout. Any other code shows a
                // network-failure toast.
                if (msg.arg1 == 0) {
                    VerifyBindPhoneDialogUI.launch(ModifyAccountInfoUI.this);
                } else if (msg.arg1 == 1020011) {
                    UserCardLoader.setLastPasswordFailTime(System.currentTimeMillis() / 1000);
                    PasswordIncorrectDialogUI.start(ModifyAccountInfoUI.this);
                } else {
                    showToast(getString(R.string.modify_account_network_fail));
                }
                break;
            case 40010007:
                // Only success is handled here; any non-zero arg1 for this message is ignored.
                if (msg.arg1 == 0) {
                    refreshBindPhone();
                    showToast(getString(R.string.modify_password_success_state));
                    finish();
                }
                break;
            case 40030016:
                refreshBindPhone();
                break;
            default:
                break;
        }
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_modify_account_info);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerMessages(messageIds);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleText().setText(R.string.profile_bind_account);
        bindPhoneText = (TextView) findViewById(R.id.bind_mobile_number);
        findViewById(R.id.modify_bind_mobile).setOnClickListener(this);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        requestAccountSync();
        // The cached number is shown right away; the sync result, if one comes, updates it through
        // message 40030016.
        refreshBindPhone();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modify_bind_mobile:
                // Example: a failure recorded at 1000 s and a tap at 1025 s give 25, which opens
                // the incorrect-password dialog. A tap at 1031 s gives 31, which opens the
                // verification dialog.
                long lastPasswordFailTime = (System.currentTimeMillis() / 1000) - UserCardLoader.getLastPasswordFailTime();
                if (lastPasswordFailTime > 30) {
                    VerifyPasswordDialogUI.launch(this);
                } else {
                    PasswordIncorrectDialogUI.start(this);
                }
                break;
        }
    }

    /*跳转账户安全*/
    public static void start(Context context) {
        context.startActivity(new Intent(context, ModifyAccountInfoUI.class));
    }

    private void refreshBindPhone() {
        Master master = MasterManager.getMaster();
        // A null Master, a null number or an empty number all show the not-bound text.
        if (master != null && master.getBindPhone() != null && master.getBindPhone().length() > 0) {
            bindPhoneText.setText(maskPhoneNumber(master.getBindPhone()));
        } else {
            bindPhoneText.setText(getString(R.string.modify_not_bind_number));
        }
    }


    public static String maskPhoneNumber(String phoneNumber) {
        // Hide the middle digits, keeping the "+86" prefix when present
        if (phoneNumber.startsWith("+86")) {
            // Worked examples: "+8613812345678" becomes "+86138******78", and "13812345678"
            // becomes "138******678".
            return phoneNumber.substring(0, 6) + "******" + phoneNumber.substring(12);
        }
        return phoneNumber.substring(0, 3) + "******" + phoneNumber.substring(8);
    }

    private void requestAccountSync() {
        // When offline, no query is sent and the screen keeps showing the cached number.
        if (NetworkHelper.isConnected(getContext())) {
            UserApi.queryAccountInfo();
        }
    }

}
