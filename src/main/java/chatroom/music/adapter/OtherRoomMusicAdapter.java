/*
 * Lists the music items of another room, showing each item's title and an avatar loaded from its
 * getDuration value. The row whose id matches the start time of MusicPlaylistManager's loaded
 * music also gets a running animation. getView casts each BaseListAdapter item to MusicItem and
 * hands it to bindView, which recycles rows through a holder kept in the view tag.
 */
package chatroom.music.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import chatroom.music.control.MusicPlaylistManager;
import chatroom.music.model.MusicItem;

import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.ui.BaseListAdapter;

import java.util.ArrayList;

/**
 * 查看其他房间歌单列表adapter
 */
public class OtherRoomMusicAdapter extends BaseListAdapter {
    /**
     * Built once in the constructor and shared by every row: fully rounded, with the same
     * placeholder drawable shown while loading and on failure.
     */
    private ImageOptions imageOptions;
    private int listType;

    public OtherRoomMusicAdapter(Context context,int ls) {
        super(context, new ArrayList<>());
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        imageOptions = builder.build();
        this.listType = ls;

    }

    @Override
    public View getView(Object item, int pos, View convertView, ViewGroup parent) {
        return bindView((MusicItem) item, pos, convertView, parent);
    }

    public View bindView(final MusicItem musicItem, int pos, View convertView, ViewGroup parent) {
        OtherRoomViewHolder holder;
        if (convertView == null){
            convertView = getLayoutInflater().inflate(R.layout.item_other_room_music, parent, false);
            holder = new OtherRoomViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.music_name_artist);
            holder.avatar = (RecyclingImageView) convertView.findViewById(R.id.share_music_room_avatar);
            holder.playButton = (ImageView) convertView.findViewById(R.id.share_music_playing_button);
            convertView.setTag(holder);
        } else {
            holder = (OtherRoomViewHolder) convertView.getTag();
        }

        holder.title.setText(musicItem.getTitle());

        OrnamentAvatarLoader.loadAvatarWithOptions(musicItem.getDuration(), holder.avatar, imageOptions);

        // The play button's drawable must be an AnimationDrawable or this cast throws; the same
        // drawable is then started or stopped depending on the match below.
        AnimationDrawable anim = (AnimationDrawable) holder.playButton.getDrawable();
        // Both branches set the background, visibility and animation state, so a recycled row
        // never keeps the highlight of the item it showed before.
        if (MusicPlaylistManager.getLoadedMusic().getStartTime() == musicItem.getId()){
            convertView.setBackgroundColor(getResources().getColor(R.color.two_white));
            holder.playButton.setVisibility(View.VISIBLE);
            anim.start();
        } else {
            convertView.setBackgroundColor(getResources().getColor(R.color.full_transparent));
            holder.playButton.setVisibility(View.GONE);
            anim.stop();
        }

        return convertView;
    }

    protected static class OtherRoomViewHolder {
        TextView title;
        RecyclingImageView avatar;
        ImageView playButton;
    }
}
