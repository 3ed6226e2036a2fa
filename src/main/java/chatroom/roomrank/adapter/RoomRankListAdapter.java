/*
 * Shows the ranked rooms below the top three in a ListView, one RoomRankEntry per row. Each row
 * gets its rank, room avatar and formatted value at once. The name, location and intro arrive
 * later from RoomInfoManager.getRoomInfo through a callback. Because ListView reuses rows, the
 * holder records the entry it was last bound to, and both callback paths apply their result only
 * if that entry is still bound. Clicking a row opens RoomOfflineInfoUI for its room.
 */
package chatroom.roomrank.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import chatroom.core.RoomOfflineInfoUI;
import chatroom.core.image.AvatarImageLoader;
import chatroom.core.manager.RoomInfoManager;
import chatroom.core.model.RoomProfile;
import chatroom.roomrank.model.RoomRankEntry;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import common.ui.BaseListAdapter;

import java.util.List;

public class RoomRankListAdapter extends BaseListAdapter {

    /**
     * Built once per adapter and shared by every row's avatar load. It rounds corners to 2 dp and
     * shows the same fallback drawable while loading and on failure.
     */
    private ImageOptions imageOptions;

    public RoomRankListAdapter(Context context, List data) {
        super(context, data);
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.RoundedRadius(ViewHelper.dp2px(getContext(), 2.0F));
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        this.imageOptions = builder.build();
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return getItemView((RoomRankEntry) item, position, convertView, parent);
    }

    public View getItemView(RoomRankEntry entry, int position, View convertView, ViewGroup parent) {
        // View-holder reuse: a row is inflated and tagged only when convertView is null; otherwise
        // the holder is read back from the tag.
        RoomRankViewHolder holder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_room_rank, null);
            holder = new RoomRankViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RoomRankViewHolder) convertView.getTag();
        }
        bindItem(holder, entry);
        return convertView;
    }

    private void bindItem(RoomRankViewHolder holder, final RoomRankEntry entry) {
        holder.rankText.setText(String.valueOf(entry.getRank()));
        AvatarImageLoader.displayAvatar(entry.getRoomId(), holder.avatarView, imageOptions);
        // Set before the request, so a callback from an earlier bind of this row can tell that its
        // row has been taken over.
        holder.boundEntry = entry;

        RoomInfoManager.getRoomInfo(entry.getRoomId(), new Callback() {
            @Override
            public void onCallback(int what, int arg, Object data) {
                final RoomProfile roomInfo = (RoomProfile) data;
                // Views are changed only inside Dispatcher.runOnUiThread, whichever thread
                // delivers the callback.
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The row was reused for another entry while the request was pending. Its
                        // views now belong to that entry and must not be overwritten. The
                        // comparison is by reference.
                        if (holder.boundEntry != entry) {
                            return;
                        }
                        holder.nameText.setVisibility(View.VISIBLE);
                        holder.nameText.setText(roomInfo.getName());
                        // An empty location or intro hides its view, so a reused row does not keep
                        // showing an earlier room's text.
                        if (TextUtils.isEmpty(roomInfo.getLocation())) {
                            holder.locationText.setVisibility(View.GONE);
                        } else {
                            holder.locationText.setText(roomInfo.getLocation());
                            holder.locationText.setVisibility(View.VISIBLE);
                        }

                        if (TextUtils.isEmpty(roomInfo.getIntro())) {
                            holder.introText.setVisibility(View.GONE);
                        } else {
                            holder.introText.setVisibility(View.VISIBLE);
                            holder.introText.setText(roomInfo.getIntro());
                        }

                    }
                });
            }

            @Override
            public void onTimeout(int timeoutActivationId) {
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (holder.boundEntry != entry) {
                            return;
                        }
                        // On timeout, the room text views are hidden instead of being left with a
                        // previous room's text.
                        holder.nameText.setVisibility(View.GONE);
                        holder.locationText.setVisibility(View.GONE);
                        holder.introText.setVisibility(View.GONE);
                    }
                });
            }
        });

        bindRankValue(holder, entry.getRankValue(), entry);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomOfflineInfoUI.start(getContext(), entry.getRoomId());
            }
        });
    }

    private void bindRankValue(RoomRankViewHolder holder, int rankValue, RoomRankEntry entry) {
        String valueString;
        valueString = String.valueOf(rankValue);
        // Values from 10000 up are shown in units of ten thousand with two decimals and the 万
        // suffix. For example, 123456 becomes 12.35万, while 9999 stays 9999.
        if (rankValue >= 10000) {
            valueString = String.format("%.2f万", (float) rankValue / 10000);
        }
        holder.valueText.setText(valueString);
    }

    private static class RoomRankViewHolder {
        View itemView;
        TextView rankText;
        RecyclingImageView avatarView;
        TextView nameText;
        TextView locationText;
        TextView introText;
        TextView valueText;
        /**
         * The entry this row was last bound to. The room-info callbacks compare against it by
         * reference.
         */
        RoomRankEntry boundEntry;

        RoomRankViewHolder(View itemView) {
            this.itemView = itemView;
            rankText = (TextView) itemView.findViewById(R.id.rank);
            avatarView = (RecyclingImageView) itemView.findViewById(R.id.room_avatar);
            nameText = (TextView) itemView.findViewById(R.id.room_name);
            locationText = (TextView) itemView.findViewById(R.id.location);
            introText = (TextView) itemView.findViewById(R.id.intro);
            valueText = (TextView) itemView.findViewById(R.id.value);
        }

    }
}
