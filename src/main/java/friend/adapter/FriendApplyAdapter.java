/*
 * Adapter for a mixed list of friend applications (ParsedApplyInfo) and group applications
 * (GroupSeat), both ApplyInfo. createItemView binds the shared time and action-area reset first,
 * then branches on the item's type. Action views carry their item in the tag and route to onClick,
 * which accepts the application through FriendRequest or GroupRequest and stops audio playing that
 * item's signature. A long press deletes on a background thread, either from GroupApplyTable with
 * a broadcast or through FriendManager.updateFriendType. The adapter also acts as the LogSink of
 * its AudioPlaybackManager, and most sink events redraw the list.
 */
package friend.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import api.cpp.request.FriendRequest;
import api.cpp.request.GroupRequest;

import app.database.FunctionDatabase;
import app.db.tables.GroupApplyTable;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.audio.playback.AudioPlaybackManager;
import common.audio.playback.impl.PlaybackGuardImpl;
import common.audio.callback.LogSink;
import common.avatar.OrnamentAvatarLoader;
import common.ui.BaseListAdapter;
import common.time.TimeFormat;

import friend.FriendHomeUI;
import friend.model.ApplyInfo;
import friend.model.ParsedApplyInfo;
import friend.util.FriendManager;
import friend.util.FriendMediaChecker;

import group.GroupProfileUI;
import group.avatar.GroupAvatarLoader;
import group.chat.GroupInfoManager;
import group.chat.GroupManager;
import group.model.GroupInfo;
import group.model.GroupSeat;

import java.util.List;

/**
 * 好友申请
 * @see FriendHomeUI
 */
public class FriendApplyAdapter extends BaseListAdapter implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, LogSink {

    /**
     * Circular avatars for users.
     */
    private ImageOptions avatarOptions;
    /**
     * Built from the same builder after switching to 2dp corners, so it keeps the failure and
     * loading drawables; used for group avatars.
     */
    private ImageOptions roundedOptions;
    private AudioPlaybackManager audioPlayer;
    /**
     * Written only by setAudioEnabled, which also stops any current playback.
     */
    private boolean audioEnabled;

    public FriendApplyAdapter(Context context, List list) {
        super(context, list);
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.RoundedRadius(ViewHelper.dp2px(getContext(), 2.0F));
        roundedOptions = builder.build();
        audioPlayer = new AudioPlaybackManager(getContext(), this, new PlaybackGuardImpl());
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return createItemView(((ApplyInfo) item), position, convertView, parent);
    }

    @SuppressLint("InflateParams")
    public View createItemView(ApplyInfo applyInfo, int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        FriendApplyHolder holder;
        if (null == convertView) {
            convertView = getLayoutInflater().inflate(R.layout.item_friend_apply, null);
            holder = new FriendApplyHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FriendApplyHolder) convertView.getTag();
        }
        // Must run before the type-specific binds, because bindFriendApply appends the source to
        // the time text set here; in the other order the source would be overwritten.
        bindCommonInfo(applyInfo, holder);
        // Items of any other ApplyInfo type get only the common fields.
        if (applyInfo instanceof ParsedApplyInfo) {
            bindFriendApply((ParsedApplyInfo) applyInfo, holder);
        } else if (applyInfo instanceof GroupSeat) {
            bindGroupApply((GroupSeat) applyInfo, holder);
        }
        return convertView;
    }

    /**
     * applyTime is in seconds and is multiplied by 1000 to get milliseconds, so 60 becomes 60000.
     */
    private void bindCommonInfo(ApplyInfo applyInfo, FriendApplyHolder holder) {
        //时间
        holder.timeView.setText(TimeFormat.getFull().format(applyInfo.getApplyTime() * 1000L));
        //操作区域，仅待处理的好友申请会重新设置
        holder.actionLayout.setTag(null);
        // A recycled row may keep the previous item's tag and listener. Only a friend application
        // with status 2 sets them again.
        holder.actionLayout.setOnClickListener(null);
        // setOnClickListener(null) leaves it clickable; a tap there must still reach the row.
        holder.actionLayout.setClickable(false);
    }

    private void bindFriendApply(ParsedApplyInfo applyInfo, FriendApplyHolder holder) {
        //头像
        OrnamentAvatarLoader.loadAvatarWithOptions(applyInfo.getUserId(), holder.avatarView, avatarOptions);
        //昵称
        SpannableStringBuilder spannableString = ParseIOSEmoji.getContainFaceString(getContext(),
                FriendManager.getNameOrDefault(applyInfo.getUserId(), applyInfo.getRemark()), ParseIOSEmoji.EmojiType.SMALL);
        ViewHelper.setEllipsize(holder.nicknameView, spannableString, 180.0F);
        //群聊标签
        holder.groupTag.setVisibility(View.GONE);
        //按钮
        switch (applyInfo.getStatus()) {
            case 1://待验证
                holder.actionButton.setVisibility(View.GONE);
                holder.actionText.setVisibility(View.VISIBLE);
                holder.actionText.setText(R.string.friend_apply_wait_verify);
                holder.actionText.setTextColor(0xFFFF6C00);
                break;
            case 2:
                holder.actionText.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setTag(applyInfo);
                // The layout is tagged too, so onClick finds the item whichever of the two views
                // is tapped.
                holder.actionLayout.setTag(applyInfo);
                holder.actionButton.setOnClickListener(this);
                holder.actionLayout.setOnClickListener(this);
                break;
            case 3://已添加
                holder.actionButton.setVisibility(View.GONE);
                holder.actionText.setVisibility(View.VISIBLE);
                holder.actionText.setText(R.string.friend_apply_already_add);
                holder.actionText.setTextColor(0xFF9D9D9D);
                break;
            case 4://已添加
                holder.actionButton.setVisibility(View.GONE);
                holder.actionText.setVisibility(View.VISIBLE);
                holder.actionText.setText(R.string.friend_apply_already_add);
                holder.actionText.setTextColor(0xFF9D9D9D);
                break;
        }
        //申请信息
        holder.detailView.setText(applyInfo.getApplyMsg());
        //来源
        holder.timeView.append("    " + FriendManager.getApplySource(applyInfo.getMode()));
    }

    /**
     * Statuses 2 and 3 show the group: getIndex is the group id and the avatar comes from
     * GroupAvatarLoader. Other statuses show the user given by getVolume. targetId records which
     * id the row currently shows.
     */
    private void bindGroupApply(GroupSeat seatInfo, FriendApplyHolder holder) {
        if (seatInfo.getStatus() == 2 || seatInfo.getStatus() == 3) {
            holder.targetId = seatInfo.getIndex();
            //头像
            GroupAvatarLoader.loadAvatar(seatInfo.getIndex(), holder.avatarView, roundedOptions);
            //昵称
            GroupInfo groupInfo = GroupInfoManager.getOrCreateGroupInfo(seatInfo.getIndex());
            // A dirty group is fetched again in the background. The callback redraws only if the
            // result's id still equals holder.targetId, so a row recycled to another item is left
            // alone.
            if (groupInfo.isDirty()) {
                GroupInfoManager.getGroupInfo(
                        seatInfo.getIndex(),
                        new Callback() {
                            @Override
                            public void onCallback(int requestId, int errorCode, Object result) {
                                onGroupInfoLoaded(requestId, errorCode, (GroupInfo) result);
                            }

                            public void onGroupInfoLoaded(int requestId, int errorCode, GroupInfo groupInfo) {
                                if (groupInfo != null && groupInfo.getId() == holder.targetId) {
                                    Dispatcher.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            bindGroupInfo(holder, groupInfo);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onTimeout(int requestId) {

                            }
                        }, true
                );
            }
            // The cached, possibly dirty, info is drawn at once; the fetch above may replace it
            // later.
            bindGroupInfo(holder, groupInfo);
        } else {
            holder.targetId = seatInfo.getVolume();
            //头像
            OrnamentAvatarLoader.loadAvatarWithOptions(seatInfo.getVolume(), holder.avatarView, avatarOptions);
            //昵称
            SpannableStringBuilder spannableString = ParseIOSEmoji.getContainFaceString(getContext(),
                    FriendManager.getNameOrDefault(seatInfo.getVolume(), seatInfo.getName()), ParseIOSEmoji.EmojiType.SMALL);
            ViewHelper.setEllipsize(holder.nicknameView, spannableString, 180.0F);
        }
        //按钮
        switch (seatInfo.getStatus()) {
            case 1:
                holder.actionButton.setVisibility(View.GONE);
                holder.actionText.setVisibility(View.VISIBLE);
                holder.actionText.setText(R.string.friend_apply_already_add);
                holder.actionText.setTextColor(0xFF9D9D9D);
                holder.detailView.setText(R.string.chat_room_apply_tip);
                break;
            case 2:
                holder.actionButton.setVisibility(View.GONE);
                holder.actionText.setVisibility(View.VISIBLE);
                if (GroupManager.containsGroup(seatInfo.getIndex())) {
                    //当前已经加入群
                    holder.actionText.setText(R.string.friend_apply_already_add);
                    holder.actionText.setTextColor(0xFF9D9D9D);
                    holder.detailView.setText(R.string.group_my_apply);
                } else {
                    holder.actionText.setText(R.string.friend_apply_wait_verify);
                    holder.actionText.setTextColor(0xFFFF6C00);
                    holder.detailView.setText(R.string.group_my_apply);
                }
                break;
            case 3:
                holder.actionButton.setVisibility(View.GONE);
                holder.actionText.setVisibility(View.VISIBLE);
                holder.actionText.setText(R.string.friend_apply_already_add);
                holder.actionText.setTextColor(0xFF9D9D9D);
                holder.detailView.setText(R.string.group_my_apply);
                break;
            default:
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionText.setVisibility(View.GONE);
                // Only the button gets the tag and listener here. The action layout stays cleared
                // by bindCommonInfo, so tapping the layout goes to the row click.
                holder.actionButton.setTag(seatInfo);
                holder.actionButton.setOnClickListener(this);
                holder.detailView.setText(R.string.chat_room_apply_tip);
                break;
        }
        //群聊标签
        holder.groupTag.setVisibility(View.VISIBLE);
    }

    /**
     * Trims the group name only when it is non-null.
     */
    private void bindGroupInfo(FriendApplyHolder holder, GroupInfo groupInfo) {
        String nickname = groupInfo.getName();
        if (nickname != null) {
            nickname = nickname.trim();
        }
        SpannableStringBuilder spannableString = ParseIOSEmoji.getContainFaceString(getContext(),
                nickname, ParseIOSEmoji.EmojiType.SMALL);
        holder.nicknameView.setVisibility(View.VISIBLE);
        holder.nicknameView.setText(spannableString);
    }

    @Override
    public void onClick(View v) {
        // When offline, nothing is sent and playback is not touched.
        if (!NetworkHelper.isAvailable(getContext())) {
            AppUtils.showToast(R.string.common_network_unavailable);
            return;
        }
        ApplyInfo atom = ((ApplyInfo) v.getTag());
        if (atom instanceof ParsedApplyInfo) {
            ParsedApplyInfo applyInfo = (ParsedApplyInfo) v.getTag();
            FriendMediaChecker.isLocalMediaReady(applyInfo);
            FriendRequest.dealFriendApply(applyInfo.getUserId(), applyInfo.getRemark(), true, applyInfo.getMode());
        } else if (atom instanceof GroupSeat) {
            GroupSeat seatInfo = (GroupSeat) v.getTag();
            // Accepts by the applicant's volume id, not the group index.
            GroupRequest.dealGroupApply(seatInfo.getVolume(), 1, "");
        }
        // Stops playback if the current file is this item's signature, so an accepted
        // application's audio does not keep playing.
        if (audioPlayer.isCurrentFile(atom.getSignature())) {
            audioPlayer.stop();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A friend application opens that user's home. A group seat opens the group profile when
        // its index is non-zero, else the user's home when its volume is non-zero. If both are
        // zero, nothing opens.
        if (getItem(position) instanceof ParsedApplyInfo) {
            //打开好友详情界面
            FriendHomeUI.start(getContext(), (((ApplyInfo) getItem(position)).getUserId()), 9, 2);
        } else if (getItem(position) instanceof GroupSeat) {
            GroupSeat groupSeat = (GroupSeat) getItem(position);
            if (groupSeat.getIndex() != 0) {
                //打开群详情界面
                GroupProfileUI.start(getContext(), groupSeat.getIndex());
            } else if (groupSeat.getVolume() != 0) {
                //打开用户界面
                FriendHomeUI.start(getContext(), groupSeat.getVolume(), 0, 2);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final ApplyInfo info = ((ApplyInfo) getItem(position));
        String[] items = {getString(R.string.common_delete)};
        AlertDialogEx.Builder adb = new AlertDialogEx.Builder(getContext());
        adb.setTitle(R.string.common_please_select);
        adb.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // The work runs on the common thread, away from the UI thread. The row is
                        // not removed from this adapter here, so the list changes only when the
                        // data is reloaded.
                        Dispatcher.runOnCommonThread(new Runnable() {
                            @Override
                            public void run() {
                                if (info instanceof GroupSeat) {
                                    // Deletes by the volume and index pair, then sends message
                                    // 40130010 with 0.
                                    DatabaseManager.getDataTable(FunctionDatabase.class, GroupApplyTable.class).deleteApply(((GroupSeat) info).getVolume(), ((GroupSeat) info).getIndex());
                                    MessageProxy.sendMessage(40130010, 0);
                                } else if (info instanceof ParsedApplyInfo) {
                                    FriendMediaChecker.isLocalMediaReady(((ParsedApplyInfo) info));
                                    if (audioPlayer.isCurrentFile(info.getSignature())) {
                                        audioPlayer.stop();
                                    }
                                    // Friend applications are not deleted from a table here; their
                                    // status is passed to FriendManager.updateFriendType after any
                                    // matching audio is stopped.
                                    FriendManager.updateFriendType(info.getUserId(), info.getStatus());
                                }
                            }
                        });
                        break;
                }
            }
        });
        Dialog dialog = adb.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return true;
    }

    /**
     * Playback events redraw every row, so rows can reflect the playback state; report is ignored.
     */
    @Override
    public void log(String tag, Object data) {
        notifyDataSetChanged();
    }

    @Override
    public void report(String tag, int code, int message, Object data) {
    }

    @Override
    public void warn(String tag, Object data) {
        notifyDataSetChanged();
    }

    @Override
    public void error(String tag, Object data) {
        notifyDataSetChanged();
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
        audioPlayer.stop();
    }

    /**
     * One per recycled row view, stored in its tag; targetId lets async group results check that
     * the row still shows the same item.
     */
    private static class FriendApplyHolder {
        RecyclingImageView avatarView;//头像
        TextView nicknameView;//昵称
        TextView detailView;//申请留言
        TextView actionText;
        View actionButton;
        View actionLayout;
        TextView timeView;//时间
        View groupTag;
        int targetId;

        public FriendApplyHolder(View convertView) {
            avatarView = (RecyclingImageView) convertView.findViewById(R.id.icon_avatar);
            nicknameView = (TextView) convertView.findViewById(R.id.text_nickname);
            detailView = (TextView) convertView.findViewById(R.id.text_detail);
            actionText = (TextView) convertView.findViewById(R.id.text_action);
            actionButton = convertView.findViewById(R.id.btn_action);
            timeView = (TextView) convertView.findViewById(R.id.friend_apply_time);
            groupTag = convertView.findViewById(R.id.group_tag);
            actionLayout = convertView.findViewById(R.id.btn_action_layout);
        }
    }

}
