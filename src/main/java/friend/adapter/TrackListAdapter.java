/*
 * Feeds a two-type list in which each PageState row is either a chat room (offset 0) or a user
 * card (offset 1). getView inflates a layout and tags it with a holder for that type, then binds
 * it. Room rows are bound from a RoomInfoManager profile and then refreshed by an asynchronous
 * RoomListCenter property query. User rows are bound through ProfileUiHelper, with the holder
 * acting as an Observer. Each row records the id it is bound to, in boundRoomId or in nameView's
 * tag, so results that arrive late for a recycled row are dropped. Two ImageOptions and one lazily
 * decoded placeholder bitmap are shared by every row.
 */
package friend.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import chatroom.core.adapter.FavoriteAdapter;
import chatroom.core.image.AvatarImageLoader;
import chatroom.core.manager.RoomHelper;
import chatroom.core.manager.RoomInfoManager;
import chatroom.core.model.RoomOnlineInfo;
import chatroom.core.model.RoomInfo;
import chatroom.core.model.RoomProfile;
import chatroom.core.model.RoomTopicLabel;
import chatroom.roomlist.manager.RoomListCenter;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.BitmapGenerator;
import cn.velmeria.lmkit.graphics.ImageHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.CallbackCache;
import cn.velmeria.lmkit.utils.Combo2;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.ui.BaseListAdapter;
import common.ui.ProfileUiHelper;

import friend.model.PageState;
import friend.util.FriendManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class TrackListAdapter extends BaseListAdapter {

    /**
     * Rounded avatar style used for user rows; it shows the failed-avatar drawable both while
     * loading and on failure.
     */
    private ImageOptions avatarOptions;

    /**
     * Corner-rounded style used for room avatars and the placeholder bitmap.
     */
    private ImageOptions cornerOptions;

    /**
     * Cached placeholder shown for rooms with no intro; it is decoded on first use by
     * getDecorBitmap.
     */
    private Bitmap decorBitmap;

    public TrackListAdapter(Context context, List data) {
        super(context, data);
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();
        // The same builder is changed after the first build, so cornerOptions adds the Corner type
        // and a 2dp radius on top of the settings given for avatarOptions.
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.RoundedRadius(ViewHelper.dp2px(getContext(), 2.0f));
        cornerOptions = builder.build();
    }

    @Override
    public View getView(Object data, int position, View convertView, ViewGroup parent) {
        // PageState.getOffset picks the row type and getTotal supplies the room or user id; offset
        // must be 0 or 1, matching getViewTypeCount.
        PageState pageState = (PageState) data;
        // The list passes back only a convertView created for the same getItemViewType, so a
        // recycled view already carries the holder this offset expects.
        if (convertView == null) {
            if (pageState.getOffset() == 0) {
                convertView = getLayoutInflater().inflate(R.layout.item_chat_room_list, null);
                // The view is inflated without a parent, so the XML root has no list layout
                // params; this gives each room row a fixed 70dp height.
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewHelper.dp2px(getContext(), 70.0f)));
                convertView.setTag(new ChatRoomViewHolder(convertView));
            } else if (pageState.getOffset() == 1) {
                convertView = getLayoutInflater().inflate(R.layout.item_track_user, null);
                convertView.setTag(new UserCardViewHolder(convertView));
            }
        }
        // Binding runs on every call, for new and recycled views alike, because a recycled view
        // still shows the previous item's data.
        if (pageState.getOffset() == 0) {
            bindRoomItem(convertView, pageState);
        } else if (pageState.getOffset() == 1) {
            bindUserItem(convertView, pageState);
        }
        return convertView;
    }

    private void bindUserItem(View convertView, PageState pageState) {
        UserCardViewHolder viewHolder = (UserCardViewHolder) convertView.getTag();
        OrnamentAvatarLoader.loadAvatarWithOptions(pageState.getTotal(), viewHolder.avatarView, avatarOptions);
        // Converts milliseconds since the last update into whole seconds, e.g. a lastUpdated
        // 90,000 ms in the past gives 90.
        int updated = (int) ((System.currentTimeMillis() - pageState.getLastUpdated())/1000);
        viewHolder.lastLoginTimeView.setText(RoomHelper.formatTimeAgo(updated));
        // Records which user this row now shows; bindUser and bindProfile compare against this tag
        // and drop data for any other user.
        viewHolder.nameView.setTag(pageState.getTotal());
        // The holder is passed in and, being an Observer, routes each Combo2 of UserCard and
        // UserHonor from onNext to bindUser.
        ProfileUiHelper.loadUserInfo(pageState.getTotal(),viewHolder);
    }

    private void bindRoomItem(View convertView, PageState pageState) {
        FavoriteAdapter.ViewHolder viewHolder = (FavoriteAdapter.ViewHolder) convertView.getTag();
        ((ChatRoomViewHolder) viewHolder).boundRoomId = pageState.getTotal();
        viewHolder.extraTagView.setVisibility(View.GONE);
        viewHolder.extraIconView.setVisibility(View.GONE);
        RoomInfo room = new RoomInfo();
        room.setRoomId(pageState.getTotal());
        // Reads the cached profile with no callback, so the row is filled at once from whatever
        // profile this returns.
        RoomProfile info2 = RoomInfoManager.getRoomInfo(pageState.getTotal(), (Callback) null);
        room.setRoomName(info2.getRoomName());
        room.setIntro(info2.getRoomIntro());
        room.setTopicType(info2.getTopicType());
        room.setAvatarToken(info2.getRoomAvatarToken());
        room.setLastUpdated(pageState.getLastUpdated());
        AppLogger.d("room.id=" + room.getRoomId() + ",room.isopen=" + room.isOpen());
        // A room with an empty intro is drawn as a placeholder row: the decorating view and bitmap
        // are shown and the info, topic and badge views are hidden.
        if (TextUtils.isEmpty(room.getIntro())) {
            viewHolder.decoratingView.setVisibility(View.VISIBLE);
            viewHolder.roomInfoLayout.setVisibility(View.GONE);
            viewHolder.topicLayout.setVisibility(View.GONE);
            viewHolder.topicView.setVisibility(View.GONE);
            viewHolder.badgeView.setVisibility(View.GONE);
            viewHolder.avatarView.setImageBitmap(getDecorBitmap());
            clearRoomAction(viewHolder, room);
        } else {
            viewHolder.decoratingView.setVisibility(View.GONE);
            viewHolder.roomInfoLayout.setVisibility(View.VISIBLE);
            viewHolder.topicLayout.setVisibility(View.VISIBLE);
            viewHolder.topicView.setVisibility(View.VISIBLE);
            // Room ids are stored as long, but this loader takes an int, so the id is narrowed
            // here.
            AvatarImageLoader.displayAvatar((int) room.getRoomId(), viewHolder.avatarView, cornerOptions);
            bindRoomTitle(viewHolder, room);
            bindRoomName(viewHolder, room);
            bindGuildName(viewHolder, room);
            bindLastActiveTime(viewHolder, room);
            hideRoomExtra(viewHolder, room);
            clearRoomAction(viewHolder, room);
            viewHolder.extraTagView.setVisibility(View.GONE);
            // These first values come from the locally built RoomInfo; the query below can
            // overwrite the type icon, online count, flag and person count.
            bindRoomTypeIcon(viewHolder, room.getRoomType());
            bindBadge(viewHolder, room.getMicStatus());
            bindOnlineCount(viewHolder, room.getOnlineCount());
            bindPersonCount(viewHolder, room.getPersonCount());
            bindFlagVisibility(viewHolder, room.isOpen());
            bindRoomNotice(viewHolder, room);

            // Holds the row weakly so a pending query does not keep a scrolled-away view alive,
            // and so that a result for a row now showing another room is dropped.
            RoomListCenter.queryRoomProperty(room.getRoomId(), false, new WeakViewCallback(convertView) {
                @Override
                public void onCallback(boolean success, RoomOnlineInfo roomOnlineInfo) {
                    // A failed query leaves the row with its locally bound values.
                    if (!success || isViewRecycled()) return;
                    // The holder is read again from the live view's tag instead of being captured,
                    // so it always belongs to the view being checked.
                    final FavoriteAdapter.ViewHolder holder = (FavoriteAdapter.ViewHolder) getAttachedView().getTag();
                    if (holder != null) {
                        // The callback thread is not assumed to be the UI thread, so the view
                        // updates are posted there.
                        Dispatcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bindRoomTypeIcon(holder, roomOnlineInfo.getRoomType());
                                bindOnlineCount(holder, roomOnlineInfo.getOnlineCount());
                                // In this refresh the open flag follows isVoiceRoom, while the
                                // initial bind uses room.isOpen.
                                bindFlagVisibility(holder, roomOnlineInfo.isVoiceRoom());
                                bindPersonCount(holder, roomOnlineInfo.getPersonCount());
                            }
                        });
                    }
                }
            });
        }
    }

    private Bitmap getDecorBitmap() {
        // The bitmap is decoded and rounded once per adapter and then shared by every placeholder
        // row.
        if (decorBitmap == null) {
            Bitmap src = BitmapGenerator.decodeResource(getContext().getResources(), R.drawable.icon_chat_room_decorating);
            decorBitmap = ImageHelper.roundedIfNeeded(getContext().getResources(), src, cornerOptions);
        }
        return decorBitmap;
    }

    private void bindRoomTitle(FavoriteAdapter.ViewHolder viewHolder, RoomInfo room) {
        String title = room.getIntro();
        // The intro is trimmed of surrounding whitespace before emoji parsing; a null intro is
        // passed through unchanged.
        title = title != null ? title.trim() : title;
        SpannableStringBuilder content = ParseIOSEmoji.getContainFaceString(getContext(), title, ParseIOSEmoji.EmojiType.SMALL);
        viewHolder.titleView.setText(content);
    }

    private void bindRoomNotice(FavoriteAdapter.ViewHolder viewHolder, RoomInfo room) {
        viewHolder.noticeView.setVisibility(TextUtils.isEmpty(room.getNotice()) ? View.GONE : View.VISIBLE);
        viewHolder.noticeView.setText(room.getNotice());
    }

    private void bindPersonCount(FavoriteAdapter.ViewHolder viewHolder, int personCount) {
        if (personCount > 0) {
            viewHolder.personCountView.setVisibility(View.VISIBLE);
            // The localized suffix is appended straight after the number, e.g. 12 followed by the
            // chat_room_person_suffix string.
            viewHolder.personCountView.setText(personCount + getContext().getString(R.string.chat_room_person_suffix));
        } else {
            // Zero or a negative count hides the view instead of showing 0.
            viewHolder.personCountView.setVisibility(View.GONE);
        }
    }

    private void bindRoomName(FavoriteAdapter.ViewHolder viewHolder, RoomInfo room) {
        String roomName = room.getRoomName();
        viewHolder.topicView.setText(TextUtils.isEmpty(roomName) ? "" : roomName);
        // The width is 0 until topicLayout has been laid out, so on a first bind the name is left
        // unellipsized; later binds clip it to the measured width converted to dp.
        if (viewHolder.topicLayout.getWidth() > 0) {
            float px2dp = ViewHelper.px2dp(getContext(), viewHolder.topicLayout.getWidth());
            ViewHelper.setEllipsize(viewHolder.topicView, viewHolder.topicView.getText(), px2dp);
        }
    }

    private void bindGuildName(FavoriteAdapter.ViewHolder viewHolder, RoomInfo room) {
        RoomTopicLabel topicLabel = room.getTopicLabel();
        if (topicLabel != null) {
            viewHolder.topicLabelView.setVisibility(View.VISIBLE);
            viewHolder.topicLabelView.setText(topicLabel.getLabel());
        } else {
            viewHolder.topicLabelView.setVisibility(View.GONE);
        }
    }

    private void bindRoomTypeIcon(FavoriteAdapter.ViewHolder viewHolder, int roomType) {

        // Types 1 to 4 each show their own drawable; 0 and any other value hide the icon, so a
        // recycled row never keeps a stale icon.
        switch (roomType) {
            case 0:
                viewHolder.roomTypeIcon.setVisibility(View.GONE);
                break;
            case 1:
                viewHolder.roomTypeIcon.setVisibility(View.VISIBLE);
                viewHolder.roomTypeIcon.setImageResource(R.drawable.icon_chat_room_lock);
                break;
            case 2:
                viewHolder.roomTypeIcon.setVisibility(View.VISIBLE);
                viewHolder.roomTypeIcon.setImageResource(R.drawable.icon_chat_room_member);
                break;
            case 3:
                viewHolder.roomTypeIcon.setVisibility(View.VISIBLE);
                viewHolder.roomTypeIcon.setImageResource(R.drawable.icon_chat_room_friend);
                break;
            case 4:
                viewHolder.roomTypeIcon.setVisibility(View.VISIBLE);
                viewHolder.roomTypeIcon.setImageResource(R.drawable.icon_chat_room_notification_invite);
                break;
            default:
                viewHolder.roomTypeIcon.setVisibility(View.GONE);

        }

    }

    private void bindBadge(FavoriteAdapter.ViewHolder viewHolder, int micStatus) {
        // Only a micStatus of exactly 1 shows the badge; every other value hides it.
        viewHolder.badgeView.setVisibility(micStatus == 1 ? View.VISIBLE : View.GONE);
    }

    private void bindOnlineCount(FavoriteAdapter.ViewHolder viewHolder, int count) {
        // Zero or a negative count hides the view; a positive count is shown as plain digits.
        if (count > 0) {
            viewHolder.onlineCountView.setVisibility(View.VISIBLE);
            viewHolder.onlineCountView.setText(String.valueOf(count));
        } else {
            viewHolder.onlineCountView.setVisibility(View.GONE);
        }
    }

    private void bindFlagVisibility(FavoriteAdapter.ViewHolder viewHolder, boolean isVoiceRoom) {
        viewHolder.openFlagView.setVisibility(isVoiceRoom ? View.VISIBLE : View.GONE);
    }

    private void bindLastActiveTime(FavoriteAdapter.ViewHolder viewHolder, RoomInfo roomInfo) {
        // Room rows show the last-active time in place of the info view.
        viewHolder.infoView.setVisibility(View.GONE);
        viewHolder.lastActiveTimeView.setVisibility(View.VISIBLE);
        // Elapsed whole seconds, e.g. a last-active time 3,600,000 ms ago gives 3600 for
        // formatTimeAgo.
        int elapsed = (int) ((System.currentTimeMillis() - roomInfo.getLastActiveTime()) / 1000);
        viewHolder.lastActiveTimeView.setText(RoomHelper.formatTimeAgo(elapsed));
    }

    private void hideRoomExtra(FavoriteAdapter.ViewHolder viewHolder, RoomInfo roomInfo) {
        viewHolder.extraView.setVisibility(View.GONE);

    }


    private void clearRoomAction(FavoriteAdapter.ViewHolder viewHolder, RoomInfo info) {
        viewHolder.actionView.setVisibility(View.GONE);
        // Removing the listener stops a recycled row from keeping a click action bound for an
        // earlier room.
        viewHolder.actionButton.setOnClickListener(null);
    }

    /**
     * Holds a user-row's views and takes profile data as an Observer; data arrives through onNext,
     * and the other callbacks do nothing, so errors and completion leave the row unchanged.
     */
    class UserCardViewHolder implements Observer {

        RecyclingImageView avatarView;
        TextView nameView;
        TextView genderAgeView;
        TextView locationView;
        ImageView networkTypeIcon;
        TextView officialIcon;
        TextView lastLoginTimeView;
        ImageView charmImage;
        ImageView onlineImage;
        ImageView wealthImage;
        View layoutItem;

        public void bindUser(Combo2<UserCard, UserHonor> combo) {
            UserCard userCard = combo.getV1();
            UserHonor userHonor = combo.getV2();
            // Drops data for a user other than the one this row was last bound to, because the
            // view may have been recycled while the load was pending.
            if ((int) nameView.getTag() != userCard.getUserId()) return;
            bindProfile(userCard);
            bindHonor(userCard, userHonor);

        }

        private void bindHonor(UserCard userCard, UserHonor userHonor) {
            // The helpers may leave an image without a drawable; visibility is then set from
            // whether a drawable is present, so empty honor icons take no space.
            ProfileUiHelper.bindTableIcon(charmImage, userHonor.getCharm(), userCard.getGenderType());
            ProfileUiHelper.bindIconById(onlineImage, userHonor.getOnlineMinutes());
            ProfileUiHelper.bindWealthIcon(wealthImage, userHonor.getWealth());
            onlineImage.setVisibility(onlineImage.getDrawable() != null ? View.VISIBLE : View.GONE);
            wealthImage.setVisibility(wealthImage.getDrawable() != null ? View.VISIBLE : View.GONE);
            charmImage.setVisibility(charmImage.getDrawable() != null ? View.VISIBLE : View.GONE);
        }

        private void bindProfile(UserCard userCard) {
            // the name view is tagged with the user id the row is currently bound to
            int id = (int) nameView.getTag();
            // bindUser makes the same id check before bindHonor runs.
            if (id != userCard.getUserId()) return;
            // With a display name, the name is ellipsized to 150; without one, the numeric user id
            // is shown instead.
            if (!TextUtils.isEmpty(FriendManager.getDisplayName(userCard.getUserId()))) {
                ProfileUiHelper.setDisplayNameEllipsized(nameView, id, userCard, getContext(), 150.0f);
            } else {
                String nickAgeName = String.valueOf(id);
                nameView.setText(nickAgeName);
            }
            ProfileUiHelper.applyFriendGenderAge(genderAgeView, userCard.getGenderType(), userCard.getBirthday());
            bindNetworkType(userCard);
            bindArea(userCard);
        }

        private void bindArea(UserCard userCard) {
            if (TextUtils.isEmpty(userCard.getArea())) {
                locationView.setVisibility(View.GONE);
            } else {
                locationView.setVisibility(View.VISIBLE);
                locationView.setText(userCard.getArea());
            }
        }

        private void bindNetworkType(UserCard userCard) {
            // Network type 0 hides the icon, 1 shows the 4G drawable and any other value shows the
            // Wi-Fi drawable.
            if (userCard.getNetworkType() == 0) {
                networkTypeIcon.setVisibility(View.GONE);
            } else {
                networkTypeIcon.setVisibility(View.VISIBLE);
                if (userCard.getNetworkType() == 1) {
                    networkTypeIcon.setBackgroundResource(R.drawable.profile_4g_state_icon);
                } else {
                    networkTypeIcon.setBackgroundResource(R.drawable.profile_wifi_state_icon);
                }
            }
        }


        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(Object o) {
            // The unchecked cast assumes every emitted item is a Combo2 of UserCard and UserHonor;
            // any other type throws ClassCastException here.
            bindUser((Combo2<UserCard, UserHonor>) o);
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }

        /**
         * Looks up every child view once per inflated row, so later binds need no findViewById
         * calls.
         */
        public UserCardViewHolder(View convertView) {
            layoutItem = convertView.findViewById(R.id.layout_item);
            avatarView = (RecyclingImageView) convertView.findViewById(R.id.friend_avatar);
            nameView = (TextView) convertView.findViewById(R.id.friend_name);
            genderAgeView = (TextView) convertView.findViewById(R.id.friend_gender_and_age);
            locationView = (TextView) convertView.findViewById(R.id.friend_location);
            networkTypeIcon = (ImageView) convertView.findViewById(R.id.icon_network_type);
            officialIcon = (TextView) convertView.findViewById(R.id.torvedor_official_icon);
            lastLoginTimeView = (TextView) convertView.findViewById(R.id.friend_last_login_time);
            charmImage = (ImageView) convertView.findViewById(R.id.charm_image);
            onlineImage = (ImageView) convertView.findViewById(R.id.online_image);
            wealthImage = (ImageView) convertView.findViewById(R.id.wealth_image);
        }


    }


    /**
     * Two types, one per PageState offset, so the list keeps separate recycle pools for room and
     * user layouts.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The row's offset is its view type; it must stay within 0 to getViewTypeCount minus 1.
        PageState pageState =(PageState) getItem(position);
        return pageState.getOffset();
    }

    // Holds the row view weakly so results arriving after the row was recycled are ignored
    private static abstract class WeakViewCallback implements CallbackCache.Callback<RoomOnlineInfo> {
        /**
         * The view's hashCode at construction, compared again in isViewRecycled.
         */
        private int viewHash;
        /**
         * The room the row was showing when the query started.
         */
        private long roomId;
        private WeakReference<View> viewRef;

        /**
         * The view's tag must already be a ChatRoomViewHolder with boundRoomId set for the room
         * being queried.
         */
        public WeakViewCallback(View view) {
            this.viewHash = view.hashCode();
            this.roomId = ((ChatRoomViewHolder) view.getTag()).boundRoomId;
            this.viewRef = new WeakReference<>(view);
        }

        /**
         * True when the view has been collected, its hashCode differs from the one captured at
         * construction, or it is now bound to another room.
         */
        protected boolean isViewRecycled() {
            View view = viewRef.get();
            return view == null || view.hashCode() != viewHash
                    || ((ChatRoomViewHolder) view.getTag()).boundRoomId != roomId;
        }

        /**
         * This can return null once the view is collected; onCallback calls isViewRecycled first,
         * which returns true in that case.
         */
        protected View getAttachedView() {
            return viewRef.get();
        }
    }

    /**
     * Extends the shared favorite-row holder with the room id the row is bound to; bindRoomItem
     * writes it and WeakViewCallback reads it.
     */
    static class ChatRoomViewHolder extends FavoriteAdapter.ViewHolder {

        long boundRoomId;

        public ChatRoomViewHolder(View convertView) {
            super(convertView);
        }

    }
}
