/*
 * Shows user search results (RenlaliaUserItem) in the same row layout as the friend search, with
 * invite and voice-intro controls. Unlike the friend list, every field is read from the item
 * itself, and parts of the nickname matching keyword are highlighted by getContainFaceColorString.
 * Invites follow the same path: the id goes into invitedIds, through InviteCache.filterInvitable,
 * then to the ChatRoomApi calls, using the details from setRoomInfo. One shared
 * AudioPlaybackManager has this adapter as its LogSink, so its callbacks rebind the rows, and
 * setStopped ends playback and blocks auto-play after downloads.
 */
package chatroom.invite.search;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import com.torvedor.music.R;

import common.audio.playback.AudioPlaybackManager;
import common.audio.playback.impl.PlaybackGuardImpl;
import common.audio.callback.LogSink;
import common.avatar.OrnamentAvatarLoader;
import common.cache.ApkFileCache;
import common.cache.UserCardLoader;
import common.ui.BaseListAdapter;
import common.ui.ProfileUiHelper;

import api.cpp.request.ChatRoomApi;
import chatroom.invite.cache.InviteCache;
import friend.FriendHomeUI;
import renlalia.model.RenlaliaUserItem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 查询好友添加好友列表的适配器
 */
public class UserSearchAdapter extends BaseListAdapter implements AdapterView.OnItemClickListener, LogSink {

    /**
     * Set by setKeyword and read only when a row is bound, so a new keyword shows only after the
     * list is refreshed.
     */
    private String keyword;
    private boolean stopped;
    private int roomId;
    /**
     * Holds the ids invited through this adapter. Presses add to it, only clearInvited empties it,
     * and each bind enables or disables the invite button from it.
     */
    private Set<Integer> invitedIds;
    private int roomType;
    private long sessionId;

    @Override
    public View getView(Object object, int position, View convertView, ViewGroup container) {
        // The data list must hold RenlaliaUserItem objects, or this cast throws.
        RenlaliaUserItem item = (RenlaliaUserItem) object;
        return bindUserView(item, position, convertView, container);
    }


    /**
     * 语音介绍播放
     */
    private AudioPlaybackManager voicePlayer;
    private ImageOptions avatarOptions;


    public UserSearchAdapter(Context context, List dataList) {
        super(context, dataList);
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        // The options used for every avatar are the ones built here, which draw round avatars with
        // the same fallback drawable while loading and on failure.
        avatarOptions = builder.build();
        builder.isGrayscale(true);

        invitedIds = new HashSet<>();
        // The adapter passes itself as the LogSink, so player callbacks reach notifyDataSetChanged
        // and the play/stop icons are redrawn.
        voicePlayer = new AudioPlaybackManager(getContext(), this, new PlaybackGuardImpl());
    }

    /**
     * 设置直播间信息
     *
     * @param roomId      直播间ID
     * @param sessionId   直播ID，唯一标识
     * @param roomType    直播间类型
     */
    public void setRoomInfo(int roomId, long sessionId, int roomType){
        this.roomId = roomId;
        this.sessionId = sessionId;
        this.roomType = roomType;
    }

    /**
     * 绑定用户信息
     *
     * @param convertView 重复利用的View组件
     * @param position    列表项在列表中的位置
     * @param parent      列表组件
     * @param user      用户信息
     * @return 返回的View
     */
    public View bindUserView(RenlaliaUserItem user, int position, View convertView, ViewGroup parent) {
        UserItemHolder holder = null;

        // A new row is inflated and its views are cached in a holder kept as the tag. Recycled
        // rows read that holder back.
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_room_user_search, null);
            holder = new UserItemHolder();

            holder.avatar = (RecyclingImageView) convertView.findViewById(R.id.query_avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.query_nickname);

            holder.sexAndAge = (TextView) convertView.findViewById(R.id.query_sex_and_age);
            holder.networkType = (ImageView) convertView.findViewById(R.id.query_network_type);
            holder.onlineState = convertView.findViewById(R.id.query_online_state);

            holder.signature = (TextView) convertView.findViewById(R.id.query_signature);
            holder.location = (TextView) convertView.findViewById(R.id.query_location);

            holder.chatRoomTypeIcon = (ImageView) convertView.findViewById(R.id.query_icon_chat_room_type);

            holder.voiceIntroLayout = convertView.findViewById(R.id.renlalia_search_voice_introduce);
            holder.voiceIntroIcon = (ImageView) convertView.findViewById(R.id.renlalia_voice_introduce);

            holder.inviteButton = (TextView) convertView.findViewById(R.id.invite_btn);
            convertView.setTag(holder);
        } else {
            holder = (UserItemHolder) convertView.getTag();
        }

        OrnamentAvatarLoader.loadAvatarWithOptions(user.getUserId(), holder.avatar, avatarOptions);
        // The nickname gets small emoji images, and any match of the current keyword is colored.
        SpannableStringBuilder tempName = ParseIOSEmoji.getContainFaceColorString(getContext(), user.getUserName(), keyword, ParseIOSEmoji.EmojiType.SMALL);
        ViewHelper.setEllipsize(holder.nickname, tempName, 180);

        ProfileUiHelper.applyFriendGenderAge(holder.sexAndAge, user.getGender(), Integer.valueOf(user.getBirthday()));

        // An empty area hides the view as INVISIBLE, so it still takes up its space in the row.
        if (TextUtils.isEmpty(user.getArea())) {
            holder.location.setVisibility(View.INVISIBLE);
        } else {
            holder.location.setVisibility(View.VISIBLE);
            holder.location.setText(user.getArea());
        }

        // 用戶签名
        SpannableStringBuilder signature = ParseIOSEmoji.getContainFaceString(getContext(), user.getSignature(), ParseIOSEmoji.EmojiType.SMALL);

        // An empty signature is hidden the same way. Otherwise it is shortened to the width passed
        // to setEllipsize.
        if (TextUtils.isEmpty(signature)) {
            holder.signature.setVisibility(View.INVISIBLE);
        } else {
            holder.signature.setVisibility(View.VISIBLE);
            ViewHelper.setEllipsize(holder.signature, signature, 226.7f);
        }

        // The tag is refreshed on every bind, so a recycled row's avatar click opens the user it
        // now shows. The context must be an Activity for the cast inside the listener.
        holder.avatar.setTag(user);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RenlaliaUserItem f = (RenlaliaUserItem) v.getTag();
                if (f != null) {
                    FriendHomeUI.start((Activity) getContext(), f.getUserId(), 16, 2);
                }
            }
        });

        // The button is enabled or disabled on every bind. This keeps a recycled row from carrying
        // a disabled state over to a user who has not been invited.
        holder.inviteButton.setEnabled(!invitedIds.contains(user.getUserId()));
        holder.inviteButton.setTag(user);
        holder.inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 邀请用户加入房间
                v.setEnabled(false);
                RenlaliaUserItem w = (RenlaliaUserItem) v.getTag();
                inviteUser(w);
            }
        });

        holder.onlineState.setVisibility(View.GONE);
        holder.networkType.setVisibility(View.GONE);

        // A voiceIntroState of 1 or more shows the voice control. Otherwise the icon is hidden,
        // because a recycled row may still show it.
        if (user.getVoiceIntroState() >= 1) {
            holder.voiceIntroLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            bindVoiceIntro(user, holder);
        } else {
            holder.voiceIntroIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * The id is recorded first, then filterInvitable splits it. An id placed into uidSets goes to
     * roomInvite, and a returned id goes to inviteFriendJoinRoom. For id 7, returning [7] with
     * uidSets empty calls only inviteFriendJoinRoom. The success toast is shown whichever path
     * runs.
     */
    private void inviteUser(RenlaliaUserItem renlaliaUserItem) {
        this.invitedIds.add(renlaliaUserItem.getUserId());
        int[] uids = {renlaliaUserItem.getUserId()};
        Set<Integer> uidSets = new HashSet<>();
        int[] invitableIds = InviteCache.filterInvitable(uids, uidSets);
        if (!uidSets.isEmpty()) {
            ChatRoomApi.roomInvite(uidSets);
        }

        Toast.makeText(getContext(), R.string.friends_invite_success, Toast.LENGTH_SHORT).show();

        if (invitableIds.length > 0) {
            // The name sent with the invite comes from the card loaded for roomId.
            UserCard item = UserCardLoader.getUserCard(roomId, null);
            ChatRoomApi.inviteFriendJoinRoom(roomId, item.getUserName(), sessionId, roomType, invitableIds);
        }
    }

    /**
     * Empties the set but does not refresh the list, so visible buttons re-enable only when their
     * rows are rebound.
     */
    public void clearInvited(){
        invitedIds.clear();
    }

    /**
     * Tapping a row does nothing. Actions are on the avatar, the invite button and the voice icon.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Stores the highlight term without refreshing the list. The caller must trigger a rebind for
     * it to show.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Caches a row's child views and is stored as the row view's tag.
     */
    private class UserItemHolder {
        RecyclingImageView avatar;
        TextView nickname;
        ImageView networkType;

        TextView sexAndAge;
        View onlineState;
        TextView signature;
        TextView location;

        ImageView chatRoomTypeIcon;

        View voiceIntroLayout;
        ImageView voiceIntroIcon;

        TextView inviteButton;
    }

    /**
     * 绑定好友语音介绍信息
     *
     * @param user 好友信息
     * @param holder 数据Holder
     */
    private void bindVoiceIntro(final RenlaliaUserItem user, UserItemHolder holder) {
        // The file path is computed once per bind. The item is also tagged on the icon, and the
        // click reads the tagged item for the existence check and for the download.
        final String path = ApkFileCache.getApkPath(user.getUserId());
        holder.voiceIntroIcon.setVisibility(View.VISIBLE);
        holder.voiceIntroIcon.setTag(user);

        // The stop icon appears only while this row's path is the player's current file.
        int iconId = voicePlayer.isCurrentFile(path) ? R.drawable.wangyou_voice_intro_stop_selector : R.drawable.wangyou_voice_intro_start_selector;
        holder.voiceIntroIcon.setImageResource(iconId);
        holder.voiceIntroIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RenlaliaUserItem w = (RenlaliaUserItem) v.getTag();
                // Tapping the playing row stops it. Otherwise any current intro is stopped, then
                // this one plays from disk or is fetched first.
                if (voicePlayer.isCurrentFile(path)) {
                    voicePlayer.stop();
                } else {
                    voicePlayer.stop();

                    // 本地已有语音文件则直接播放
                    if (ApkFileCache.apkExists(w.getUserId())) {
                        voicePlayer.play(path, 3, null);
                    } else {
                        // When offline, only a toast is shown and no download starts. Earlier
                        // playback has already been stopped.
                        if (!NetworkHelper.isConnected(getContext())) {
                            AppUtils.showToast(R.string.common_network_unavailable);
                            return;
                        }

                        // 异步下载语音文件
                        ApkFileCache.downloadAsync(w.getUserId(), w.getVoiceIntroState(),
                                new ApkFileCache.DownloadListener() {

                                    @Override
                                    public void onCompleted(boolean succeeded, String apkPath) {
                                        if (succeeded) {
                                            // Playback starts only if setStopped(true) has not
                                            // been called. It stops first, because another intro
                                            // may have started during the download.
                                            if (!stopped) {
                                                voicePlayer.stop();
                                                voicePlayer.play(path, 3, null);
                                            }
                                        } else {
                                            // On failure only a toast is shown, and the icon stays
                                            // in its start state.
                                            AppUtils.showToast(getString(R.string.common_toast_dowload_failed));
                                        }
                                    }
                                });
                    }
                }
            }
        });
    }

    /**
     * The log, warn and error callbacks all rebind the full list so the voice icons match the
     * player.
     */
    @Override
    public void log(String tag, Object msg) {
        notifyDataSetChanged();
    }

    @Override
    public void warn(String throwable, Object msg) {
        notifyDataSetChanged();
    }

    /**
     * Report callbacks are ignored.
     */
    @Override
    public void report(String tag, int id, int what, Object msg) {
        /* do nothing */
    }

    @Override
    public void error(String throwable, Object msg) {
        notifyDataSetChanged();
    }

    /**
     * 设置是否停止
     */
    public void setStopped(boolean stopped) {
        // Playback is stopped for either value. The flag only controls auto-play once a download
        // finishes.
        this.stopped = stopped;
        voicePlayer.stop();
    }
}
