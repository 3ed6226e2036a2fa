/*
 * Binds chat-room entries into cells showing the room image, owner avatar and name, playing song,
 * lock, friend badge, listener count and area. Data rows use a two-column grid, and the empty
 * state swaps in a linear layout so its single placeholder spans the width. Owner details load
 * asynchronously into the holder, which is an RxJava Observer and drops results for an owner it no
 * longer shows. Rooms of limit type 4 or 6 without loaded properties fetch them first, then rebind
 * on the UI thread only if the holder still carries that room id.
 */
package home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import api.net.ApiResult;
import api.net.ChatRoomWebApi;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import chatroom.core.RoomOfflineInfoUI;
import chatroom.core.image.AvatarImageLoader;
import chatroom.core.model.RoomInfo;
import chatroom.roomlist.manager.RoomListCenter;

import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.Combo2;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.ui.ProfileUiHelper;

import java.util.List;

public class MusicListAdapter extends BaseListAdapter {

    private RecyclerView recyclerView;
    private int listType;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private ImageOptions roomOptions;
    private ImageOptions avatarOptions;
    private OnRoomClickListener listener;

    /**
     * Both layout managers are built once here and swapped by showEmptyState and refreshView. Room
     * images get rounded 4dp corners and avatars a white rounded border of width 4, each with a
     * fallback drawable for loading and failure.
     */
    public MusicListAdapter(Context context, List<RoomInfo> items, RecyclerView recyclerView, int type) {
        super(context, items);
        this.recyclerView = recyclerView;
        linearLayoutManager = new LinearLayoutManager(context);
        gridLayoutManager = new GridLayoutManager(context, 2);
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.isResetView(true);
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.RoundedRadius(ViewHelper.dp2px(context, 4));
        builder.showImageOnLoading(R.drawable.ic_room_default_bg);
        builder.showImageOnFail(R.drawable.ic_room_default_bg);
        roomOptions = builder.build();
        listType = type;
        ImageOptions.Builder avatarBuilder = new ImageOptions.Builder();
        avatarBuilder.isRounded(true);
        avatarBuilder.RoundedBorderWidth(4);
        avatarBuilder.RoundedBorderColor(Color.WHITE);
        avatarBuilder.showImageOnLoading(R.drawable.default_avatar_failed);
        avatarBuilder.showImageOnFail(R.drawable.default_avatar_failed);
        avatarOptions = avatarBuilder.build();
    }

    /**
     * Holder that receives owner profile results; ownerId records whose profile this row currently
     * expects.
     */
    protected static class MusicViewHolder extends BaseListViewHolder implements Observer<Combo2<UserCard, UserHonor>> {
        private long ownerId;

        public MusicViewHolder(View view) {
            super(view);
        }

        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(Combo2<UserCard, UserHonor> userCardUserHonorCombo2) {
            bindUser(userCardUserHonorCombo2);
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }

        public void bindUser(Combo2<UserCard, UserHonor> combo2) {
            UserCard userCard = combo2.getV1();
            // A recycled holder can receive a late result for a previous room's owner; comparing
            // against ownerId drops it so the name is not overwritten.
            if (userCard.getUserId() != ownerId) {
                return;
            }
            TextView userName = findTextView(R.id.item_music_user_name);
            ProfileUiHelper.setDisplayName(userName, userCard.getUserId(), userCard, userName.getContext());
            // Gender 1 adds the male icon and 2 the female icon. Any other value clears the end
            // drawable, so a recycled row does not keep the previous owner's icon.
            if (userCard.getGenderType() == 1) {
                userName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.friend_gender_male, 0);
            } else if (userCard.getGenderType() == 2) {
                userName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.friend_gender_female, 0);
            } else {
                userName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }



    /**
     * Both creation paths are overridden so every holder is a MusicViewHolder. bindItem and
     * bindRoom cast to that type, and the plain BaseListViewHolder from the base method would fail
     * the cast.
     */
    @Override
    public BaseListViewHolder newViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public MusicViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if(viewType == typeHeader) {
            return new MusicViewHolder(inflateLayout(parent, headerLayoutId));
        } else if (viewType == typeEmpty) {
            return new MusicViewHolder(inflateLayout(parent, emptyLayoutId));
        } else if(viewType == typeFooter) {
            return new MusicViewHolder(inflateLayout(parent, footerLayoutId));
        } else {
            return new MusicViewHolder(inflateItemLayout(parent, viewType));
        }
    }

    @Override
    protected void bindItem(BaseListViewHolder holder, int position) {
        final RoomInfo roomInfo = (RoomInfo) items.get(position);
        // itemId is set before binding because updateRoomIfSame compares it with the fetched room
        // id to tell whether this holder still shows the room.
        holder.itemId = roomInfo.getRoomId();
        bindRoom((MusicViewHolder) holder, roomInfo);
        // The tap target is the image view, not itemView; the base class separately sets a
        // listener on itemView for itemClickListener.
        holder.findView(R.id.item_music_bg).setOnClickListener(v -> onItemClick(roomInfo, v));
    }

    private void onItemClick(RoomInfo roomInfo, View v) {
        if (listener != null) {
            listener.onRoomClick(roomInfo);
        }
    }

    private void bindRoomImages(MusicViewHolder holder, RoomInfo roomInfo) {
        OrnamentAvatarLoader.loadAvatarWithOptions(roomInfo.getOwnerId(), holder.<RecyclingImageView>findView(R.id.item_music_avatar), avatarOptions);
        // Special rooms and room id 2147000001 are passed to AvatarImageLoader.setCurrentRoom
        // before their image loads. Their avatar tap is cleared, so a recycled holder does not
        // open the previous room's info.
        if (!roomInfo.isSpecialRoom() && roomInfo.getRoomId() != 2147000001L) {
            AvatarImageLoader.displayAvatarSmall((int)roomInfo.getRoomId(), holder.<RecyclingImageView>findView(R.id.item_music_bg), roomOptions);
            holder.findView(R.id.item_music_avatar).setOnClickListener(v -> openRoomInfo(roomInfo, v));
        } else {
            AvatarImageLoader.setCurrentRoom(roomInfo);
            AvatarImageLoader.displayAvatarSmall((int)roomInfo.getRoomId(), holder.<RecyclingImageView>findView(R.id.item_music_bg), roomOptions);
            holder.findView(R.id.item_music_avatar).setOnClickListener(null);
        }

    }

    private void openRoomInfo(RoomInfo roomInfo, View v) {
        RoomOfflineInfoUI.start(context, (int)roomInfo.getRoomId());
    }

    public void bindRoom(MusicViewHolder holder, RoomInfo roomInfo) {
        bindRoomItem(holder, roomInfo, true);
    }

    private void bindRoomName(MusicViewHolder holder, RoomInfo roomInfo) {
        // ownerId is set before loadUserInfo starts, so bindUser compares incoming results with
        // this room's owner and not the previous one.
        holder.ownerId = roomInfo.getOwnerId();
        ProfileUiHelper.loadUserInfo(roomInfo.getOwnerId(), holder);
        String roomName = roomInfo.getRoomName();
        // A null or empty name falls back to the room id as text; otherwise the trimmed name is
        // parsed for emoji into a SpannableStringBuilder.
        if (TextUtils.isEmpty(roomName)) {
            holder.findTextView(R.id.item_music_room_name).setText(String.valueOf(roomInfo.getRoomId()));
        } else {
            roomName = roomName.trim();
            SpannableStringBuilder builder = ParseIOSEmoji.getContainFaceString(context, roomName, ParseIOSEmoji.EmojiType.SMALL);
            holder.findTextView(R.id.item_music_room_name).setText(builder);
        }
    }

    private void bindPlayingDesc(MusicViewHolder holder, RoomInfo roomInfo) {
        TextView desc = holder.findView(R.id.item_music_desc);
        // The play icon is an AnimationDrawable, started after it is set; the other branch stops
        // it before removing it. INVISIBLE keeps the line's space, so the cell layout is the same
        // with or without a song.
        if (!TextUtils.isEmpty(roomInfo.getPlayingSong())) {
            desc.setVisibility(View.VISIBLE);
            desc.setCompoundDrawablesWithIntrinsicBounds(R.drawable.anim_music_play, 0, 0, 0);
            desc.setCompoundDrawablePadding(ViewHelper.dp2px(context, 5));
            desc.setText(roomInfo.getPlayingSong());
            ((AnimationDrawable) desc.getCompoundDrawables()[0]).start();
        } else {
            if (desc.getCompoundDrawables()[0] != null) {
                ((AnimationDrawable) desc.getCompoundDrawables()[0]).stop();
            }
            desc.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            desc.setText(R.string.music_list_item_no_paly_tip);
            desc.setVisibility(View.INVISIBLE);
        }
    }

    private void bindFriendBadge(MusicViewHolder holder, RoomInfo roomInfo) {
        if (roomInfo.getLimitType() == 4) {
            holder.findView(R.id.item_music_friend).setVisibility(View.VISIBLE);

        } else {
            holder.findView(R.id.item_music_friend).setVisibility(View.GONE);
        }
    }

    private void bindLockIcon(MusicViewHolder holder, int deniedReason) {
        ImageView lock = holder.findImageView(R.id.item_music_lock);
        // Reasons 1, 3 and 4 each show their own icon. Reason 2 and any other value hide the icon
        // while keeping its space.
        switch (deniedReason) {
            case 1:
                lock.setImageResource(R.drawable.icon_room_limit_lock_list);
                lock.setVisibility(View.VISIBLE);
                break;
            case 2:
                lock.setVisibility(View.INVISIBLE);
                break;
            case 3:
                lock.setImageResource(R.drawable.icon_room_limit_friend_list);
                lock.setVisibility(View.VISIBLE);
                break;
            case 4:
                lock.setImageResource(R.drawable.icon_room_limit_invite_list);
                lock.setVisibility(View.VISIBLE);
                break;
            default:
                lock.setVisibility(View.INVISIBLE);

        }
    }

    private void bindListeningCount(MusicViewHolder holder, int listenerCount) {
        TextView userCount = (TextView) holder.findView(R.id.item_music_listening);
        // For example, 12 listeners show as "12人"; zero or a negative count hides the label but
        // keeps its space.
        if (listenerCount > 0) {
            userCount.setVisibility(View.VISIBLE);
            userCount.setText(listenerCount + "人");
        } else {
            userCount.setVisibility(View.INVISIBLE);
        }
    }

    private void bindArea(MusicViewHolder holder, String region) {
        View areaLayout = holder.findView(R.id.item_music_area_layout);
        if(!TextUtils.isEmpty(region)) {
            areaLayout.setVisibility(View.VISIBLE);
            TextView areaText = (TextView) holder.findView(R.id.item_music_area);
            areaText.setText(region);
        } else {
            areaLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void bindRoomItem(MusicViewHolder holder, RoomInfo roomInfo, boolean canJoin) {
        // Unloaded rooms of limit type 6 or 4 are not bound here: the method returns after
        // requesting properties, and binding happens later from onRoomChecked. Limit type 6
        // requests type 2 and limit type 4 requests type 1.
        if (roomInfo != null && !roomInfo.isPropertyLoaded()) {
            // 受限房间需先拉取房间属性再绑定
            if (roomInfo.getLimitType() == 6 || roomInfo.getLimitType() == 4) {
                int type = (roomInfo.getLimitType() == 6 ? 2 : roomInfo.getLimitType() == 4 ? 1: 6);
                ChatRoomWebApi.getRoomPropertyInfo((int)roomInfo.getRoomId(), type, result -> {
                    onRoomChecked(roomInfo, holder, result);
                });
                return;
            }
        }

        // Each helper sets both the shown and the hidden state of its views, which keeps recycled
        // holders from showing another room's values.
        bindRoomImages(holder, roomInfo);
        bindRoomName(holder, roomInfo);
        bindPlayingDesc(holder, roomInfo);
        bindFriendBadge(holder, roomInfo);
        bindLockIcon(holder, roomInfo.getJoinDeniedReason());
        bindListeningCount(holder, roomInfo.getListenerCount());
        bindArea(holder, roomInfo.getArea());
    }

    private void onRoomChecked(RoomInfo roomInfo, MusicViewHolder holder, ApiResult<RoomInfo> result) {
        RoomInfo data = result.getData();
        // On success the fetched data is copied into the list item before the rebind is posted.
        // Dispatcher.runOnUiThread moves that view work onto the main thread.
        if (result.isSuccess() && data != null && data.isPropertyLoaded()) {
            roomInfo.copyFrom(data);
            if (data.getJoinDeniedReason() != 0) {
                data.setJoinDeniedReason(0);
            }
            Dispatcher.runOnUiThread(() -> updateRoomIfSame(holder, data, roomInfo));
        } else {
            // A failed call, null data or data still lacking properties removes the room from
            // RoomListCenter and sends message 40120017.
            RoomListCenter.removeRoom(roomInfo.getRoomId());
            MessageProxy.sendMessage(40120017, -1, true);
        }
    }

    private void updateRoomIfSame(MusicViewHolder holder, RoomInfo loaded, RoomInfo roomInfo) {
        // For example, a holder bound to room 100 starts a fetch and is then recycled to room 200,
        // so its itemId becomes 200. The late result for 100 fails this check and leaves the row
        // alone. The rebind uses roomInfo, which now holds the copied data.
        if (holder.itemId == loaded.getRoomId()) {
            bindRoom(holder, roomInfo);
        }
    }

    public void setListener(OnRoomClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_home_music;
    }

    @Override
    protected void bindHeader(BaseListViewHolder holder, int position) {
        // Runs for empty rows as well as headers, because bindItemView routes both here. listType
        // 19 also swaps in the favorites image; other types keep the layout's image.
        super.bindHeader(holder, position);
        TextView tip = holder.findTextView(R.id.empty_view_text);
        if (listType == 19) {
            holder.findImageView(R.id.empty_view_img).setImageResource(R.drawable.icon_empty_img_music_room_list);
            tip.setText(R.string.music_list_no_data_tips_favorite);
        } else{
            tip.setText(R.string.music_list_no_data_tips);
        }

    }

    @Override
    public void showEmptyState() {
        // The linear layout lets the single placeholder row take the full width; the manager is
        // set before super notifies the change.
        if (recyclerView != null) {
            recyclerView.setLayoutManager(linearLayoutManager);
        }
        super.showEmptyState();
    }

    @Override
    public void refreshView() {
        if (recyclerView != null) {
            // Data rows go back to the two-column grid before the refresh is notified.
            recyclerView.setLayoutManager(gridLayoutManager);

        }
        super.refreshView();
    }

    @Override
    protected int getHeaderViewType() {
        // Makes the initial placeholder the empty type, so an empty list shows the empty layout,
        // filled through bindHeader. The base constructor reads this value.
        return typeEmpty;
    }

    public interface OnRoomClickListener {
        void onRoomClick(RoomInfo roomInfo);
    }

}
