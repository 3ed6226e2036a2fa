/*
 * Bottom sheet of group actions. When the group id equals the current user's id it offers
 * dismissing the group, otherwise leaving it. Each action is confirmed in a dialog before its
 * request goes out. Replies arrive as registered messages, which show a result toast or close the
 * waiting dialog and then finish the sheet. Kick-out and 40130031 messages for this group also
 * close it, as do the cancel row and a tap above the bottom strip.
 */
package group;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import api.cpp.request.GroupRequest;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.display.ScreenHelper;

import group.chat.GroupManager;

public class GroupPopMoreSettingUI extends BaseActivity implements View.OnClickListener{
    private int groupId;

    /**
     * Registered once in onCreate. handleMessage handles all four.
     */
    private int[] messageIds = new int[]{
            40130008,
            40130007,
            40130031,
            40130024
    };

    public static void start(Context context,int groupId){
        Intent intent = new Intent(context,GroupPopMoreSettingUI.class);
        intent.putExtra("extra_set_group_id",groupId);
        context.startActivity(intent);
    }

    @Override
    protected void onPreInitView() {
        super.onPreInitView();
        // A missing extra gives 0.
        groupId = getIntent().getIntExtra("extra_set_group_id",0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_group_pop_more_setting);

        registerMessages(messageIds);
    }

    @Override
    protected void onInitView() {
        // Only one of dismiss and exit is visible and gets the click listener, so onClick never
        // receives the hidden one.
        if (groupId == MasterManager.getMasterId()) {
            findViewById(R.id.group_pop_setting_exit).setVisibility(View.GONE);
            findViewById(R.id.group_pop_setting_dismiss).setOnClickListener(this);
        } else {
            findViewById(R.id.group_pop_setting_dismiss).setVisibility(View.GONE);
            findViewById(R.id.group_pop_setting_exit).setOnClickListener(this);
        }

        findViewById(R.id.group_pop_setting_cancel).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.group_pop_setting_dismiss:
                confirmDismiss();
                break;

            case R.id.group_pop_setting_exit:
                confirmExit();
                break;

            case R.id.group_pop_setting_cancel:
                finish();
                break;
        }

    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40130007:
                // Closes with a kick-out toast only when the message names this group and the
                // current user.
                if (msg.arg1 == groupId && msg.arg2 == MasterManager.getMasterId()) {
                    showToast(getResources().getString(R.string.group_member_be_kick_out_tip));
                    finish();
                }
                break;

            case 40130031:
                if (msg.arg1 == groupId && MasterManager.getMasterId() != groupId) {
                    finish();
                }
                break;
            case 40130024:
                // This reply has no group check, so arg1 alone picks the outcome. 0 shows success
                // and closes, and 1051005 shows the not-exist toast and closes. Any other value
                // shows a failure toast and leaves the sheet open for another try.
                if (msg.arg1 == 0) {
                    showToast(R.string.group_dismiss_success);
                    finish();
                } else if (msg.arg1 == 1051005) {
                    showToast(R.string.group_room_not_exist);
                    finish();
                } else {
                    showToast(R.string.group_dismiss_failed);
                }
                break;
            // Any reply for this group closes the waiting dialog; only a zero result closes the sheet.
            case 40130008:
                if (msg.arg2 == groupId) {
                    dismissWaitingDialog();
                    if (msg.arg1 == 0) {
                        finish();
                    }
                }
                break;
        }
        return false;
    }


    @Override
    public void finish(){
        super.finish();
        overridePendingTransition(0, R.anim.push_down_out);
    }


    /**
     * 确认删除
     */
    private void confirmDismiss() {
        // Dismissing checks connectivity before its confirm dialog; confirmExit does not.
        if (showNetworkUnavailableIfNeed()) {
            return;
        }
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContext());
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(R.string.group_chat_switch_tip_1);
        builder.setNegativeButton(R.string.common_cancel, null);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The current user's id is sent as the group to dismiss. This row is clickable
                // only when groupId equals that id.
                GroupRequest.dismissGroup(MasterManager.getMasterId());
            }
        });
        Dialog dialog = builder.create();
        // Back or a touch outside cancels the confirm dialog, and no request is sent.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /*退出*/
    private void confirmExit() {
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(R.string.chat_room_quit_group_tip);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The request goes out for this sheet's groupId, which handleMessage later matches
                // against arg2.
                GroupManager.requestGroupInfo(groupId);
                // The waiting dialog stays up until a reply for this group arrives.
                showWaitingDialog(R.string.chat_room_quit_member_wait);

            }
        });
        builder.setNegativeButton(R.string.common_cancel, null);
        Dialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // An ACTION_DOWN above the bottom strip closes the sheet and consumes the event. Other
        // touches go to the default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isOutsideTouch(this, event)) {
                finish();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }


    private boolean isOutsideTouch(Activity context, MotionEvent event) {
        return (int) event.getY() < ScreenHelper.getScreenHeight() - ViewHelper.dp2px(context, 92.57f);
    }

}
