/*
 * Fills search-result rows for rooms and opens a room's offline info screen on tap. Static fields
 * such as name, location, description, avatar and the search topic label are bound at once from
 * the RoomInfo. When the adapter was created with room type 1, lock state and online count are
 * then fetched through RoomListCenter and applied on the UI thread. Optional indicators are hidden
 * on every bind, so a recycled row shows none of its previous room's live state until the fetch
 * returns. Each holder records the room id it shows, and a late result for another room is
 * dropped.
 */
package search.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import chatroom.core.RoomOfflineInfoUI;
import chatroom.core.avatar.RoomAvatarLoader;
import chatroom.core.model.RoomInfo;
import chatroom.core.model.RoomOnlineInfo;
import chatroom.core.model.RoomTopicLabel;
import chatroom.roomlist.manager.RoomListCenter;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.CallbackCache;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import com.torvedor.music.R;

import common.ui.BaseListAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import search.model.SearchRequest;
import renlalia.manager.RenlaliaManager;

//房间搜索结果适配器
public class RoomSearchAdapter extends BaseListAdapter implements AdapterView.OnItemClickListener {

    /**
     * Shared by every avatar load: 2dp rounded corners and the failed-avatar drawable while
     * loading and on failure, with image processing requested asynchronously.
     */
    private ImageOptions imageOptions;
    /**
     * Supplies the highlight keyword and the topic label; may be null.
     */
    private SearchRequest searchParam;
    /**
     * Fixed at construction. Only the value 1 enables topic descriptions, the live property query,
     * lock icons and online counts.
     */
    private int roomType;

    @Override
    public View getView(Object object, int position, View convertView,
                        ViewGroup parent) {
        return bindRoomView((RoomInfo) object, position, convertView, parent);
    }

    public RoomSearchAdapter(Context context, int roomType) {
        super(context, new ArrayList<>());
        this.roomType = roomType;
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.RoundedRadius(ViewHelper.dp2px(getContext(), 2));
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.isProcessAsync(true);
        imageOptions = builder.build();
    }

    /**
     * Builds the holder once for each inflated row, at a fixed height of 70dp, then rebinds every
     * field for the given room.
     */
    public View bindRoomView(RoomInfo roomInfo, int position, View recycledView, ViewGroup parent) {
        RoomViewHolder holder;
        if (recycledView == null) {
            recycledView = getLayoutInflater().inflate(R.layout.item_search_room_list, null, false);
            recycledView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewHelper.dp2px(getContext(), 70)));
            holder = new RoomViewHolder();
            holder.container = (ViewGroup) recycledView.findViewById(R.id.room_search_item_without_info_layout);
            holder.firstLine = (ViewGroup) recycledView.findViewById(R.id.room_search_item_first_line);
            holder.secondLine = (ViewGroup) recycledView.findViewById(R.id.room_search_item_second_line);
            holder.chargeText = (TextView) recycledView.findViewById(R.id.room_search_item_charge_text);
            holder.avatarView = (RecyclingImageView) recycledView.findViewById(R.id.room_search_item_avatar);
            holder.onlineIcon = (ImageView) recycledView.findViewById(R.id.room_search_item_online_icon);
            holder.lockIcon = (ImageView) recycledView.findViewById(R.id.room_search_item_lock_icon);
            holder.nameView = (TextView) recycledView.findViewById(R.id.room_search_item_name);
            holder.locationView = (TextView) recycledView.findViewById(R.id.room_search_item_location);
            holder.onlineNumberView = (TextView) recycledView.findViewById(R.id.room_search_item_online_number);
            holder.descriptionView = (TextView) recycledView.findViewById(R.id.room_search_item_description);
            holder.groupModeView = (TextView) recycledView.findViewById(R.id.room_search_item_group_mode);
            holder.createDtView = (TextView) recycledView.findViewById(R.id.room_search_item_create_dt);
            holder.topicLabelView = (TextView) recycledView.findViewById(R.id.chat_room_list_item_topic_label);
            recycledView.setTag(holder);
        } else {
            holder = (RoomViewHolder) recycledView.getTag();
        }
        // Recorded before any query so that the UI-thread callback can tell whether this row still
        // shows the same room.
        holder.boundRoomId = roomInfo.getRoomId();
        // The no-info layout is visible only when the name is null or blank; for example, a name
        // of three spaces trims to length 0 and shows it.
        if (roomInfo.getName() != null && roomInfo.getName().trim().length() != 0) {
            holder.container.setVisibility(View.GONE);
        } else {
            holder.container.setVisibility(View.VISIBLE);
        }

        loadRoomAvatar(holder, roomInfo);
        bindRoomName(holder, roomInfo);
        bindLocation(holder, roomInfo);
        bindDescription(holder, roomInfo);
        bindTopicLabel(holder, roomInfo);
        // Runs after the static binds and before the query, so the lock and count views start
        // hidden and only a successful query reveals them.
        hideOptionalViews(holder);
        if (roomType == 1) {
            queryRoomProperty(roomInfo, recycledView);
        } else {
            // For other room types these two views are hidden again explicitly, although
            // hideOptionalViews has already hidden them.
            holder.onlineNumberView.setVisibility(View.GONE);
            holder.lockIcon.setVisibility(View.GONE);
        }

        return recycledView;
    }

    /**
     * Renders small emoji in the name, then highlights the current keyword in the result.
     */
    private void bindRoomName(RoomViewHolder holder, RoomInfo roomInfo) {
        SpannableStringBuilder spannableStringBuilder = ParseIOSEmoji.getContainFaceString(getContext(), roomInfo.getName(),
                ParseIOSEmoji.EmojiType.SMALL);
        holder.nameView.setText(RenlaliaManager.highlightMatches(spannableStringBuilder, getKeyword()));
    }

    private void loadRoomAvatar(RoomViewHolder holder, RoomInfo roomInfo) {
        // The room id is narrowed to int for the avatar loader.
        RoomAvatarLoader.displayAvatar((int) roomInfo.getRoomId(), holder.avatarView, imageOptions);
    }

    private void bindLocation(RoomViewHolder holder, RoomInfo roomInfo) {
        // Text is set even when the view is hidden, so an empty location also clears the previous
        // room's text.
        holder.locationView.setVisibility(TextUtils.isEmpty(roomInfo.getLocation()) ? View.GONE : View.VISIBLE);
        holder.locationView.setText(roomInfo.getLocation());
    }

    /**
     * For room type 1, a non-empty topic from the topic label is shown, with emoji and
     * highlighting. Otherwise, and for other types, the plain description is shown, and an empty
     * value or the string "0" is shown as blank.
     */
    private void bindDescription(RoomViewHolder holder, RoomInfo roomInfo) {
        RoomTopicLabel topicLabel = roomInfo.getTopicLabel();
        if (roomType == 1 && topicLabel != null) {
            String topic = topicLabel.getTopic();
            if (topic != null && !topic.equals("")) {
                SpannableStringBuilder spannableStringBuilder = ParseIOSEmoji.getContainFaceString(getContext(), topic,
                        ParseIOSEmoji.EmojiType.SMALL);
                holder.descriptionView.setText(RenlaliaManager.highlightMatches(spannableStringBuilder, getKeyword()));
            } else {
                String roomDesc = roomInfo.getDescription();
                holder.descriptionView.setText(TextUtils.isEmpty(roomDesc) || roomDesc.equals("0") ? "" : roomDesc);
            }
        } else {
            String desc = roomInfo.getDescription();
            holder.descriptionView.setText(TextUtils.isEmpty(desc) || desc.equals("0") ? "" : desc);
        }
    }

    /**
     * Returns an empty string when there is no request or its keyword is null.
     */
    private String getKeyword() {
        return searchParam != null ? (searchParam.getKeyword() == null ? "" : searchParam.getKeyword()) : "";
    }

    /**
     * 绑定聊天房间在线人数
     * @param holder 绑定的holder
     * @param onlineNumber 在线人数
     */
    private void bindOnlineNumber(RoomViewHolder holder, int onlineNumber) {
        if (roomType == 1) {
            // A positive count is shown followed by the person suffix string; for example, 12
            // becomes "12" plus that suffix. Zero or a negative count hides the view.
            if (onlineNumber > 0) {
                holder.onlineNumberView.setVisibility(View.VISIBLE);
                holder.onlineNumberView.setText(onlineNumber + getContext().getString(R.string.chat_room_person_suffix));
            } else {
                holder.onlineNumberView.setVisibility(View.GONE);
            }
        } else {
            holder.onlineNumberView.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定聊天房间锁状态
     * @param holder 绑定的holder
     * @param lockType 锁状态
     */
    private void bindLockIcon(RoomViewHolder holder, int lockType) {
        if (roomType == 1) {
            // Lock types 1 to 4 each select their own icon; 0 and any unknown value hide it.
            switch (lockType) {
                case 0:
                    holder.lockIcon.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.lockIcon.setVisibility(View.VISIBLE);
                    holder.lockIcon.setImageResource(R.drawable.icon_chat_room_lock);
                    break;
                case 2:
                    holder.lockIcon.setVisibility(View.VISIBLE);
                    holder.lockIcon.setImageResource(R.drawable.icon_chat_room_member);
                    break;
                case 3:
                    holder.lockIcon.setVisibility(View.VISIBLE);
                    holder.lockIcon.setImageResource(R.drawable.icon_chat_room_friend);
                    break;
                case 4:
                    holder.lockIcon.setVisibility(View.VISIBLE);
                    holder.lockIcon.setImageResource(R.drawable.icon_chat_room_notification_invite);
                    break;
                default:
                    holder.lockIcon.setVisibility(View.GONE);
                    break;
            }
        } else {
            holder.lockIcon.setVisibility(View.GONE);
        }
    }

    private void bindTopicLabel(RoomViewHolder holder, RoomInfo roomInfo) {
        // The label comes from the search request, not from the room, so every row of one search
        // shows the same subtitle and color.
        if (searchParam != null && searchParam.isEnabled()) {
            holder.topicLabelView.setVisibility(View.VISIBLE);
            holder.topicLabelView.setText(searchParam.getSubtitle());
            holder.topicLabelView.setTextColor(searchParam.getLabelColor());
            // mutate() keeps the stroke change on this view's drawable instead of on the
            // background shared with other views inflated from the same resource.
            GradientDrawable drawable = (GradientDrawable) holder.topicLabelView.getBackground().mutate();
            drawable.setStroke(ViewHelper.dp2px(getContext(), 0.5f), searchParam.getLabelColor());
        } else {
            holder.topicLabelView.setVisibility(View.GONE);
        }
    }

    /**
     * Resets every view that only live data or other paths fill, so that none carries over from a
     * recycled row.
     */
    private void hideOptionalViews(RoomViewHolder holder) {
        holder.chargeText.setVisibility(View.GONE);
        holder.onlineIcon.setVisibility(View.GONE);
        holder.createDtView.setVisibility(View.GONE);
        holder.lockIcon.setVisibility(View.GONE);
        holder.onlineNumberView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // A null item is logged and ignored; otherwise the room id is narrowed to int for the
        // offline info screen.
        RoomInfo roomInfo = (RoomInfo) parent.getAdapter().getItem(position);
        if (roomInfo == null) {
            AppLogger.d("RoomSearchAdapter onItemClick room is null ");
            return;
        }
        RoomOfflineInfoUI.start(getContext(), (int) roomInfo.getRoomId());
    }

    /**
     * Views are looked up once, when a row is first inflated, and reused on every rebind.
     */
    private static class RoomViewHolder {
        ViewGroup container;
        ViewGroup firstLine;
        ViewGroup secondLine;
        TextView chargeText;
        RecyclingImageView avatarView;
        ImageView onlineIcon;
        ImageView lockIcon;
        TextView nameView;
        TextView locationView;
        TextView onlineNumberView;
        TextView descriptionView;
        TextView groupModeView;
        TextView createDtView;
        TextView topicLabelView;
        /**
         * Room id this row currently displays; it is compared on the UI thread before live data is
         * applied.
         */
        long boundRoomId;
    }

    public void setSearchParam(SearchRequest searchParam) {
        this.searchParam = searchParam;
    }

    /**
     * 聊天房间在线参数回调类
     */
    private static abstract class RoomCallbackHolder implements CallbackCache.Callback<RoomOnlineInfo> {
        private int hashCode;
        private WeakReference<View> viewRef;

        /**
         * Keeps only a weak reference to the row, so a pending query does not keep the view
         * reachable, along with the hash code the view had when the query started.
         */
        public RoomCallbackHolder(View view) {
            hashCode = view.hashCode();
            viewRef = new WeakReference<>(view);
        }

        // 视图已被回收或已换成另一个对象时返回 true
        protected boolean isViewRecycled() {
            View target = viewRef.get();
            return target == null || target.hashCode() != hashCode;
        }

        protected View getTargetView() {
            return viewRef.get();
        }
    }

    /**
     * 查询聊天房间实时属性
     * @param roomInfo 房间数据
     * @param v 视图对象（RoomCallbackHolder中使用）
     */
    private void queryRoomProperty(final RoomInfo roomInfo, final View v) {
        // A failed query changes nothing, leaving the lock and count views hidden as
        // hideOptionalViews set them.
        RoomListCenter.queryRoomProperty(roomInfo.getRoomId(), false, new RoomCallbackHolder(v) {
            @Override
            public void onCallback(boolean result, RoomOnlineInfo obj) {
                handleRoomInfo(result, obj);
            }

            public void handleRoomInfo(boolean isSuccess, final RoomOnlineInfo roomOnlineInfo) {
                if (isSuccess) {
                    if (!isViewRecycled()) {
                        // The holder is read from the view tag on the callback's thread, while the
                        // views are touched only inside the posted runnable.
                        final RoomViewHolder holder = (RoomViewHolder) getTargetView().getTag();
                        if (holder != null) {
                            Dispatcher.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The same row may have been rebound to another room since the
                                    // query started; comparing ids drops this result in that case.
                                    if (holder.boundRoomId != roomInfo.getRoomId()) {
                                        return;
                                    }
                                    bindLockIcon(holder, roomOnlineInfo.getLockType());
                                    bindOnlineNumber(holder, roomOnlineInfo.getOnlineCount());
                                }
                            });
                        }
                    }
                }
            }
        });
    }

}
