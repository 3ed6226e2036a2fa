/*
 * Turns a list of RoomInfo search results into rows of a fixed 70dp height, and opens a room's
 * offline info screen when a row is tapped. buildItemView inflates a row or reuses one, keeps its
 * child views in a RoomSearchViewHolder, and fills the avatar, name, area, description and topic
 * label from the RoomInfo. When searchType is 1 it also asks RoomListCenter for live room
 * properties. That callback holds the row only weakly and posts to the handler, and the UI step
 * drops the result if the row now shows another room. keyword and topicMode are read on each bind.
 */
package chatroom.core.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import chatroom.core.RoomOfflineInfoUI;
import chatroom.core.image.AvatarImageLoader;
import chatroom.core.manager.RoomHelper;
import chatroom.core.model.RoomInfo;
import chatroom.core.model.RoomOnlineInfo;
import chatroom.core.model.RoomTopicLabel;
import chatroom.roomlist.manager.RoomListCenter;
import renlalia.manager.RenlaliaManager;
import common.ui.BaseListAdapter;

import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.CallbackCache;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import com.torvedor.music.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class RoomSearchAdapter extends BaseListAdapter implements AdapterView.OnItemClickListener {
    /**
     * Kept so onItemClick can launch RoomOfflineInfoUI from this context.
     */
    private Context context;
    /**
     * Bound to the Looper of the thread that builds the adapter, and used to move async property
     * results back onto that thread before views are touched.
     */
    private Handler handler;
    /**
     * Only the value 1 turns on the live lookup of online count and lock type; with any other
     * value both views stay hidden.
     */
    private int     searchType;
    /**
     * Starts as "" and is passed to highlightMatches for the room name and, in topic mode, the
     * topic text.
     */
    private String  keyword    = "";
    private boolean topicMode;

    private ImageOptions imageOptions;

    public RoomSearchAdapter(Context context, List<RoomInfo> list, int searchType) {
        super(context, list);
        this.context = context;
        this.searchType = searchType;
        handler = new Handler();

        // Avatar style: corners rounded by 2dp, the same failed-avatar drawable while loading and
        // on failure, and asynchronous processing.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.RoundedRadius(ViewHelper.dp2px(getContext(), 2f));
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.isProcessAsync(true);
        imageOptions = builder.build();

    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return buildItemView((RoomInfo) item, position, convertView, parent);
    }

    /**
     * Binds one row in a fixed order: reuse or inflate, record the bound room, reset visibility,
     * run the static binders, then start the async property lookup for searchType 1.
     */
    public View buildItemView(final RoomInfo room, int position, View convertView, ViewGroup parent) {
        final RoomSearchViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so the root's layout params are lost; they are set here
            // explicitly, with full width and a 70dp height.
            convertView = getLayoutInflater().inflate(R.layout.item_room_search, null, false);
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, ViewHelper.dp2px(getContext(), 70)));
            holder = new RoomSearchViewHolder();
            holder.layoutWithoutInfo = (ViewGroup) convertView.findViewById(R.id.room_search_item_without_info_layout);
            holder.firstLine = (ViewGroup) convertView.findViewById(R.id.room_search_item_first_line);
            holder.secondLine = (ViewGroup) convertView.findViewById(R.id.room_search_item_second_line);
            holder.chargeText = (TextView) convertView.findViewById(R.id.room_search_item_charge_text);
            holder.avatar = (RecyclingImageView) convertView.findViewById(R.id.room_search_item_avatar);
            holder.onlineIcon = (ImageView) convertView.findViewById(R.id.room_search_item_online_icon);
            holder.lockIcon = (ImageView) convertView.findViewById(R.id.room_search_item_lock_icon);
            holder.name = (TextView) convertView.findViewById(R.id.room_search_item_name);
            holder.location = (TextView) convertView.findViewById(R.id.room_search_item_location);
            holder.onlineNumber = (TextView) convertView.findViewById(R.id.room_search_item_online_number);
            holder.description = (TextView) convertView.findViewById(R.id.room_search_item_description);
            holder.groupMode = (TextView) convertView.findViewById(R.id.room_search_item_group_mode);
            holder.createDate = (TextView) convertView.findViewById(R.id.room_search_item_create_dt);
            holder.topicLabel = (TextView) convertView.findViewById(R.id.chat_room_list_item_topic_label);
            convertView.setTag(holder);
        } else {
            holder = (RoomSearchViewHolder) convertView.getTag();
        }
        // Records which room this holder now shows, so that late async results can tell whether
        // the row has since been rebound.
        holder.boundRoom = room;
        // A null name, or one that is only whitespace (e.g. "  " trims to length 0), shows the
        // no-info layout; otherwise that layout is hidden.
        if (room.getRoomName() == null || room.getRoomName().trim().length() == 0) {
            holder.layoutWithoutInfo.setVisibility(View.VISIBLE);
        } else {
            holder.layoutWithoutInfo.setVisibility(View.GONE);
        }
        bindAvatar(holder, room);
        bindName(holder, room);
        bindLocation(holder, room);
        bindDescription(holder, room);
        bindTopicLabel(holder, room);
        // These three views are hidden on every bind, whatever the room.
        hideExtras(holder);

        // Both views are hidden before the query starts, so a reused row does not show the
        // previous room's count or lock while the lookup is pending.
        if (searchType == 1) {
            holder.onlineNumber.setVisibility(View.GONE);
            holder.lockIcon.setVisibility(View.GONE);
            // The callback captures convertView weakly along with its hash code; the result may
            // arrive after the row has scrolled away or been reused.
            RoomListCenter.queryRoomProperty(room.getRoomId(), false, new RoomItemCallback(convertView) {
                @Override
                public void onCallback(boolean success, RoomOnlineInfo result) {
                    updateItem(success, result);
                }

                public void updateItem(boolean success, final RoomOnlineInfo info) {
                    // Failed lookups are ignored. A collected row, or one whose hash code no
                    // longer matches the one captured, is skipped before any work is posted.
                    if (success && !isRecycled()) {
                        View convertView = getAnchorView();
                        // The holder is read from the view's tag instead of the captured one, so
                        // it reflects the row as it is now.
                        final RoomSearchViewHolder holder = (RoomSearchViewHolder) convertView.getTag();
                        if (holder != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The row may have been rebound to another room while the
                                    // query or the post was pending; the reference comparison
                                    // drops such stale results.
                                    if (holder.boundRoom != room) {
                                        return;
                                    }
                                    bindLockIcon(holder, info.getLockType());
                                    // Both binders check searchType again, so this path only shows
                                    // values when searchType is 1.
                                    bindOnlineNumber(holder, info.getOnlineCount());
                                }
                            });
                        }
                    }
                }
            });
        } else {
            // Outside searchType 1 no lookup runs, so the views stay hidden for good.
            holder.onlineNumber.setVisibility(View.GONE);
            holder.lockIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    private void bindName(RoomSearchViewHolder holder, RoomInfo room) {
        // The room name goes through small-emoji parsing first, and then keyword highlighting on
        // the result.
        SpannableStringBuilder ssb = ParseIOSEmoji.getContainFaceString(getContext(), room.getRoomName(), ParseIOSEmoji.EmojiType.SMALL);
        holder.name.setText(RenlaliaManager.highlightMatches(ssb, keyword));
    }

    private void bindAvatar(RoomSearchViewHolder holder, RoomInfo room) {
        // The room id is narrowed to int for the avatar loader.
        AvatarImageLoader.displayAvatar((int) room.getRoomId(), holder.avatar, imageOptions);
    }

    private void bindLocation(RoomSearchViewHolder holder, RoomInfo room) {
        // The area is hidden when it is null or empty; the text is set either way.
        holder.location.setVisibility(TextUtils.isEmpty(room.getArea()) ? View.GONE : View.VISIBLE);
        holder.location.setText(room.getArea());
    }

    private void bindDescription(RoomSearchViewHolder holder, RoomInfo room) {
        RoomTopicLabel tl = room.getTopicLabel();
        // In topic mode, a room that has a label shows the label's text, with keyword
        // highlighting. Otherwise it shows room.getDescription() as plain text.
        if (topicMode && tl != null) {
            String description = tl.getTopic();
            if (description == null || description.equals("")) {
                holder.description.setText("");
            } else {
                SpannableStringBuilder ssb = ParseIOSEmoji.getContainFaceString(getContext(), description, ParseIOSEmoji.EmojiType.SMALL);
                holder.description.setText(RenlaliaManager.highlightMatches(ssb, keyword));
            }
        } else {
            String description = room.getDescription();
            // A null, empty or "0" description shows as an empty string.
            if (TextUtils.isEmpty(description) || description.equals("0")) {
                description = "";
            }
            holder.description.setText(description);
        }
    }

    /**
     * Shows the count followed by the localized suffix only for positive values, e.g. count 12
     * shows "12" plus the suffix; zero or negative hides the view.
     */
    private void bindOnlineNumber(RoomSearchViewHolder holder, int count) {
        if (searchType == 1) {
            if (count > 0) {
                holder.onlineNumber.setVisibility(View.VISIBLE);
                holder.onlineNumber.setText(count + getContext().getString(R.string.chat_room_person_suffix));
            } else {
                holder.onlineNumber.setVisibility(View.GONE);
            }
        } else {
            holder.onlineNumber.setVisibility(View.GONE);
        }
    }

    /**
     * Maps lockType to an icon: 0 hides it, 1 lock, 2 member, 3 friend, 4 invite, and any other
     * value hides it.
     */
    private void bindLockIcon(RoomSearchViewHolder holder, int lockType) {
        if (searchType == 1) {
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

    /**
     * Picks one of three styles by label type: 1 has a white text and icon on the official
     * background, 2 has white text on the custom background, and any other type has text and a
     * 0.5dp outline in the label's parsed colour.
     */
    private void bindTopicLabel(RoomSearchViewHolder holder, RoomInfo room) {
        RoomTopicLabel topicLabel = room.getTopicLabel();
        if (topicLabel != null) {
            if (topicLabel.getType() == 1) {// official label
                holder.topicLabel.setVisibility(View.VISIBLE);
                holder.topicLabel.setText(topicLabel.getName());
                holder.topicLabel.setTextColor(0xffffffff);
                holder.topicLabel.setPadding(ViewHelper.dp2px(getContext(), 2), ViewHelper.dp2px(getContext(), 2),
                        ViewHelper.dp2px(getContext(), 5), ViewHelper.dp2px(getContext(), 2));
                holder.topicLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_room_list_official_label, 0, 0, 0);
                holder.topicLabel.setBackgroundResource(R.drawable.room_topic_edit_official_label_bg_selected);
            } else if (topicLabel.getType() == 2) {//custom_label
                holder.topicLabel.setVisibility(View.VISIBLE);
                holder.topicLabel.setText(topicLabel.getName());
                holder.topicLabel.setTextColor(0xffffffff);
                holder.topicLabel.setPadding(ViewHelper.dp2px(getContext(), 2), ViewHelper.dp2px(getContext(), 2),
                        ViewHelper.dp2px(getContext(), 5), ViewHelper.dp2px(getContext(), 2));
                // Clears the icon that a type-1 label may have left on a reused row.
                holder.topicLabel.setCompoundDrawables(null, null, null, null);
                holder.topicLabel.setBackgroundResource(R.drawable.room_topic_edit_custom_label_bg_selected);
            } else {// colored outline label
                holder.topicLabel.setVisibility(View.VISIBLE);
                holder.topicLabel.setText(topicLabel.getName());
                holder.topicLabel.setTextColor(RoomHelper.parseColor(topicLabel.getColour()));
                holder.topicLabel.setPadding(ViewHelper.dp2px(getContext(), 5), ViewHelper.dp2px(getContext(), 2),
                        ViewHelper.dp2px(getContext(), 5), ViewHelper.dp2px(getContext(), 2));
                holder.topicLabel.setCompoundDrawables(null, null, null, null);
                holder.topicLabel.setBackgroundResource(R.drawable.chat_room_list_topic_custom_label_bg);
                // mutate() gives this view its own drawable state, so changing the stroke does not
                // recolour other rows sharing the same background resource.
                GradientDrawable gradientDrawable = (GradientDrawable) holder.topicLabel.getBackground().mutate();
                gradientDrawable.setStroke(ViewHelper.dp2px(getContext(), 0.5f), RoomHelper.parseColor(topicLabel.getColour()));
            }
        } else {
            holder.topicLabel.setVisibility(View.GONE);
        }

    }

    private void hideExtras(RoomSearchViewHolder holder) {
        holder.chargeText.setVisibility(View.GONE);
        holder.onlineIcon.setVisibility(View.GONE);
        holder.createDate.setVisibility(View.GONE);
    }

    /**
     * Caches a row's child views; boundRoom is the room last bound to the row and is checked by
     * async callbacks.
     */
    private static class RoomSearchViewHolder {
        ViewGroup      layoutWithoutInfo;
        ViewGroup      firstLine;
        ViewGroup      secondLine;
        TextView       chargeText;
        RecyclingImageView avatar;
        ImageView      onlineIcon;
        ImageView      lockIcon;
        TextView       name;
        TextView       location;
        TextView       onlineNumber;
        TextView       description;
        TextView       groupMode;
        TextView       createDate;
        TextView       topicLabel;
        RoomInfo       boundRoom;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is taken from the adapter the AdapterView actually holds, which may wrap this
        // one, so the position is resolved against that adapter.
        RoomInfo item = (RoomInfo) parent.getAdapter().getItem(position);
        if (item == null) {
            AppLogger.d("RoomSearchAdapter onItemClick room is null ");
            return;
        }
        // Opens the offline info screen with the room id narrowed to int.
        RoomOfflineInfoUI.start(context, (int) item.getRoomId());
    }

    /**
     * Base for property callbacks that remember a row view weakly, together with its hash code at
     * creation, so results can be dropped once the view is gone or reports a different hash.
     */
    private static abstract class RoomItemCallback implements CallbackCache.Callback<RoomOnlineInfo> {

        private int                viewHash;
        private WeakReference<View> viewRef;

        public RoomItemCallback(View view) {
            viewHash = view.hashCode();
            viewRef = new WeakReference<View>(view);
        }

        /**
         * True when the view has been garbage collected or its hash code differs from the one
         * captured in the constructor.
         */
        protected boolean isRecycled() {
            View view = viewRef.get();
            return view == null || view.hashCode() != viewHash;
        }

        /**
         * Returns null once the view is collected; updateItem checks isRecycled first.
         */
        protected View getAnchorView() {
            return viewRef.get();
        }
    }

    /**
     * Only affects rows bound after this call; rows already on screen keep their highlighting
     * until they are rebound.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Decides in bindDescription whether a room with a topic label shows the label's topic
     * (highlighted) or its own description.
     */
    public void setTopicMode(boolean topicMode) {
        this.topicMode = topicMode;
    }
}
