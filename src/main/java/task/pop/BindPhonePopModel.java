/*
 * A task pop with a single bind-phone button; bindViewData always succeeds. Tapping the button
 * sets a pending restart in LoginManager, blocks the pop queue, asks to dismiss, then posts a
 * message.
 */
package task.pop;

import android.view.View;
import android.view.ViewGroup;

import cn.velmeria.common.torvedor.utils.MessageProxy;

import com.torvedor.music.R;

import login.account.LoginManager;

import task.manager.TaskPopQueue;

/**
 * @Description 绑定手机号提示弹窗
 */
public class BindPhonePopModel extends TaskPopBaseModel {

    @Override
    protected boolean bindViewData(ViewGroup rootView) {
        rootView.findViewById(R.id.btn_bind_phone).setOnClickListener(this::onBindPhoneClick);
        return true;
    }

    private void onBindPhoneClick(View v) {
        LoginManager.setPendingRestart(true);
        // The block must be set before onRequestDismiss, which checks isPopBlocked and then
        // finishes the pop activity instead of showing the next queued pop.
        TaskPopQueue.setPopBlocked(true);
        onRequestDismiss();
        MessageProxy.sendMessage(40010012);
    }

    @Override
    protected int getPriority() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.pop_task_bind_phone;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }
}
