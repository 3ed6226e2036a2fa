/*
 * Shows room tool entries as labels with a top icon, and sends each tap to an action chosen by the
 * item's id: a dialog, a room API call, a broadcast message or a new screen. The constructor reads
 * the room data once, works out whether the current user owns the room, and registers
 * messageHandler for messageIds. unregisterMessages removes that registration and uses the same
 * array. getView keeps the views bound for items 52, 53 and 6 in fields. Message-driven updates
 * can then rewrite those labels (like countdown, join or seat state, queue counts) without
 * rebinding the list. Each update method returns early until its view has been bound once.
 */
package chatroom.core.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import api.cpp.request.ChatRoomApi;

import chatroom.common.util.RoomHelpLauncher;
import chatroom.core.RoomNoticeUI;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.RoomRecord;
import chatroom.core.manager.RoomTools;
import chatroom.core.manager.RoomUiManager;
import chatroom.core.model.QueueEntry;
import chatroom.core.model.RoomInfo;
import chatroom.core.model.RoomMenuItem;
import chatroom.core.widget.ChatRoomLimitDialog;
import chatroom.core.widget.RoomTimeLimitDialog;
import chatroom.invite.InviteController;
import chatroom.invite.RoomInviteShareHelper;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.PhoneHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.ui.BaseActivity;

import gift.spreadgift.SpreadGiftSetUI;

import java.text.DecimalFormat;
import java.util.List;

public class RoomToolAdapter extends BaseAdapter implements View.OnClickListener {

    private BaseActivity activity;
    private List<RoomMenuItem> items;
    /**
     * View bound for the item with id 52. It is null until getView binds that item, and
     * updateLikeText returns early while it is null.
     */
    private TextView likeText;
    /**
     * View bound for the item with id 53. Both updateJoinButton and updateSpeakOrderText write to
     * it and do nothing while it is null.
     */
    private TextView joinChatText;
    /**
     * View bound for the item with id 6. Only updateManageText writes to it.
     */
    private TextView manageText;
    private RoomInfo roomInfo;
    /**
     * Computed once in the constructor. It decides whether a 40120230 message updates manageText
     * or joinChatText.
     */
    private boolean isOwner;

    /**
     * The same array goes to register and unregister, so both calls cover one set of ids.
     */
    private int[] messageIds = {
            40120061,
            40120005,
            40120009,
            40120013,
            40120090,
            40120230
    };

    /**
     * getRoomData must return a room here, because getOwnerId is called on it without a check.
     * Registration happens at once, so every adapter built this way needs a matching
     * unregisterMessages call.
     */
    public RoomToolAdapter(BaseActivity activity, List<RoomMenuItem> items) {
        this.activity = activity;
        this.items = items;
        roomInfo = ChatRoomManager.getRoomData();
        isOwner = (MasterManager.getMasterId() == roomInfo.getOwnerId());
        MessageProxy.register(messageIds, messageHandler);
    }

    public void unregisterMessages() {
        MessageProxy.unregister(messageIds, messageHandler);
    }

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 40120061:
                    updateLikeText();
                    break;
                case 40120005:
                case 40120009:
                    // A negative number skips both countdown branches in updateJoinButton. A user
                    // who is neither seated nor queued keeps the current text and enabled state,
                    // and only the icon is reset. Seated or queued users still get their text
                    // rewritten.
                    updateJoinButton(-1);
                    break;
                case 40120013:
                    // arg1 carries the join countdown. A positive value shows it and disables the
                    // button, and 0 re-enables it.
                    updateJoinButton(msg.arg1);
                    break;
                case 40120230:
                    // Only arg1 == 0 is acted on, and arg2 is the count that gets formatted.
                    // Owners see it on the manage label, everyone else on the join label.
                    if (msg.arg1 == 0) {
                        if (isOwner) {
                            updateManageText(msg.arg2);
                        } else {
                            updateSpeakOrderText(msg.arg2);
                        }
                    }

                default:
                    break;
            }
        }
    };

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView roomTool;
        // A recycled row keeps its label TextView as the row's tag, so it is not looked up again.
        if (convertView == null) {
            // Inflating with a null parent drops the root's layout params, so full width and a
            // fixed 100dp height are set by hand on the next line.
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_chat_room_tool, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    ViewHelper.dp2px(activity, 100.0F)));
            roomTool = (TextView) convertView.findViewById(R.id.room_tool);
            convertView.setTag(roomTool);
        } else {
            roomTool = (TextView) convertView.getTag();
        }

        RoomMenuItem item = (RoomMenuItem) getItem(position);

        // An OutOfMemoryError while loading the icon is caught, so the row still binds its text
        // and state, just without an icon.
        try {
            Drawable drawable = activity.getResources().getDrawable(item.getIconRes());
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            roomTool.setCompoundDrawables(null, drawable, null, null);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        roomTool.setOnClickListener(this);
        roomTool.setEnabled(item.isEnabled());
        roomTool.setText(item.getNameRes());
        roomTool.setSelected(item.isSelected());
        roomTool.setActivated(item.isActivated());
        // The label's own tag holds the menu item for onClick. The row's tag holds the label
        // itself, so the two tags never collide.
        roomTool.setTag(item);
        // Capturing the view and refreshing it right away makes the like label correct before the
        // next countdown message arrives.
        if (item.getId() == 52) {
            likeText = roomTool;
            updateLikeText();
        }
        if (item.getId() == 53) {
            joinChatText = roomTool;
            // The initial countdown is read from the music manager. A value of 0 picks the join or
            // order text from seat availability, and a positive value shows the number.
            int number = ChatRoomManagers.getMusicManager().getJoinCountdown();
            updateJoinButton(number);
        }

        if (item.getId() == 6) {
            manageText = roomTool;
        }
        // Both visibility branches are needed because recycled rows may still show the tag from an
        // earlier item.
        if (item.isNew()) {
            convertView.findViewById(R.id.tag_new).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.tag_new).setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        final RoomMenuItem item = (RoomMenuItem) v.getTag();

        // The click is logged even for a view without a menu item, in which case the name is
        // logged as null.
        String name = null;
        if (item != null) {
            name = activity.getString(item.getNameRes());
        }
        RoomTools.logRoomTools("Room Tool Click " + name);
        if (item != null) {
            // Every tap on a real item broadcasts 40120094 before its own action runs.
            MessageProxy.sendEmptyMessage(40120094);
            switch (item.getId()) {
                case 1:
                    showRoomToolDialog();
                    break;
                case 52:
                    // On an emulator no server call is made. The local like countdown starts and
                    // 40120056 is sent with 0. On devices the server action is requested instead.
                    if (PhoneHelper.isEmulator()) {
                        RoomUiManager.startLikeCountdown();
                        MessageProxy.sendMessage(40120056, 0);
                    } else {
                        ChatRoomApi.takeRoomAction(roomInfo.getRoomId(), 3,
                                1);
                    }
                    break;
                case 53:
                    MessageProxy.sendEmptyMessage(40120092);
                    break;
                // Example: id 2 in a room with invite type 3 never reaches the toast and goes to
                // InviteController.showInvite. Id 51 with the same type only shows the toast.
                // Either id with type 0 or 1 opens the share helper.
                case 2:
                case 51:
                    // Only the invite tool (51) is blocked for these invite types
                    if (item.getId() == 51
                            && (roomInfo.getInviteType() == 2
                            || roomInfo.getInviteType() == 3
                            || roomInfo.getInviteType() == 4)) {
                        AppUtils.showToast(R.string.chat_room_limit_enter_connot_invite_tips);
                    } else if (roomInfo.getInviteType() == 0
                            || roomInfo.getInviteType() == 1) {
                        // The long room id is narrowed to int for both invite paths.
                        new RoomInviteShareHelper(activity, (int) roomInfo.getRoomId(), roomInfo.getShareSource(), roomInfo.getShareTitle(), roomInfo.getShareContent()).show();
                    } else {
                        InviteController.showInvite(activity,
                                roomInfo.getInviteType(),
                                (int) roomInfo.getRoomId(),
                                roomInfo.getShareTitle(),
                                roomInfo.getShareContent());
                    }
                    break;
                case 3:
                    // Toggles dice: it sends 1 when dice mode is off and 0 when it is on.
                    if (!ChatRoomManager.isDiceMode()) {
                        ChatRoomApi.playDiceGame(1);
                    } else {
                        ChatRoomApi.playDiceGame(0);
                    }
                    break;
                case 5:
                    // Holding a speaking seat blocks this tool with a toast. Otherwise music mode
                    // 3 is opened only when the music state is 0, and any other state does
                    // nothing.
                    if (ChatRoomManager.hasSpeakingSeat()) {
                        activity.showToast(R.string.chat_room_solo_music_error_1);
                    } else if (ChatRoomManager.getMusicState() == 0) {
                        ChatRoomApi.openMusicMode(3);
                    }
                    break;
                case 12:
                case 58:
                    MessageProxy.sendEmptyMessage(40120223);
                    break;
                case 15:
                    // Stopping a shake needs no check, but starting one needs canChangeSeat. When
                    // that returns false the tap does nothing.
                    if (ChatRoomManager.getQueueManager().isShaking()) {
                        ChatRoomApi.chatroomShake(0);
                    } else {
                        if (ChatRoomManager.canChangeSeat()) {
                            ChatRoomApi.chatroomShake(1);
                        }
                    }
                    break;
                case 14:
                    // Without a speaking seat, music mode is toggled, with a one-time prompt
                    // first. The prompt is not cancelable, so the flag is cleared and the toggle
                    // runs only through its single button. With a speaking seat, solo is stopped
                    // instead.
                    if (!ChatRoomManager.hasSpeakingSeat()) {
                        if (common.settings.UserSettings.isShowPromptWhenFirstStartSolo()) {
                            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
                            builder.setTitle(R.string.common_prompt);
                            builder.setMessage(R.string.chat_room_solo_prompt);
                            builder.setPositiveButton(R.string.common_i_known, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    common.settings.UserSettings.setShowPromptWhenFirstStartSolo(false);
                                    ChatRoomManager.toggleMusicMode();
                                }
                            });
                            builder.setCancelable(false);
                            builder.create().show();
                        } else {
                            ChatRoomManager.toggleMusicMode();
                        }
                    } else {
                        ChatRoomApi.stopSolo();
                    }
                    break;
                case 19:
                    // The dialog appears only when queue entry 4 exists and its level is below the
                    // required one. A missing entry or a sufficient level does nothing here.
                    QueueEntry entry = ChatRoomManager.findQueueEntry(4);
                    if (entry != null) {
                        if (entry.getCurrentLevel() < entry.getRequiredLevel()) {
                            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
                            builder.setTitle(R.string.common_prompt);
                            builder.setMessage(R.string.profile_my_custom_label_no_power);
                            builder.setPositiveButton(R.string.room_expression_power_more, (DialogInterface.OnClickListener) (dialog, which) -> onPowerMoreClicked(dialog, which));
                            builder.setNegativeButton(R.string.common_close, null);
                            builder.create().show();
                        }
                    }
                    break;
                case 11:
                case 56:
                    // The room id is re-read from ChatRoomManager, not from the roomInfo cached at
                    // construction.
                    SpreadGiftSetUI.startInChatRoom(activity, 1,
                            (int) ChatRoomManager.getRoomData().getRoomId(), true);
                    break;
                case 7:
                case 57:
                    activity.startActivity(new Intent(activity, RoomNoticeUI.class));
                    break;
                case 9:
                    RoomTimeLimitDialog.show(activity);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Both dialog arguments are ignored; the button only opens the room help.
     */
    private static void onPowerMoreClicked(DialogInterface dialog, int which) {
        RoomHelpLauncher.openRoomHelp();
    }

    private void showRoomToolDialog() {
        ChatRoomLimitDialog dialog = new ChatRoomLimitDialog(activity);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * When the room is ready, the label is enabled with its plain text. Otherwise it is disabled
     * and the remaining time is appended. Example: 125 seconds gives min 2 and sec 5, padded to
     * "05", which shows as (2'05").
     */
    private void updateLikeText() {
        if (likeText == null) {
            return;
        }
        if (RoomUiManager.isRoomReady()) {
            likeText.setEnabled(true);
            likeText.setText(R.string.chat_room_tools_like);
        } else {
            likeText.setEnabled(false);
            int countDownSeconds = RoomUiManager.getLikeCountdown();
            DecimalFormat decimalFormat = new DecimalFormat("00");
            int min = countDownSeconds / 60;
            int sec = countDownSeconds % 60;
            String limitTime = "(" + min + "'" + decimalFormat.format(sec) + "\")";
            likeText.setText(activity.getString(R.string.chat_room_tools_like) + limitTime);
        }
    }

    /**
     * Seated users get the leave text and exit icon. Unseated users outside the speak order get
     * the join icon. There, a positive number shows join(n) disabled, and 0 shows join when a seat
     * is free, or the order text plus a speak-order refresh when none is. Users in the speak order
     * get the order text, enabled, plus a refresh. The chosen icon is always applied at the end.
     */
    private void updateJoinButton(int number) {
        if (joinChatText == null) {
            return;
        }
        Drawable drawable;
        if (ChatRoomManager.hasSeat(MasterManager.getMasterId())) {
            joinChatText.setText(R.string.group_voice_self_leave_seat);
            drawable = activity.getResources().getDrawable(R.drawable.icon_chat_room_tools_exit_chat_selector);
        } else {
            if (!RoomRecord.isInSpeakOrder(MasterManager.getMasterId())) {
                if (number > 0) {
                    String num = activity.getString(R.string.chat_room_join_chat) + "(" + number + ")";
                    joinChatText.setText(num);
                    joinChatText.setEnabled(false);
                } else {
                    if (number == 0) {
                        if (ChatRoomManagers.getMusicManager().hasFreeSeat()) {
                            joinChatText.setText(R.string.chat_room_join_chat);
                        } else {
                            joinChatText.setText(R.string.chat_room_order_chat);
                            RoomRecord.refreshSpeakOrder();
                        }
                        joinChatText.setEnabled(true);
                    }
                }
                drawable = activity.getResources().getDrawable(R.drawable.icon_chat_room_tools_join_chat_selector);
            } else {
                joinChatText.setText(R.string.chat_room_speak_order_show);
                joinChatText.setEnabled(true);
                RoomRecord.refreshSpeakOrder();
                drawable = activity.getResources().getDrawable(R.drawable.icon_chat_room_tools_speak_order_selector);
            }
        }

        joinChatText.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    /**
     * Queue membership picks which of two format strings receives the count. From index 4 to the
     * end, the text is recolored and shrunk to half size. The span start of 4 needs the formatted
     * text to be at least four characters long.
     */
    private void updateSpeakOrderText(int number) {
        if (joinChatText == null) {
            return;
        }
        if (!RoomRecord.isInSpeakOrder(MasterManager.getMasterId())) {
            String num = String.format(activity.getString(R.string.chat_room_order_chat_number),
                    number);
            SpannableString string = new SpannableString(num);
            string.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.match_game_match_tips)),
                    4, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.setSpan(new RelativeSizeSpan(0.5f), 4, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            joinChatText.setText(string);
        } else {
            String num = String.format(activity.getString(R.string.chat_room_speak_order_show_number),
                    number);
            SpannableString string = new SpannableString(num);
            string.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.match_game_match_tips)),
                    4, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.setSpan(new RelativeSizeSpan(0.5f), 4, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            joinChatText.setText(string);
        }

    }

    /**
     * Same styling as updateSpeakOrderText, applied to the manage string and manageText for room
     * owners.
     */
    private void updateManageText(int number) {
        if (manageText == null) {
            return;
        }

        String num = String.format(activity.getString(R.string.chat_room_speak_order_manage_number),
                number);
        SpannableString string = new SpannableString(num);
        string.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.match_game_match_tips)), 4,
                string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(new RelativeSizeSpan(0.5f), 4, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        manageText.setText(string);
    }

}
