/*
 * Displays rooms in a two-column list, where each adapter row holds two rooms and getView binds
 * items 2p and 2p+1 through bindRoom into the left and right halves. bindRoom shows a random room
 * as a single avatar, and fetches details for unloaded rooms of type 4 or 6 before drawing them.
 * Fetched details are copied into the list's own RoomInfo, and the holder is rebound only if it
 * still shows that room. Loaded rooms are drawn by the bind* helpers, one per sub-view. enterRoom
 * checks that data is loaded, throttles taps, computes a local room type off the UI thread and
 * hands a RoomEnterRequest to RoomEntry.
 */
package chatroom.roomlist.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.net.ChatRoomWebApi;
import api.net.ApiResult;
import api.net.CompletionListener;

import chatroom.core.image.AvatarImageLoader;
import chatroom.core.manager.RoomEntry;
import chatroom.core.manager.RoomHelper;
import chatroom.core.manager.ChatRoomSettings;
import chatroom.core.model.RoomTopicLabel;
import chatroom.core.model.RoomEnterRequest;
import chatroom.core.model.RoomInfo;
import chatroom.roomlist.RoomListBaseUI;
import chatroom.roomlist.manager.RoomListCenter;

import cn.velmeria.common.torvedor.config.configfield.ServerConfig;
import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.function.Interval;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import com.torvedor.music.R;

import common.config.GradeLevelTable;
import common.ui.BaseActivity;
import common.ui.BaseListAdapter;

import gift.image.GiftImages;

import java.util.ArrayList;
import java.util.List;

public class RoomGridAdapter extends BaseListAdapter {

    /**
     * Built with 1000. enterRoom drops a tap whenever check() returns false, so rapid repeat taps
     * do not start several room entries.
     */
    private Interval clickInterval = new Interval(1000);
    /**
     * Shared by bindAvatar and the random-room view: corners rounded by 4dp, with
     * default_avatar_failed shown both while loading and on failure.
     */
    private ImageOptions avatarOptions;
    /**
     * Read once from ConfigTableManager. bindRookieBadge hides the badge when this is null.
     */
    private GradeLevelTable roomLevelConfig;
    /**
     * Only consulted in enterRoom, for rooms that are neither random nor of type 4 or 6, where
     * RoomListBaseUI maps it to a local room type.
     */
    private int listType;
    /**
     * Only the value 1 makes bindPeopleCount ask ChatRoomSettings for a room status. Any other
     * mode always shows the head count.
     */
    private int displayMode;

    /**
     * Starts with an empty list. Rooms reach mItems through the base adapter, and every row reads
     * them from there.
     */
    public RoomGridAdapter(Context context, int displayMode) {
        super(context, new ArrayList<RoomInfo>());
        this.displayMode = displayMode;
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.RoundedRadius(ViewHelper.dp2px(getContext(), 4));
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();

        roomLevelConfig = ConfigTableManager.getConfigTable(GradeLevelTable.class);
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    @Override
    public int getCount() {
        // Rows hold two rooms, so the count rounds up. For example, 5 rooms give (5+1)/2 = 3 rows,
        // and the last row has only a left room. A null or empty list gives 0.
        return mItems == null ? 0 : (mItems.size() + 1) / 2;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // On first inflation each half gets its own holder, stored under the R.id.left and
        // R.id.right tag keys, so a recycled row reuses both without new lookups.
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_online_room_grid, parent, false);
            RoomViewHolder left = new RoomViewHolder(convertView.findViewById(R.id.ll_left));
            RoomViewHolder right = new RoomViewHolder(convertView.findViewById(R.id.ll_right));
            convertView.setTag(R.id.left, left);
            convertView.setTag(R.id.right, right);
        }

        RoomViewHolder leftViewHolder = (RoomViewHolder) convertView.getTag(R.id.left);
        RoomViewHolder rightViewHolder = (RoomViewHolder) convertView.getTag(R.id.right);


        List<RoomInfo> items = mItems;
        // position << 1 is position * 2. Row 2, for example, shows items 4 and 5.
        bindRoom(leftViewHolder, items.get(position << 1));
        // The listener is replaced on every bind because it captures this row's position. The size
        // is checked again at tap time because the list may have shrunk since binding.
        convertView.findViewById(R.id.ll_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItems.size() > position << 1) {
                    enterRoom((BaseActivity) parent.getContext(), (RoomInfo) mItems.get(position << 1));
                }
            }
        });
        // With an odd item count the last row has no right room. The right half is then made
        // INVISIBLE rather than GONE, so it still takes its space in the row.
        if (((position << 1) + 1) < mItems.size()) {
            bindRoom(rightViewHolder, items.get((position << 1) + 1));
            convertView.findViewById(R.id.ll_right).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((position << 1) + 1) < mItems.size()) {
                        enterRoom((BaseActivity) parent.getContext(), (RoomInfo) mItems.get((position << 1) + 1));
                    }
                }
            });
            convertView.findViewById(R.id.ll_right).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.ll_right).setVisibility(View.INVISIBLE);
        }
        return convertView;
    }


    /**
     * Here each view shows one room, and its holder is stored with the plain tag. roomId is
     * recorded again on every bind.
     */
    public View getItemView(final RoomInfo room, final int position, View convertView, ViewGroup parent) {
        // The holder wraps the whole inflated view here rather than one half.
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_online_room_grid, parent, false);
            RoomViewHolder vh = new RoomViewHolder(convertView);
            vh.roomId = room.getRoomId();
            convertView.setTag(vh);
        }
        bindRoom((RoomViewHolder) convertView.getTag(), room);
        return convertView;
    }

    private void bindRoom(final RoomViewHolder holder, final RoomInfo room) {
        // Recorded so the asynchronous detail callback can tell whether this holder was reused for
        // another room before the response arrived.
        holder.roomId = room.getRoomId();
        // 处理随机房间的显示
        if (room.isRandomRoom()) {
            AvatarImageLoader.setCurrentRoom(room);
            holder.randomRoomView.setVisibility(View.VISIBLE);
            holder.contentLayout.setVisibility(View.GONE);
            AvatarImageLoader.displayAvatarSmall((int) room.getRoomId(), holder.randomRoomView, avatarOptions);
        } else {
            holder.randomRoomView.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.VISIBLE);
            // Rooms of type 6 or 4 without loaded data are fetched rather than drawn. The request
            // code maps 6 to 2 and 4 to 1, so a type 4 room calls getRoomPropertyInfo(id, 1, …).
            // Until the response arrives, the content views are not rebound for this room.
            if (room != null && !room.isDataLoaded() && (room.getRoomType() == 6 || room.getRoomType() == 4)) {
                int roomType = 0;
                if (room.getRoomType() == 6) {
                    roomType = 2;
                } else if (room.getRoomType() == 4) {
                    roomType = 1;
                }
                // 获取房间详细数据
                ChatRoomWebApi.getRoomPropertyInfo((int) room.getRoomId(), roomType, new CompletionListener<RoomInfo>() {
                    @Override
                    public void onCompleted(ApiResult<RoomInfo> result) {
                        final RoomInfo newRoom = result.getData();
                        if (result.isSuccess() && newRoom != null && newRoom.isDataLoaded()) {
                            // The list's own RoomInfo is updated in place on the UI thread. Later
                            // binds and enterRoom then see the loaded data without a second request.
                            if (newRoom.getAccessType() != 0) {
                                newRoom.setAccessType(0);
                            }
                            // Views may only be touched on the Android UI thread, so the copy and
                            // the rebind are posted there.
                            Dispatcher.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    room.copyFrom(newRoom);
                                    // While the request ran, the holder may have been rebound to a
                                    // different room by scrolling. Comparing ids keeps this
                                    // response from drawing over that other room.
                                    if (holder.roomId == room.getRoomId()) {
                                        bindRoom(holder, room);
                                    }
                                }
                            });

                        } else {
                            // When the request fails, returns no data, or returns data not marked
                            // loaded, the room is removed from RoomListCenter by id and message
                            // 40120017 is sent with -1 and true.
                            RoomListCenter.removeRoom(room.getRoomId());
                            MessageProxy.sendMessage(40120017, -1, true);
                        }
                    }
                });
            } else {
                // Holders are reused across rooms, so these helpers set both the shown and the
                // hidden state of their views instead of relying on defaults.
                bindAvatar(holder, room);
                bindTopicLabel(holder, room);
                bindName(holder, room);
                bindDescription(holder, room);
                bindPeopleCount(holder, room);
                bindRookieBadge(holder, room);
                bindTypeTag(holder, room);
                bindIconLayout(holder, room);
                bindMusicName(holder, room);
                bindAccessIcon(holder, room.getAccessType());
                bindLocation(holder, room);
            }
        }
    }


    public void enterRoom(final BaseActivity activity, final RoomInfo room) {
        // Random rooms may be entered without loaded data; other rooms get a toast until their
        // details arrive. The load check runs before clickInterval.check(), so a refused tap does
        // not reach the throttle.
        if (room == null || (!room.isDataLoaded() && !room.isRandomRoom())) {
            // 数据还没有加载
            activity.showToast(R.string.chat_room_load_data);
            return;
        }
        if (!clickInterval.check()) {
            return;
        }
        // The dialog is shown on the calling thread. The entry itself runs on the common thread,
        // and the dialog is dismissed there after RoomEntry.enterRoom returns.
        activity.showWaitingDialog(R.string.common_please_wait, 0);
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {

                // Random rooms map to 23, type 4 to 24, type 6 to 25, and all other rooms to the
                // listType mapping. When RoomListCenter reports list type 2, 100 is added, so a
                // type 4 room then becomes 124.
                int localRoomType = 0;
                if (room.isRandomRoom()) {
                    localRoomType = 23;
                } else if (room.getRoomType() == 4) {
                    localRoomType = 24;
                } else if (room.getRoomType() == 6) {
                    localRoomType = 25;
                } else {
                    localRoomType = RoomListBaseUI.getLocalRoomType(listType);
                }
                // 房间列表类型为2时，localRoomType值加上100
                localRoomType = RoomListCenter.getRoomListType() == 2 ? 100 + localRoomType : localRoomType;
                RoomEnterRequest roomEnterRequest = new RoomEnterRequest(room, localRoomType);
                RoomEntry.enterRoom(activity, roomEnterRequest);
                activity.dismissWaitingDialog();
            }
        });
    }

    @Override
    public View getView(Object object, int position, View convertView, ViewGroup parent) {
        // This is the base adapter's per-object path. It draws a single room through getItemView
        // rather than the two-per-row layout.
        RoomInfo room = (RoomInfo) object;
        return getItemView(room, position, convertView, parent);
    }

    /**
     * 绑定头像
     */
    private void bindAvatar(RoomViewHolder holder, RoomInfo room) {
        // The long room id is passed as an int to the avatar loader.
        AvatarImageLoader.displayAvatarSmall((int) room.getRoomId(), holder.avatarView, avatarOptions);
    }

    /**
     * 绑定房间标签
     *
     * @param room 房间信息
     */
    private void bindTopicLabel(RoomViewHolder holder, RoomInfo room) {
        // Label type 1 gets white text, the official icon on the left and the official background.
        // Type 2 gets white text with no icon on the custom background. Any other type takes both
        // its text colour and its stroke from the label colour. Left padding is 2dp for types 1
        // and 2 and 5dp otherwise. A null label hides the view.
        RoomTopicLabel roomTopicLabel = room.getTopicLabel();
        if (roomTopicLabel != null) {
            if (roomTopicLabel.getLabelType() == 1) {
                holder.topicLabelView.setVisibility(View.VISIBLE);
                holder.topicLabelView.setText(roomTopicLabel.getLabelName());
                holder.topicLabelView.setTextColor(Color.WHITE);
                holder.topicLabelView.setPadding(ViewHelper.dp2px(getContext(), 2), ViewHelper.dp2px(getContext(), 2),
                        ViewHelper.dp2px(getContext(), 5), ViewHelper.dp2px(getContext(), 2));
                holder.topicLabelView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_room_list_official_label, 0, 0, 0);
                holder.topicLabelView.setBackgroundResource(R.drawable.room_topic_edit_official_label_bg_selected);
            } else if (roomTopicLabel.getLabelType() == 2) {
                holder.topicLabelView.setVisibility(View.VISIBLE);
                holder.topicLabelView.setText(roomTopicLabel.getLabelName());
                holder.topicLabelView.setTextColor(Color.WHITE);
                holder.topicLabelView.setPadding(ViewHelper.dp2px(getContext(), 2), ViewHelper.dp2px(getContext(), 2),
                        ViewHelper.dp2px(getContext(), 5), ViewHelper.dp2px(getContext(), 2));
                holder.topicLabelView.setCompoundDrawables(null, null, null, null);
                holder.topicLabelView.setBackgroundResource(R.drawable.room_topic_edit_custom_label_bg_selected);
            } else {
                holder.topicLabelView.setVisibility(View.VISIBLE);
                holder.topicLabelView.setText(roomTopicLabel.getLabelName());
                holder.topicLabelView.setTextColor(RoomHelper.parseColor(roomTopicLabel.getLabelColor()));
                holder.topicLabelView.setPadding(ViewHelper.dp2px(getContext(), 5), ViewHelper.dp2px(getContext(), 2),
                        ViewHelper.dp2px(getContext(), 5), ViewHelper.dp2px(getContext(), 2));
                holder.topicLabelView.setCompoundDrawables(null, null, null, null);
                holder.topicLabelView.setBackgroundResource(R.drawable.chat_room_list_topic_custom_label_bg);
                // mutate() gives this view its own drawable state, so changing the stroke does not
                // recolour other views loaded from the same resource. The cast needs that resource
                // to be a GradientDrawable.
                GradientDrawable background = (GradientDrawable) holder.topicLabelView.getBackground().mutate();
                // Each label here draws a 0.5dp stroke in its own colour.
                background.setStroke(ViewHelper.dp2px(getContext(), 0.5f), RoomHelper.parseColor(roomTopicLabel.getLabelColor()));
            }
        } else {
            holder.topicLabelView.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定房间名称
     *
     * @param room 房间信息
     */
    private void bindName(RoomViewHolder holder, RoomInfo room) {
        String roomName = room.getRoomName();
        // An empty or null name falls back to the formatted room id. Otherwise the name is trimmed
        // and emoji are turned into small emoji spans.
        if (TextUtils.isEmpty(roomName)) {
            holder.nameView.setText(getContext().getString(R.string.chat_room_info_room_id_format, String.valueOf(room.getRoomId())));
        } else {
            roomName = roomName.trim();
            SpannableStringBuilder faceString = ParseIOSEmoji.getContainFaceString(getContext(), roomName, ParseIOSEmoji.EmojiType.SMALL);
            holder.nameView.setText(faceString);
        }
    }

    /**
     * 绑定房间描述
     *
     * @param room 房间信息
     */
    private void bindDescription(RoomViewHolder holder, RoomInfo room) {
        RoomTopicLabel roomTopicLabel = room.getTopicLabel();
        // A non-empty topic takes priority over the room description.
        if (roomTopicLabel != null && !TextUtils.isEmpty(roomTopicLabel.getTopic())) {
            SpannableStringBuilder faceString = ParseIOSEmoji.getContainFaceString(getContext(), roomTopicLabel.getTopic().trim(), ParseIOSEmoji.EmojiType.SMALL);
            holder.descriptionView.setText(faceString);
        } else {
            if (TextUtils.isEmpty(room.getDescription())) {
                // The random description is stored on the room itself, so later binds of the same
                // RoomInfo show the same text instead of a new random one.
                room.setDescription(RoomHelper.randomDescription(getContext()));
            }
            holder.descriptionView.setText(room.getDescription());
        }
    }

    /**
     * 绑定人数显示
     *
     * @param room 房间信息
     */
    private void bindPeopleCount(RoomViewHolder holder, RoomInfo room) {
        // By default the shown number is enter count plus register count; for example, 12 entered
        // and 3 registered show "15". Only when displayMode is 1 and resolveRoomStatus() returns 1
        // is popularity shown instead, with the grid_good_icon and the count label hidden.
        int registerClientCount = room.getRegisterClientCount();
        int enterClientCount = room.getEnterClientCount();
        int roomResourceStatus = 0;
        if (displayMode == 1) {
            roomResourceStatus = ChatRoomSettings.resolveRoomStatus();
        }
        if (roomResourceStatus == 1) {
            holder.peopleCountView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.grid_good_icon)
                    , null, null, null);
            holder.peopleCountView.setText(String.valueOf(room.getPopularity()));
            holder.peopleCountTextView.setVisibility(View.GONE);
        } else {
            holder.peopleCountView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            holder.peopleCountView.setText(String.valueOf(enterClientCount + registerClientCount));
            holder.peopleCountTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 绑定新手标识
     *
     * @param room 房间信息
     */
    private void bindRookieBadge(RoomViewHolder holder, RoomInfo room) {
        // The badge needs an owner grade other than -1, a loaded grade table and room type 0. It
        // is visible when gradeOf(ownerGrade) is below the server's ROOKIE_LEVEL, which defaults
        // to 5. For example, an owner at level 3 shows it.
        if (room.getOwnerGrade() != -1 && roomLevelConfig != null) {
            if (room.getRoomType() == 0) {
                int rookieLevel = ServerConfig.getInteger(ServerConfig.ROOKIE_LEVEL, 5);
                int mOwnLevel = roomLevelConfig.gradeOf(room.getOwnerGrade());
                holder.rookieView.setVisibility(mOwnLevel < rookieLevel ? View.VISIBLE : View.GONE);
            } else {
                holder.rookieView.setVisibility(View.GONE);
            }
        } else {
            holder.rookieView.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定房间类型
     *
     * @param room 房间信息
     */
    private void bindTypeTag(RoomViewHolder holder, RoomInfo room) {
        // Room types 1 through 6 each get their own tag string. Any other type hides the tag.
        if (room.getRoomType() == 1) {
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setText(R.string.chat_room_tag_official);
        } else if (room.getRoomType() == 2) {
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setText(R.string.chat_room_tag_recommend);
        } else if (room.getRoomType() == 3) {
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setText(R.string.chat_room_tag_activity);
        } else if (room.getRoomType() == 4) {
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setText(R.string.chat_room_tag_friend);
        } else if (room.getRoomType() == 5) {// 会员房
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setText(R.string.chat_room_tag_member);
        } else if (room.getRoomType() == 6) {
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setText(R.string.chat_room_tag_favorite);
        } else {
            holder.tagView.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定礼物、七彩笔、正在播放视频或者电影
     *
     * @param room 房间信息
     */
    private void bindIconLayout(RoomViewHolder holder, RoomInfo room) {
        LinearLayout iconLayout = holder.iconLayout;
        RecyclingImageView typeIconView = holder.typeIconView;
        TextView flowerCountView = holder.flowerCountView;
        // All three views are reset first because the holder is reused. Only the first matching
        // case then shows an icon, in this order: gift, scrawling, attribute 2, attribute 1,
        // playing video.
        flowerCountView.setVisibility(View.GONE);
        typeIconView.setVisibility(View.GONE);
        iconLayout.setBackground(null);
        if (room.hasGift()) {
            int productId = room.getGiftProductId();
            // A gift with product id 0 returns right after the reset, so no gift icon or count is
            // shown.
            if (productId == 0) {
                return;
            }
            iconLayout.setBackgroundResource(R.drawable.bg_grid_room_list_gift);
            typeIconView.setVisibility(View.VISIBLE);
            flowerCountView.setVisibility(View.VISIBLE);
            iconLayout.setVisibility(View.VISIBLE);
            // The text reads name then count in brackets, for example "Rose(9)".
            flowerCountView.setText(room.getGiftName() + "(" + room.getGiftCount() + ")");
            GiftImages.showProductIcon(productId, typeIconView);
        } else if (room.isScrawling()) {
            iconLayout.setBackground(null);
            typeIconView.setVisibility(View.VISIBLE);
            iconLayout.setVisibility(View.VISIBLE);
            typeIconView.setImageResource(R.drawable.grid_chat_room_scrawl_icon);
        } else if (room.getRoomAttribute() == 2) {
            iconLayout.setBackground(null);
            typeIconView.setVisibility(View.VISIBLE);
            iconLayout.setVisibility(View.VISIBLE);
            typeIconView.setImageResource(R.drawable.grid_icon_accompany_icon);
        } else if (room.getRoomAttribute() == 1) {
            iconLayout.setBackground(null);
            iconLayout.setVisibility(View.VISIBLE);
            typeIconView.setVisibility(View.VISIBLE);
            typeIconView.setImageResource(R.drawable.grid_icon_chat_room_music_tip);
        } else if (room.isPlayingVideo()) {
            iconLayout.setBackground(null);
            iconLayout.setVisibility(View.VISIBLE);
            typeIconView.setVisibility(View.VISIBLE);
            // Video types 1 to 3 pick the plain video, movie and screen-share icons in that order.
            if (room.getVideoType() == 1) {
                typeIconView.setImageResource(R.drawable.icon_chat_room_video);
            } else if (room.getVideoType() == 2) {
                typeIconView.setImageResource(R.drawable.icon_chat_room_video_movie);
            } else if (room.getVideoType() == 3) {
                typeIconView.setImageResource(R.drawable.icon_chat_room_video_share_screen);
            }
        } else {
            iconLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 播放音乐歌名
     *
     * @param room 房间信息
     */
    private void bindMusicName(RoomViewHolder holder, RoomInfo room) {
        // The view is made visible first so that a holder hidden by an earlier room shows again.
        // It is hidden only when the music name is empty.
        holder.musicNameView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(room.getMusicName())) {
            holder.musicNameView.setVisibility(View.GONE);
        } else {
            holder.musicNameView.setText(room.getMusicName());
        }
    }

    /**
     * 房间位置信息
     *
     * @param room 房间信息
     */
    private void bindLocation(RoomViewHolder holder, RoomInfo room) {
        // 显示在线房间的城市
        if (TextUtils.isEmpty(room.getLocation())) {
            holder.locationView.setVisibility(View.GONE);
        } else {
            holder.locationView.setVisibility(View.VISIBLE);
            holder.locationView.setText(room.getLocation());
        }
    }

    /**
     * 房间加密类型
     *
     * @param type 加密类型
     */
    private void bindAccessIcon(RoomViewHolder holder, int type) {
        // This switch sets roomLockIconView; lockIconView is looked up in the holder but not
        // touched here. Types 1 to 4 each show their own icon, while 0 and any unknown value hide
        // it.
        switch (type) {
            case 0: // 公开房
                holder.roomLockIconView.setVisibility(View.GONE);
                break;
            case 1: // 加密房
                holder.roomLockIconView.setVisibility(View.VISIBLE);
                holder.roomLockIconView.setImageResource(R.drawable.icon_chat_room_lock_drakblue);
                break;
            case 2: // 会员房
                holder.roomLockIconView.setVisibility(View.VISIBLE);
                holder.roomLockIconView.setImageResource(R.drawable.icon_chat_room_member_drakblue);
                break;
            case 3: // 好友房
                holder.roomLockIconView.setVisibility(View.VISIBLE);
                holder.roomLockIconView.setImageResource(R.drawable.icon_chat_room_friend_drakblue);
                break;
            case 4: // 受邀房
                holder.roomLockIconView.setVisibility(View.VISIBLE);
                holder.roomLockIconView.setImageResource(R.drawable.icon_chat_room_invite_drakblue);
                break;
            default:
                holder.roomLockIconView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Looks up every sub-view once, from either one row half or a whole item view. roomId records
     * which room the holder last showed, and the detail callback in bindRoom compares against it.
     */
    private static class RoomViewHolder {
        RecyclingImageView avatarView;
        TextView peopleCountView;
        TextView tagView;
        TextView rookieView;
        ImageView lockIconView;
        TextView musicNameView;
        TextView peopleCountTextView;
        LinearLayout iconLayout;
        RecyclingImageView typeIconView;
        TextView flowerCountView;
        TextView nameView;
        TextView topicLabelView;
        TextView descriptionView;
        private long roomId;
        ImageView roomLockIconView;
        TextView locationView;
        LinearLayout contentLayout;
        RecyclingImageView randomRoomView;

        public RoomViewHolder(View view) {
            avatarView = (RecyclingImageView) view.findViewById(R.id.item_hot_room_avatar);
            peopleCountView = (TextView) view.findViewById(R.id.item_hot_room_people_count);
            tagView = (TextView) view.findViewById(R.id.item_hot_room_tag);
            rookieView = (TextView) view.findViewById(R.id.item_hot_room_rookie);
            lockIconView = (ImageView) view.findViewById(R.id.chat_room_list_item_lock_icon);
            musicNameView = (TextView) view.findViewById(R.id.item_grid_music_name);
            peopleCountTextView = (TextView) view.findViewById(R.id.item_hot_room_people_count_text);
            iconLayout = (LinearLayout) view.findViewById(R.id.item_hot_room_icon_layout);
            typeIconView = (RecyclingImageView) view.findViewById(R.id.item_hot_room_type_icon);
            flowerCountView = (TextView) view.findViewById(R.id.item_hot_room_flower_count);
            nameView = (TextView) view.findViewById(R.id.item_hot_room_name);
            topicLabelView = (TextView) view.findViewById(R.id.item_hot_room_topic_label);
            descriptionView = (TextView) view.findViewById(R.id.item_hot_room_description);
            roomLockIconView = (ImageView) view.findViewById(R.id.item_room_list_item_lock_icon);
            locationView = (TextView) view.findViewById(R.id.grid_list_rooms_location);
            contentLayout = (LinearLayout) view.findViewById(R.id.grid_room_content_layout);
            randomRoomView = (RecyclingImageView) view.findViewById(R.id.random_room);
            // Several views start INVISIBLE so that a fresh holder shows nothing extra until a
            // bind sets their real state.
            tagView.setVisibility(View.INVISIBLE);
            rookieView.setVisibility(View.INVISIBLE);
            peopleCountTextView.setVisibility(View.INVISIBLE);
            iconLayout.setVisibility(View.INVISIBLE);
            typeIconView.setVisibility(View.INVISIBLE);
            flowerCountView.setVisibility(View.INVISIBLE);
            locationView.setVisibility(View.INVISIBLE);
            roomLockIconView.setVisibility(View.INVISIBLE);
            randomRoomView.setVisibility(View.INVISIBLE);
        }
    }
}
