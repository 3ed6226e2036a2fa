/*
 * Shows a prompt for a user who is not logged in. Its login button opens LoginUI, closes the
 * prompt and sends the empty message 40000006, while cancel only closes it.
 */
package login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import com.torvedor.music.R;

import common.ui.BaseActivity;

/**
 * 未登录状态提示界面
 */

public class LoginDialogUI extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_login_dialog);
    }

    @Override
    protected void onInitView() {
        findViewById(R.id.login_dialog_login_btn).setOnClickListener(this);
        findViewById(R.id.login_dialog_cancel_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_dialog_login_btn:
                startActivity(new Intent(getContext(), LoginUI.class));
                finish();
                // Sent after finish(), which only schedules the close, so this call still runs.
                MessageProxy.sendEmptyMessage(40000006);
                break;
            case R.id.login_dialog_cancel_btn:
                finish();
                break;
            default:
                    break;
        }
    }

    public static void start(Context context){
        context.startActivity(new Intent(context, LoginDialogUI.class));
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // No messages are registered, and false is returned for any message.
        return false;
    }
}
