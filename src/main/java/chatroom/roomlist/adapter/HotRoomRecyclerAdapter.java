/*
 * Binds each RoomInfo to a row of the hot room list in a RecyclerView through BaseQuickAdapter.
 * convert hands every row to bindRoom, which calls a fixed series of setters. Most of them read
 * fields of the room and write one part of the row: avatar, name, people count, rookie badge, tag
 * label and type icon. Rows are recycled, so the setters that change visibility set it in every
 * branch, and setTypeIcon hides and clears everything before choosing what to show. bindRoom is
 * protected, so subclasses can call or override it.
 */
package chatroom.roomlist.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import chatroom.core.image.AvatarImageLoader;
import chatroom.core.model.RoomInfo;

import cn.velmeria.common.torvedor.config.configfield.ServerConfig;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torvedor.music.R;

import common.config.GradeLevelTable;

import gift.image.GiftImages;

public class HotRoomRecyclerAdapter extends BaseQuickAdapter<RoomInfo, BaseViewHolder> {

    private Context context;

    private ImageOptions imageOptions;
    private GradeLevelTable levelCalculator;

    protected HotRoomRecyclerAdapter() {
        super(0);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, RoomInfo roomInfo) {
        bindRoom(baseViewHolder, roomInfo);
    }

    protected void bindRoom(BaseViewHolder baseViewHolder, RoomInfo roomInfo) {
        loadAvatar(baseViewHolder, roomInfo);
        bindSubtitle(baseViewHolder, roomInfo);
        setRoomName(baseViewHolder, roomInfo);
        bindBadge(baseViewHolder, roomInfo);
        setPeopleCount(baseViewHolder, roomInfo);
        setRookieBadge(baseViewHolder, roomInfo);
        setTagView(baseViewHolder, roomInfo);
        setTypeIcon(baseViewHolder, roomInfo);
    }

    private void loadAvatar(BaseViewHolder baseViewHolder, RoomInfo roomInfo) {
        RecyclingImageView imageView = baseViewHolder.getView(R.id.item_hot_room_avatar);
        AvatarImageLoader.displayAvatar((int) roomInfo.getRoomId(), imageView, imageOptions);
    }

    private void bindSubtitle(BaseViewHolder baseViewHolder, RoomInfo roomInfo) {
    }

    private void bindBadge(BaseViewHolder baseViewHolder, RoomInfo roomInfo) {
    }

    private void setRoomName(BaseViewHolder baseViewHolder, RoomInfo roomInfo) {
        // Uses the row view's context to resolve the string resource and emoji.
        Context context = baseViewHolder.itemView.getContext();
        String roomName = roomInfo.getRoomName();
        // A room with a null or empty name shows its id in the formatted room-id string. Otherwise
        // the name is trimmed and passed through ParseIOSEmoji with the small emoji type.
        if (TextUtils.isEmpty(roomName)) {
            baseViewHolder.setText(R.id.item_hot_room_name, context.getString(
                    R.string.chat_room_info_room_id_format, String.valueOf(roomInfo.getRoomId())));
        } else {
            roomName = roomName.trim();
            baseViewHolder.setText(R.id.item_hot_room_name, ParseIOSEmoji.
                    getContainFaceString(context, roomName, ParseIOSEmoji.EmojiType.SMALL));
        }
    }

    private void setPeopleCount(BaseViewHolder baseViewHolder, RoomInfo roomInfo) {
        // The displayed count is the online count plus the robot count, so 12 online and 3 robots
        // shows "15".
        int onlineCount = roomInfo.getOnlineCount();
        int robotCount = roomInfo.getRobotCount();
        baseViewHolder.setText(R.id.item_hot_room_people_count,
                String.valueOf(onlineCount + robotCount));
    }

    private void setTagView(BaseViewHolder baseViewHolder, RoomInfo roomInfo) {
        TextView tagView = baseViewHolder.getView(R.id.item_hot_room_tag);
        // Tags 1, 2, 3 and 5 each show their own label. Any other value, including 0 and 4, hides
        // the view so that a recycled row drops an earlier label.
        if (roomInfo.getRoomTag() == 1) {
            tagView.setVisibility(View.VISIBLE);
            tagView.setText(R.string.chat_room_tag_official);
        } else if (roomInfo.getRoomTag() == 2) {
            tagView.setVisibility(View.VISIBLE);
            tagView.setText(R.string.chat_room_tag_recommend);
        } else if (roomInfo.getRoomTag() == 3) {
            tagView.setVisibility(View.VISIBLE);
            tagView.setText(R.string.chat_room_tag_activity);
        } else if (roomInfo.getRoomTag() == 5) {
            tagView.setVisibility(View.VISIBLE);
            tagView.setText(R.string.chat_room_tag_member);
        } else {
            tagView.setVisibility(View.GONE);
        }
    }

    private void setRookieBadge(BaseViewHolder baseViewHolder, RoomInfo roomInfo) {
        TextView rookieView = baseViewHolder.getView(R.id.item_hot_room_rookie);
        // The badge shows only when all of these hold: the grade value is not -1, a level table is
        // set, the room has tag 0, and the level computed from the grade is below the server's
        // ROOKIE_LEVEL, which defaults to 5 when unset. Example: a grade that maps to level 3 with
        // no server value gives 3 < 5, so the badge is visible. Any tagged room hides it.
        if (roomInfo.getGradeValue() != -1 && levelCalculator != null) {
            if (roomInfo.getRoomTag() == 0) {
                rookieView.setVisibility(levelCalculator.gradeOf(
                        roomInfo.getGradeValue()) < ServerConfig.getInteger(ServerConfig.ROOKIE_LEVEL,
                        5) ? View.VISIBLE : View.GONE);
            } else {
                rookieView.setVisibility(View.GONE);
            }
        } else {
            rookieView.setVisibility(View.GONE);
        }
    }

    private void setTypeIcon(BaseViewHolder baseViewHolder, RoomInfo roomInfo) {
        LinearLayout iconLayout = baseViewHolder.getView(R.id.item_hot_room_icon_layout);
        RecyclingImageView typeIcon = baseViewHolder.getView(R.id.item_hot_room_type_icon);
        TextView flowerCount = baseViewHolder.getView(R.id.item_hot_room_flower_count);
        // Reset first because the row may be recycled from a room that showed a gift icon, flower
        // count or background.
        flowerCount.setVisibility(View.GONE);
        typeIcon.setVisibility(View.GONE);
        iconLayout.setBackground(null);
        // The checks run in priority order: gift, then scrawl, sing type 2, sing type 1, and
        // video. A gift room with product id 0 shows no icon and no background.
        if (roomInfo.isGiftEnabled()) {
            int productId = roomInfo.getGiftProductId();
            if (productId != 0) {
                iconLayout.setBackgroundResource(R.drawable.bg_room_list_gift);
                typeIcon.setVisibility(View.VISIBLE);
                flowerCount.setVisibility(View.VISIBLE);
                flowerCount.setText(String.valueOf(roomInfo.getFlowerCount()));
                GiftImages.showProductIcon(productId, typeIcon);
            }
        } else if (roomInfo.isScrawlRoom()) {
            // Each non-gift branch shows only the icon, with no background and no flower count.
            iconLayout.setBackground(null);
            typeIcon.setVisibility(View.VISIBLE);
            typeIcon.setImageResource(R.drawable.chat_room_scrawl_icon);
        } else if (roomInfo.getSingType() == 2) {
            iconLayout.setBackground(null);
            typeIcon.setVisibility(View.VISIBLE);
            typeIcon.setImageResource(R.drawable.icon_accompany_icon);
        } else if (roomInfo.getSingType() == 1) {
            iconLayout.setBackground(null);
            typeIcon.setVisibility(View.VISIBLE);
            typeIcon.setImageResource(R.drawable.icon_chat_room_music_tip);
        } else if (roomInfo.isVideoRoom()) {
            iconLayout.setBackground(null);
            typeIcon.setVisibility(View.VISIBLE);
            // Video types 1, 2 and 3 pick the video, movie and screen-share drawables.
            if (roomInfo.getVideoType() == 1) {
                typeIcon.setImageResource(R.drawable.icon_chat_room_video);
            } else if (roomInfo.getVideoType() == 2) {
                typeIcon.setImageResource(R.drawable.icon_chat_room_video_movie);
            } else if (roomInfo.getVideoType() == 3) {
                typeIcon.setImageResource(R.drawable.icon_chat_room_video_share_screen);
            }
        }
    }


}
