/*
 * Activity that hosts OnlineMemberListUI under a header whose left icon closes it. onCreate
 * registers an empty message list, sets the layout, then builds the header and replaces
 * R.id.container with a new list fragment. handleMessage acts on no message.
 */
package chatroom.core;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

/**
 * 功能：在线列表外层活动
 */
public class ReferSelectListUI extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // messageIds is set by its field initializer, which runs at construction before onCreate,
        // so the array already exists here.
        registerMessages(messageIds);
        setContentView(R.layout.refer_select_list);
        showOnlineList();
    }

    private int[] messageIds = {
    };

    //==============================UI==============================

    private void showOnlineList() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleText().setText(getString(R.string.online_list));
        getHeader().getLeftIconButton().setOnClickListener(this);
        OnlineMemberListUI onlineMemberListUI = new OnlineMemberListUI();
        // commitAllowingStateLoss lets the replace go ahead even after the activity state is
        // saved; that change can be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, onlineMemberListUI).commitAllowingStateLoss();
    }

    //==============================点击事件==============================

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the header's left icon is wired to this listener, so this check is the whole click
        // handling.
        if (id == R.id.common_header_left_icon_btn) {
            finish();
        }
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            default:
                break;
        }
        return false;
    }
}
