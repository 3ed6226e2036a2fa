/*
 * Shows the member list of one group in a single fragment tab. A header menu broadcasts sort and
 * filter choices or opens the invite screen. start and startWithSource put the group id and source
 * type into the intent, and onPreInitView passes both on to GroupMemberListUI as fragment
 * arguments. Two registered messages close the screen when the group no longer applies to the
 * current user.
 */
package group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.ui.FragmentTabManager;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.widget.BottomMenuDialog;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberUI extends BaseActivity {

    private List<FragmentTabManager.FragmentTab> tabs;
    private FragmentTabManager tabManager;
    private int initSwitchTab;

    private int groupId;
    private int fromType;

    /**
     * Uses source 0, which keeps the header's right menu icon.
     */
    public static void start(Activity cxt, int groupId) {
        startWithSource(cxt, groupId, 0);
    }

    /**
     * @param fromType 来源 0 带功能按钮 1 没有功能按钮
     */
    public static void startWithSource(Activity cxt, int groupId, int fromType) {
        Intent intent = new Intent(cxt, GroupMemberUI.class);
        intent.putExtra("extra_group_id", groupId);
        intent.putExtra("from_type", fromType);
        cxt.startActivity(intent);
    }

    private int[] messageIds = new int[]{
            40130007,
            40130031
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_chat_room_group_member);
    }

    @Override
    protected void onPreInitView() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            // The start methods never put init_switch_tab, so from them it stays 0. Without
            // extras, groupId and fromType also stay 0.
            initSwitchTab = getIntent().getExtras().getInt("init_switch_tab", 0);
            groupId = getIntent().getExtras().getInt("extra_group_id", 0);
            fromType = getIntent().getExtras().getInt("from_type", 0);
        }

        Bundle args = new Bundle();

        tabs = new ArrayList<>();


        args.putInt("extra_group_id", groupId);
        args.putInt("from_type", fromType);
        // The only tab. The fragment gets the same group id and source type as the activity.
        tabs.add(new FragmentTabManager.FragmentTab(GroupMemberListUI.class, args));


        tabManager = new FragmentTabManager(this, getSupportFragmentManager(), tabs, R.id.ui_member_content);


    }

    @Override
    protected void onInitView() {
        // Source 1 builds the header without a right icon, so the filter menu cannot be opened.
        if (fromType == 1) {
            initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        }else{
            initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.ICON);
        }
        getHeader().getTitleTextView().setText(R.string.chat_room_member_list);
        getHeader().getRightIconView().setImageResource(R.drawable.ic_more_item_selector);
        getHeader().setSelectedTab(initSwitchTab);
        // The header highlight and the visible tab come from the same index, so the two agree.
        tabManager.setCurrent(initSwitchTab);

        registerMessages(messageIds);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40130007:
                // Closes with a kick-out toast only when the message names both this group and the
                // current user.
                if (msg.arg1 == groupId && msg.arg2 == MasterManager.getMasterId()) {
                    showToast(getResources().getString(R.string.group_member_be_kick_out_tip));
                    finish();
                }
                break;

            case 40130031:
                // Closes on 40130031 for this group, unless the group id equals the current user's
                // id.
                if (msg.arg1 == groupId && MasterManager.getMasterId() != groupId) {
                    finish();
                }
                break;
        }
        return false;
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        BottomMenuDialog menu = new BottomMenuDialog(this);
        menu.setItems(new String[]{getString(R.string.group_member_filter_time), getString(R.string.group_member_filter_time_order),
                getString(R.string.group_member_filter_man), getString(R.string.group_member_filter_woman), getString(R.string.friends_invite)});
        menu.setOnMenuItemClickListener(new BottomMenuDialog.OnMenuItemClickListener() {
            @Override
            public void onItemClick(String item) {
                // The listener gets only the label text, so each branch compares it with the same
                // string resources that built the menu.
                if (item.equals(getString(R.string.group_member_filter_time))) {
                    // Each choice is posted as message 40130055 with a code: time 1, time order 2,
                    // woman 3, man 4.
                    MessageProxy.sendMessage(40130055, 1);
                } else if (item.equals(getString(R.string.group_member_filter_time_order))) {
                    MessageProxy.sendMessage(40130055, 2);
                } else if (item.equals(getString(R.string.group_member_filter_man))) {
                    MessageProxy.sendMessage(40130055, 4);
                } else if (item.equals(getString(R.string.group_member_filter_woman))) {
                    MessageProxy.sendMessage(40130055, 3);
                } else if (item.equals(getString(R.string.friends_invite))) {
                    GroupInviteUI.start(getContext(),groupId);
                }
            }
        });
        menu.show();

    }
}
