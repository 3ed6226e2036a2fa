/*
 * Adapts a list of room entries to list rows. getView inflates a row or reuses one, binds the
 * room's avatar, name, notice, online count and open flag, and wires the action button to the
 * listener. Callers fill the list through getItems, which hands out the live backing list, so
 * after changing it they call notifyDataSetChanged themselves. The list type is stored for callers
 * and plays no part in binding.
 */
package chatroom.core.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import chatroom.core.image.AvatarImageLoader;
import chatroom.core.model.RoomInfo;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import com.torvedor.music.R;

/**
 * The list of rooms one follows: a row per room with its avatar, name, notice and online count,
 * and a button that opens the room's follow options.
 */
public class FavoriteAdapter extends BaseAdapter {

    /** Told when a row's action button is tapped. */
    public interface Listener {
        /**
         * Receives the room that was bound to the row when it was last drawn.
         */
        void onFavoriteItemSelected(RoomInfo roomInfo);
    }

    private final Context context;
    private final int listType;
    /**
     * Owned by the adapter; getItems returns this same list, not a copy.
     */
    private final List<RoomInfo> items = new ArrayList<>();
    /**
     * One default options object is shared by the avatar loads of every row.
     */
    private final ImageOptions imageOptions = new ImageOptions.Builder().build();
    /**
     * May be null; taps are then ignored.
     */
    private Listener listener;

    public FavoriteAdapter(Context context, int listType) {
        this.context = context;
        this.listType = listType;
    }

    public List<RoomInfo> getItems() {
        return items;
    }

    public int getListType() {
        return listType;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RoomInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift when rooms are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when none is recycled, and its views are cached in the tag. A
        // reused row keeps its old holder, so every field below is set on each call to overwrite
        // the previous room's values.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_room_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final RoomInfo room = getItem(position);
        AvatarImageLoader.displayAvatar((int) room.getRoomId(), holder.avatarView, imageOptions);
        // Both the topic view and the title view show the room name.
        holder.topicView.setText(room.getRoomName());
        holder.titleView.setText(room.getRoomName());
        // The notice view collapses when the notice is null or empty, so rows without a notice
        // take less height.
        holder.noticeView.setVisibility(TextUtils.isEmpty(room.getNotice()) ? View.GONE : View.VISIBLE);
        holder.noticeView.setText(room.getNotice());
        holder.onlineCountView.setText(String.valueOf(room.getOnlineCount()));
        holder.openFlagView.setVisibility(room.isOpen() ? View.VISIBLE : View.GONE);
        holder.actionView.setVisibility(View.VISIBLE);
        // A new click listener is set on every bind, so a recycled row reports its current room
        // and not the one it was first built for. The listener field is read at tap time, so a
        // setListener call made after binding still takes effect.
        holder.actionButton.setOnClickListener(v -> {
            if (listener != null) listener.onFavoriteItemSelected(room);
        });
        return convertView;
    }

    /** The views of a room row (layout item_chat_room_list). */
    public static class ViewHolder {
        public RecyclingImageView avatarView;
        public View decoratingView;
        public View roomInfoLayout;
        public TextView titleView;
        public TextView noticeView;
        public View topicLayout;
        public TextView topicView;
        public TextView topicLabelView;
        public ImageView roomTypeIcon;
        public ImageView badgeView;
        public TextView onlineCountView;
        public TextView personCountView;
        public View openFlagView;
        public View infoView;
        public TextView lastActiveTimeView;
        public View extraView;
        public TextView extraTagView;
        public ImageView extraIconView;
        public View actionView;
        public View actionButton;

        /**
         * Each view is looked up once per inflated row. A view id that is absent from the inflated
         * layout leaves its field null.
         */
        public ViewHolder(View view) {
            avatarView = view.findViewById(R.id.room_item_avatar);
            decoratingView = view.findViewById(R.id.room_item_decorating);
            roomInfoLayout = view.findViewById(R.id.room_item_info_layout);
            titleView = view.findViewById(R.id.room_item_title);
            noticeView = view.findViewById(R.id.room_item_notice);
            topicLayout = view.findViewById(R.id.room_item_topic_layout);
            topicView = view.findViewById(R.id.room_item_topic);
            topicLabelView = view.findViewById(R.id.room_item_topic_label);
            roomTypeIcon = view.findViewById(R.id.room_item_type_icon);
            badgeView = view.findViewById(R.id.room_item_badge);
            onlineCountView = view.findViewById(R.id.room_item_online_count);
            personCountView = view.findViewById(R.id.room_item_person_count);
            openFlagView = view.findViewById(R.id.room_item_open_flag);
            infoView = view.findViewById(R.id.room_item_info);
            lastActiveTimeView = view.findViewById(R.id.room_item_last_active_time);
            extraView = view.findViewById(R.id.room_item_extra);
            extraTagView = view.findViewById(R.id.room_item_extra_tag);
            extraIconView = view.findViewById(R.id.room_item_extra_icon);
            actionView = view.findViewById(R.id.room_item_action);
            actionButton = view.findViewById(R.id.room_item_action_button);
        }
    }
}
