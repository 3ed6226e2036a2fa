/*
 * Lists music shared to the room, each row showing a brief's text, a room avatar with small
 * rounded corners and a coloured "come from" line. Each row also has a button that opens
 * OtherRoomMusicListUI for the brief's room. The playing overlay and play button depend on whether
 * the current user is a member of this room. They also depend on whether MusicPlaylistManager is
 * playing that room's id with the play list open. getView casts each item to MusicBrief, and
 * bindView recycles rows through a holder in the tag.
 */
package chatroom.music.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import chatroom.core.image.AvatarImageLoader;
import chatroom.core.manager.ChatRoomManager;
import chatroom.music.OtherRoomMusicListUI;
import chatroom.music.control.MusicPlaylistManager;
import chatroom.music.model.MusicBrief;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import common.ui.BaseListAdapter;

import java.util.ArrayList;

/**
 * 房间分享列表adapter
 */
public class RoomShareMusicAdapter extends BaseListAdapter {

    /**
     * Kept to launch OtherRoomMusicListUI from a row's button.
     */
    private Activity activity;
    private ImageOptions imageOptions;

    public RoomShareMusicAdapter(Activity activity) {
        super(activity, new ArrayList<>());
        this.activity = activity;
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        // A corner radius of 2 dp converted to pixels, with corner rounding rather than a full
        // circle.
        builder.RoundedRadius(ViewHelper.dp2px(AppUtils.getContext(), 2.0F));
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        imageOptions = builder.build();

    }

    @Override
    public View getView(Object item, int pos, View convertView, ViewGroup parent) {
        return bindView((MusicBrief) item, pos, convertView, parent);
    }

    public View bindView(final MusicBrief musicBrief, int pos, View convertView, ViewGroup parent) {
        ShareViewHolder holder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_room_music_share, parent, false);
            holder = new ShareViewHolder();
            holder.masterInfo = (TextView) convertView.findViewById(R.id.room_master_info);
            holder.musicNameArtist = (TextView) convertView.findViewById(R.id.music_name_artist);
            holder.avatar = (RecyclingImageView) convertView.findViewById(R.id.share_music_room_avatar);
            holder.playButton = (ImageView) convertView.findViewById(R.id.share_music_room_avatar_play);
            holder.gotoRoomListButton = (ImageView) convertView.findViewById(R.id.music_goto_share_room_list);
            holder.overlayIcon = (ImageView) convertView.findViewById(R.id.share_music_room_avatar_overlay);
            convertView.setTag(holder);
        } else {
            holder = (ShareViewHolder) convertView.getTag();
        }

        holder.musicNameArtist.setText(musicBrief.getMusicId());

        // A fresh listener is attached on each bind, so a recycled row's button opens the room of
        // the brief it now shows, not the one it showed before.
        holder.gotoRoomListButton.setOnClickListener(new OnSingleClickListener(1000) {
            @Override
            public void onSingleClick(View view) {
                OtherRoomMusicListUI.start(activity, musicBrief.getRoomId());
            }
        });

        AvatarImageLoader.displayAvatar(musicBrief.getRoomId(), holder.avatar, imageOptions);
        // The overlay drawable must be an AnimationDrawable. It is started only on the row whose
        // room id MusicPlaylistManager reports as playing while the play list is open, and stopped
        // in every other case.
        AnimationDrawable anim = (AnimationDrawable) holder.overlayIcon.getDrawable();
        // Members get a play button on rows that are not playing. On the playing row, the loaded
        // music's getMusicId replaces the brief's text. Non-members never see the play button.
        if (ChatRoomManager.isRoomMember(MasterManager.getMasterId())) {//是本房间成员
            holder.overlayIcon.setVisibility(View.VISIBLE);
            if (MusicPlaylistManager.isPlayingMusicId(musicBrief.getRoomId()) && MusicPlaylistManager.isPlaylistOpen()) {
                holder.musicNameArtist.setText(MusicPlaylistManager.getLoadedMusic().getMusicId());
                holder.overlayIcon.setVisibility(View.VISIBLE);
                anim.start();
                holder.playButton.setVisibility(View.INVISIBLE);
            } else {
                holder.overlayIcon.setVisibility(View.INVISIBLE);
                anim.stop();
                holder.playButton.setVisibility(View.VISIBLE);
            }
        } else {//不是本房间成员
            holder.playButton.setVisibility(View.INVISIBLE);
            if (MusicPlaylistManager.isPlayingMusicId(musicBrief.getRoomId()) && MusicPlaylistManager.isPlaylistOpen()) {
                holder.overlayIcon.setVisibility(View.VISIBLE);
                anim.start();
            } else {
                holder.overlayIcon.setVisibility(View.INVISIBLE);
                anim.stop();
            }
        }
        SpannableStringBuilder spanStr = new SpannableStringBuilder(getContext().getString(R.string.chat_room_music_come_from_share_room, musicBrief.getMusicName()));
        // The span starts at index 3 and ends at the name length plus 4, so the formatted string
        // must hold the name starting at that offset. For example, a name of 6 characters colours
        // indices 3 to 9. If the string were shorter than that end, setSpan would throw.
        spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#fc6577")),
                3, musicBrief.getMusicName().length() + 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        holder.masterInfo.setText(spanStr);
        return convertView;
    }

    protected static class ShareViewHolder {
        TextView masterInfo;
        TextView musicNameArtist;
        RecyclingImageView avatar;
        ImageView gotoRoomListButton;
        ImageView playButton;
        ImageView overlayIcon;
    }

}
