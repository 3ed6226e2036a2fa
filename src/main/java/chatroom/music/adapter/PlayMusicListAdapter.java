/*
 * Backs a RecyclerView of the chat room play list, where each row shows an avatar, a name and
 * state icons. The icons follow the active, loaded and playing music held by MusicPlaylistManager
 * and the user's role from ChatRoomManager. onBindViewHolder goes through bindItem, which fills
 * the text and calls updateItemState to pick the row state. It also wires click handlers that go
 * to ItemActionListener or, for the top icon, to a ChatRoomApi request. replaceItems refills the
 * list the adapter was given, then toggles the empty view and redraws.
 */
package chatroom.music.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import chatroom.core.manager.ChatRoomManager;
import chatroom.music.MusicTextHelper;
import chatroom.music.control.MusicPlayController;
import chatroom.music.control.MusicPlaylistManager;
import chatroom.music.model.MusicItem;
import chatroom.music.model.MusicPlayState;

import api.cpp.request.ChatRoomApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.utils.StorageUtil;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.music.scan.MusicCache;

import java.util.List;

/**
 * 播放列表适配器
 */

public class PlayMusicListAdapter extends RecyclerView.Adapter<PlayMusicListAdapter.PlayListViewHolder> {

    /**
     * The caller's list itself, not a copy; replaceItems clears and refills it, so the caller sees
     * those changes.
     */
    private List<MusicItem> items;
    private Context context;
    private ItemActionListener itemListener;
    private ImageOptions imageOptions;
    /**
     * Optional view that is shown when the list is empty and hidden otherwise, but it is only
     * updated in the constructor and in replaceItems.
     */
    private View emptyView;

    public PlayMusicListAdapter(List<MusicItem> items, Context context, View emptyView) {
        this.items = items;
        this.context = context;
        this.emptyView = emptyView;

        updateEmptyView();

        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        imageOptions = builder.build();
    }

    /**
     * Does nothing when no empty view was given; isEmpty also counts a null list as empty.
     */
    private void updateEmptyView() {
        if (isEmpty()) {
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public PlayListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public PlayListViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_chat_room_choose_play_music_list, parent, false);
        return new PlayListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PlayListViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(final PlayListViewHolder holder, final int position) {
        final MusicItem item = items.get(position);
        if (item != null) {
            OrnamentAvatarLoader.loadAvatarWithOptions(item.getDuration(), holder.avatar, imageOptions);
            // A cached file path wins over the item's title. With a path, the name shown is the
            // file name with stripTag applied; an empty or null path falls back to getTitle.
            String path = MusicCache.getPathById(item.getId());
            if (!TextUtils.isEmpty(path)) {
                holder.nameText.setText(MusicTextHelper.stripTag(StorageUtil.getFileName(path)));
            } else {
                holder.nameText.setText(item.getTitle());
            }

            int selectedMode = MusicPlayController.getVolume();
            switch (selectedMode) {
                case 0:
                    updateItemState(item, holder, holder.itemView);
                    break;
                case 1:
                    updateItemState(item, holder, holder.itemView);
                    break;
                default:
                    updateItemState(item, holder, holder.itemView);
                    break;
            }
        }

        // Handlers are set even when the item is null; onTopClick checks for null itself, and the
        // item callbacks pass the null on to the listener.
        holder.topIcon.setOnClickListener((v) -> onTopClick(item, v));
        holder.itemView.setOnClickListener((v) -> onItemClick(item, position, holder, v));
        holder.itemView.setOnLongClickListener((v) -> onItemLongClick(item, position, holder, v));
    }

    /**
     * Only room members may send the top request, and anyone else's tap is ignored without
     * feedback. The request carries just the item id.
     */
    private static void onTopClick(MusicItem item, View v) {
        if (!ChatRoomManager.isRoomMember(MasterManager.getMasterId())) {
            return;
        }
        if (item != null) {
            ChatRoomApi.topMusic(item.getId());
        }
    }

    private void onItemClick(MusicItem item, int position, PlayListViewHolder holder, View v) {
        if (this.itemListener != null) {
            this.itemListener.onItemClick(item, position, holder.itemView);
        }
    }

    /**
     * Returns false when no listener is set, so the long press is not consumed and the view falls
     * back to its default handling.
     */
    private boolean onItemLongClick(MusicItem item, int position, PlayListViewHolder holder, View v) {
        if (this.itemListener != null) {
            return this.itemListener.onItemLongClick(item, position, holder.itemView);
        }
        return false;
    }

    /**
     * Picks one row state from the active music, and a start time of 0 hides every icon. Otherwise
     * the branches are tried in order: the active item itself, the next item, a row a room member
     * may move to the top, and a plain row. Every branch sets the background and icon visibility,
     * so a recycled row does not keep the previous item's look.
     */
    private void updateItemState(MusicItem item, PlayListViewHolder holder, View itemView) {
        MusicPlayState activeState = MusicPlaylistManager.getActiveMusic();
        // The share count and origin label are hidden first, so only the branches below can turn
        // them back on.
        holder.shareCount.setVisibility(View.GONE);
        holder.comeFrom.setVisibility(View.GONE);
        if (activeState.getStartTime() != 0) {
            if (MusicPlaylistManager.getRecentMusicList().contains(item)) {
                holder.comeFrom.setVisibility(View.VISIBLE);
            } else {
                holder.comeFrom.setVisibility(View.GONE);
            }

            if (activeState.getStartTime() == item.getId()) {//正在播放的音乐
                holder.topIcon.setVisibility(View.GONE);
                holder.nextIcon.setVisibility(View.GONE);
                holder.playingAnim.setVisibility(View.VISIBLE);
                // The heat count appears only when the active music belongs to the current room
                // and its play mode is above 0. Its number is read from getPlayingMusic, not from
                // activeState.
                if (activeState.getRoomId() == ChatRoomManager.getRoomData().getRoomId() && activeState.getPlayMode() > 0) {
                    holder.shareCount.setVisibility(View.VISIBLE);
                    holder.shareCount.setText(context.getString(R.string.chat_room_music_shared_hot, MusicPlaylistManager.getPlayingMusic().getPlayMode()));
                }
                AnimationDrawable anim = (AnimationDrawable) holder.playingAnim.getDrawable();
                // The animation runs only while the play list is open; when the list is closed, it
                // is stopped if it was running.
                if (MusicPlaylistManager.isPlaylistOpen()){
                    anim.start();
                } else {
                    if (anim != null && anim.isRunning()){
                        anim.stop();
                    }
                }
                itemView.setBackgroundColor(context.getResources().getColor(R.color.two_white));
                // For the room owner, the spinner stays up while MusicPlaylistManager reports a
                // recent switch. Once it no longer does, the spinner is hidden and the add-music
                // lock is released here, during binding.
                if (ChatRoomManager.isRoomOwner(MasterManager.getMasterId())) {
                    if (MusicPlaylistManager.isRecentlySwitched()) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                        MusicPlaylistManager.setAddMusicLocked(false);
                    }
                }
            } else if ((MusicPlayController.getVolume() == 0 && item.getId() == MusicPlaylistManager.getNextMusicId(activeState.getStartTime()))
                    || (item.getId() == item.getStartTime() && MusicPlaylistManager.getLoadedMusic().getOpType() == 0)) {// 下一首音乐的状态处理
                // This branch is taken when volume is 0 and the item is the one after the active
                // start time. It is also taken when the item's id equals its own start time while
                // the loaded music's op type is 0. The next icon itself shows only if the item's
                // getDuration equals the current room id.
                holder.nextIcon.setVisibility(item.getDuration() == ChatRoomManager.getRoomData().getRoomId() ? View.VISIBLE : View.GONE);
                holder.playingAnim.setVisibility(View.GONE);
                holder.topIcon.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                itemView.setBackgroundColor(context.getResources().getColor(R.color.full_transparent));
            } else if (ChatRoomManager.isRoomMember(MasterManager.getMasterId()) &&
                    MusicPlaylistManager.getLoadedMusic().getOpType() == 0) {//房间成员对置顶音乐的状态处理
                // Reached for room members while the loaded music's op type is 0. The top icon
                // shows only on rows whose getDuration equals the current room id, matching the
                // member check in onTopClick.
                holder.topIcon.setVisibility(item.getDuration() == ChatRoomManager.getRoomData().getRoomId() ? View.VISIBLE : View.GONE);
                holder.nextIcon.setVisibility(View.GONE);
                holder.playingAnim.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                itemView.setBackgroundColor(context.getResources().getColor(R.color.full_transparent));
            } else {
                holder.topIcon.setVisibility(View.GONE);
                holder.nextIcon.setVisibility(View.GONE);
                holder.playingAnim.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                itemView.setBackgroundColor(context.getResources().getColor(R.color.full_transparent));
            }
        } else {//没在播放音乐
            holder.topIcon.setVisibility(View.GONE);
            holder.nextIcon.setVisibility(View.GONE);
            holder.playingAnim.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            itemView.setBackgroundColor(context.getResources().getColor(R.color.full_transparent));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void replaceItems(List<MusicItem> items) {
        this.items.clear();
        this.items.addAll(items);

        updateEmptyView();
        notifyDataSetChanged();
    }

    public List<MusicItem> getItems() {
        return this.items;
    }

    public boolean isEmpty() {
        // A null list counts as empty, which getItem relies on to return null instead of reading.
        return this.items == null || this.items.size() <= 0;
    }

    public MusicItem getItem(int position) {
        // Returns null only for an empty list; a position outside a non-empty list still throws
        // from List.get.
        return isEmpty() ? null : this.items.get(position);
    }

    public void setItemListener(ItemActionListener listener) {
        this.itemListener = listener;
    }

    /**
     * Looks up every child view once when the row is created; bindItem and updateItemState only
     * set their contents and visibility.
     */
    public class PlayListViewHolder extends RecyclerView.ViewHolder {

        RecyclingImageView avatar;
        TextView nameText;
        TextView shareCount;
        TextView comeFrom;
        ImageView playingAnim;
        ImageView topIcon;
        ImageView nextIcon;
        ProgressBar progressBar;

        public PlayListViewHolder(View itemView) {
            super(itemView);
            avatar = (RecyclingImageView) itemView.findViewById(R.id.chat_room_play_music_list_itwem_avatar);
            nameText = (TextView) itemView.findViewById(R.id.item_music_playlist_name);
            shareCount = (TextView) itemView.findViewById(R.id.item_music_playlist_share_number);
            comeFrom = (TextView) itemView.findViewById(R.id.item_music_playlist_come_from);
            playingAnim = (ImageView) itemView.findViewById(R.id.chat_room_play_music_list_item_anima);
            topIcon = (ImageView) itemView.findViewById(R.id.chat_room_play_music_list_item_top_icon);
            nextIcon = (ImageView) itemView.findViewById(R.id.chat_room_play_music_list_item_next);
            progressBar = (ProgressBar) itemView.findViewById(R.id.chat_room_play_music_waiting_dialog_progressbar);
        }
    }

    public interface ItemActionListener {
        void onItemClick(MusicItem item, int pos, View view);

        /**
         * The returned value becomes the long-click result, so true marks the press as consumed.
         */
        boolean onItemLongClick(MusicItem item, int pos, View view);
    }
}
