/*
 * Bottom sheet for choosing how one group's messages reach the user: remind, no remind or forbid,
 * held as options 0, 1 and 2. start passes the group id and current option, and onInitData ticks
 * that option. Tapping a different option sends GroupRequest.setGroupIndisturb and shows a waiting
 * dialog. A successful 40130026 reply for this group ticks the returned option and closes the
 * sheet. The cancel row, a tap above the bottom strip or picking the current option closes it
 * without a request.
 */
package group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import api.cpp.request.GroupRequest;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.display.ScreenHelper;

public class GroupMessageSettingUI extends BaseActivity implements View.OnClickListener {

    private ImageView remindIcon;
    private ImageView noRemindIcon;
    private ImageView forbidIcon;
    private int groupId;
    /**
     * Set only from the intent, so it keeps the launch value while the sheet is open.
     */
    private int optionType;

    public static void start(Context context, int groupId, int optionType) {
        Intent intent = new Intent(context, GroupMessageSettingUI.class);
        intent.putExtra("extra_set_group_id", groupId);
        intent.putExtra("extra_optype", optionType);
        context.startActivity(intent);
    }

    private int[] messageIds = new int[]{
            40130026,
            40130031
    };

    @Override
    protected void onPreInitView() {
        super.onPreInitView();
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Both default to 0 when extras are missing, which ticks the remind option.
            optionType = getIntent().getExtras().getInt("extra_optype", 0);
            groupId = getIntent().getExtras().getInt("extra_set_group_id", 0);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_group_message_remind);
    }

    @Override
    protected void onInitView() {
        remindIcon = (ImageView) findViewById(R.id.icon_group_message_remind);
        noRemindIcon = (ImageView) findViewById(R.id.icon_group_message_no_remind);
        forbidIcon = (ImageView) findViewById(R.id.icon_group_message_forbid);
        findViewById(R.id.group_message_remind_layout).setOnClickListener(this);
        findViewById(R.id.group_message_no_remind_layout).setOnClickListener(this);
        findViewById(R.id.group_message_forbid_layout).setOnClickListener(this);
        findViewById(R.id.group_message_cancel_layout).setOnClickListener(this);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        showOption(optionType);
    }


    @Override
    protected void onResume() {
        super.onResume();
        registerMessages(messageIds);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.group_message_no_remind_layout:
                // Choosing the option already in effect closes the sheet without a request.
                if (optionType == 1) {
                    finish();
                } else {
                    setOption(1);
                }
                break;

            case R.id.group_message_forbid_layout:
                if (optionType == 2) {
                    finish();
                } else {
                    setOption(2);
                }
                break;

            case R.id.group_message_remind_layout:
                if (optionType == 0) {
                    finish();
                } else {
                    setOption(0);
                }
                break;

            case R.id.group_message_cancel_layout:
                finish();
                break;
        }

    }

    /**
     * The parameter shadows the field. The tapped option is sent, and the field keeps the launch
     * value.
     */
    private void setOption(int optionType) {
        // Offline, no request is sent and no waiting dialog appears.
        if (showNetworkUnavailableIfNeed()) {
            return;
        }
        showWaitingDialog(R.string.group_message_set_watting);
        GroupRequest.setGroupIndisturb(groupId, optionType);
    }


    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40130026:
                // Any 40130026 reply closes the waiting dialog. A failure or another group's reply
                // leaves the sheet open.
                dismissWaitingDialog();
                if (msg.arg1 == 0 && msg.arg2 == groupId) {
                    // The reply object must be an Integer. The cast unboxes it, and any other type
                    // throws ClassCastException.
                    int messageOption = (int) msg.obj;
                    showOption(messageOption);
                    finish();
                }
                break;


            case 40130031:
                if (msg.arg1 == groupId && MasterManager.getMasterId() != groupId) {
                    finish();
                }
                break;
        }
        return false;
    }

    private void showOption(int option) {
        // All three ticks are cleared first, so at most one is visible. A value outside 0 to 2
        // leaves none shown.
        remindIcon.setVisibility(View.GONE);
        noRemindIcon.setVisibility(View.GONE);
        forbidIcon.setVisibility(View.GONE);
        switch (option) {
            case 0:
                remindIcon.setVisibility(View.VISIBLE);
                break;
            case 1:
                noRemindIcon.setVisibility(View.VISIBLE);
                break;
            case 2:
                forbidIcon.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void finish(){
        super.finish();
        // Every close goes through this override, including handler and touch-outside closes, so
        // the sheet always slides down.
        overridePendingTransition(0, R.anim.push_down_out);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isOutsideTouch(this, event)) {
                finish();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }


    private boolean isOutsideTouch(Activity context, MotionEvent event) {
        // Touches above a 92.57 dp strip at the screen bottom count as outside. Example: on a 1920
        // px screen where that strip converts to 277 px, any y below 1643 closes the sheet.
        return (int) event.getY() < ScreenHelper.getScreenHeight() - ViewHelper.dp2px(context, 92.57f);
    }
}
