/*
 * Bottom sheet for one followed peer, offering three actions: unfollow, switch that peer's
 * reminders, or close. The constructor sets the layout and pins the window to the bottom at full
 * width and wrapped height. setupViews labels the reminder button from the peer's current remind
 * flag and routes all three buttons to onClick. Every action ends by dismissing the dialog, and
 * back or an outside tap also closes it.
 */
package friend.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import api.cpp.request.UserApi;

import com.torvedor.music.R;

import common.ui.BaseMessageDialog;

import friend.model.PeerRecord;
import friend.util.FriendListManager;

/**
 * Purpose : 关注提醒弹窗
 */

public class FocusRemindDialog extends BaseMessageDialog implements View.OnClickListener {

    private final PeerRecord peer;

    public FocusRemindDialog(Context context,PeerRecord peer) {
        super(context, R.style.DimDialogStyle);
        this.peer = peer;
        setContentView(R.layout.dialog_my_focus);
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    @Override
    protected void setupViews() {
        TextView closeRemind = (TextView) findView (R.id.close_focus_remind);
        // Uses the close-reminder text when remind is true and the open-reminder text otherwise,
        // matching the request onClick sends for that state.
        if (peer.getRemind()){
            closeRemind.setText(R.string.my_focus_remind_close);
        }else {
            closeRemind.setText(R.string.my_focus_remind_open);
        }
        closeRemind.setOnClickListener(this);
        findView(R.id.cancel_focus).setOnClickListener(this);
        findView(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_focus:
                FriendListManager.toggleBlacklist(getContext(), peer.getPeerId(), 0, 4);
                dismiss();
                break;
            case R.id.close_focus_remind:
                // Sends the opposite of the current state: 0 when reminders are on, 1 when off.
                // The local peer record's remind flag is left unchanged.
                if (peer.getRemind()){
                    UserApi.operationFocusRemind(peer.getPeerId(), 0);
                }else {
                    UserApi.operationFocusRemind(peer.getPeerId(), 1);
                }
                dismiss();
                break;
            case R.id.cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        setCancelable(true);
        setCanceledOnTouchOutside(true);

    }

}
