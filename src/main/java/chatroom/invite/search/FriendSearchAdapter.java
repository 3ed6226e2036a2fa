/*
 * Shows the current user's friends as search-result rows and lets each one be invited to a chat
 * room or have their voice intro played. Each row's text comes from the UserCard that
 * UserCardLoader returns for the friend's id, not from the Friend object itself. Pressing invite
 * adds the id to invitedIds, so later binds keep that button disabled until clearInvited runs. The
 * id is then passed through InviteCache.filterInvitable to the two ChatRoomApi invite calls, using
 * the room details stored by setRoomInfo. All rows share one AudioPlaybackManager that has this
 * adapter as its LogSink, and setStopped halts playback and blocks auto-play after a download
 * finishes.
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

import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.Combo2;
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

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 查询好友添加好友列表的适配器
 */
public class FriendSearchAdapter extends BaseListAdapter implements AdapterView.OnItemClickListener, LogSink {

    /**
     * Room details are read only by inviteFriend. They stay 0 until setRoomInfo is called, so any
     * invite sent before that call carries zeros.
     */
    private int roomId;
    private long sessionId;
    private int roomType;
    /**
     * Holds the user ids invited through this adapter. Each invite press adds one id, only
     * clearInvited empties the set, and bindFriendView reads it to decide whether each invite
     * button is enabled.
     */
    private Set<Integer> invitedIds;
    /**
     * Set only by setStopped and read when a voice download completes, to decide whether the
     * downloaded intro should start playing.
     */
    private boolean stopped;

    /**
     * BaseListAdapter passes each list item as an Object. It is cast to Friend here, so the data
     * list must hold Friend instances or a ClassCastException is thrown.
     */
    @Override
    public View getView(Object object, int position, View convertView, ViewGroup container) {
        return bindFriendView((Friend) object, position, convertView, container);
    }


    /**
     * 语音介绍播放
     */
    private AudioPlaybackManager voicePlayer;
    /**
     * Built once in the constructor and shared by every row. It draws round avatars and shows the
     * same fallback drawable while loading and on failure.
     */
    private ImageOptions avatarOptions;


    public FriendSearchAdapter(Context context, List dataList) {
        super(context, dataList);
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();
        invitedIds = new HashSet<>();
        // The adapter passes itself as the LogSink. As a result, the player's log, warn and error
        // callbacks reach notifyDataSetChanged, which rebinds the rows so each play/stop icon is
        // recomputed.
        voicePlayer = new AudioPlaybackManager(getContext(), this, new PlaybackGuardImpl());
    }

    /**
     * 设置直播间信息
     *
     * @param roomId      直播ID
     * @param sessionId   直播ID，唯一标识
     * @param roomType    直播类型
     */
    public void setRoomInfo(int roomId, long sessionId, int roomType){
        this.roomId = roomId;
        this.sessionId = sessionId;
        this.roomType = roomType;
    }

    /**
     * 绑定好友信息
     *
     * @param convertView 重复利用的View组件
     * @param position    列表项在列表中的位置
     * @param parent      列表组件
     * @param friend      好友信息
     * @return 返回的View
     */
    public View bindFriendView(Friend friend, int position, View convertView, ViewGroup parent) {
        FriendItemHolder holder = null;

        // The first bind of a row inflates the layout and caches its view lookups in a holder
        // stored as the row's tag. Recycled rows reuse that holder instead of calling findViewById
        // again.
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_room_user_search, null);
            holder = new FriendItemHolder();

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
            holder = (FriendItemHolder) convertView.getTag();
        }

        OrnamentAvatarLoader.loadAvatarWithOptions(friend.getUserId(), holder.avatar, avatarOptions);
        // The card is looked up by the friend's user id with no callback. The nickname,
        // gender/age, area and voice-intro state below are all read from this card.
        final UserCard card = UserCardLoader.getUserCard(friend.getUserId(), null);
        // 用戶昵称
        SpannableStringBuilder tempName = ParseIOSEmoji.getContainFaceString(getContext(), card.getUserName(),
                ParseIOSEmoji.EmojiType.SMALL);
        // The nickname, with emoji rendered as small images, is shortened to fit the width passed
        // here.
        ViewHelper.setEllipsize(holder.nickname, tempName, 180);

        ProfileUiHelper.applyFriendGenderAge(holder.sexAndAge, card.getGenderType(), card.getBirthday());

        // The tag is reset on every bind. A recycled row's avatar click therefore opens the friend
        // it currently shows.
        holder.avatar.setTag(friend);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Friend f = (Friend) v.getTag();
                if (f != null) {
                    // The context is cast to Activity, so this adapter must be created with an
                    // Activity context.
                    FriendHomeUI.start((Activity) getContext(), f.getUserId(), 16, 2);
                }
            }
        });



        // The button state is set in both directions. Otherwise a recycled row whose button was
        // disabled would stay disabled when it shows a friend who has not been invited.
        holder.inviteButton.setEnabled(!invitedIds.contains(friend.getUserId()));
        holder.inviteButton.setTag(friend);
        // The pressed button is disabled right away. Adding the id to invitedIds inside
        // inviteFriend keeps it disabled when the row is rebound.
        holder.inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 邀请好友加入房间
                v.setEnabled(false);
                Friend f = (Friend) v.getTag();
                inviteFriend(f.getUserId());
            }
        });

        // The online-state and network-type views are hidden on every row of this list.
        holder.onlineState.setVisibility(View.GONE);
        holder.networkType.setVisibility(View.GONE);

        // An empty area makes the view INVISIBLE rather than GONE, so it keeps its space in the
        // layout.
        if (TextUtils.isEmpty(card.getArea())) {
            holder.location.setVisibility(View.INVISIBLE);
        } else {
            holder.location.setVisibility(View.VISIBLE);
            holder.location.setText(card.getArea());
        }

        // 用戶签名
        SpannableStringBuilder signature = ParseIOSEmoji.getContainFaceString(getContext(), UserCardLoader.getUserCard(friend.getUserId(), null).getSignature(), ParseIOSEmoji.EmojiType.SMALL);

        // An empty signature hides the view the same way. Otherwise the emoji-rendered text is
        // shortened to the width passed to setEllipsize.
        if (TextUtils.isEmpty(signature)) {
            holder.signature.setVisibility(View.INVISIBLE);
        } else {
            holder.signature.setVisibility(View.VISIBLE);
            ViewHelper.setEllipsize(holder.signature, signature, 226.7f);
        }

        // A voiceIntroState of 1 or more shows the play control. The same value is later passed to
        // downloadAsync.
        if (card.getVoiceIntroState() >= 1) {
            holder.voiceIntroLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // The friend and its card are paired so that bindVoiceIntro can read both the id and
            // the voice-intro state.
            bindVoiceIntro(new Combo2<Friend, UserCard>(friend, card), holder);
        } else {
            // The icon must be hidden explicitly, because a recycled row may still show it from an
            // earlier friend.
            holder.voiceIntroIcon.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * 绑定好友语音介绍信息
     *
     * @param item 好友信息
     * @param holder 数据Holder
     */
    private void bindVoiceIntro(final Combo2<Friend, UserCard> item, FriendItemHolder holder) {
        final Friend friend = item.getV1();
        final UserCard card = item.getV2();
        // The local file path for this user's voice intro. It is fixed at bind time and used both
        // to compare against the player's current file and to start playback.
        final String path = ApkFileCache.getApkPath(friend.getUserId());

        holder.voiceIntroIcon.setVisibility(View.VISIBLE);

        // The stop icon appears only when the player's current file is this row's path. Rebinding
        // after a player callback switches the icon.
        int iconId = voicePlayer.isCurrentFile(path) ? R.drawable.wangyou_voice_intro_stop_selector : R.drawable.wangyou_voice_intro_start_selector;
        holder.voiceIntroIcon.setImageResource(iconId);
        holder.voiceIntroIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is playing stops it. Any other tap first stops whatever is
                // playing, then plays this intro from disk or downloads it.
                if (voicePlayer.isCurrentFile(path)) {
                    voicePlayer.stop();
                } else {
                    voicePlayer.stop();

                    // 本地已有语音文件则直接播放
                    if (ApkFileCache.apkExists(friend.getUserId())) {
                        voicePlayer.play(path, 3, null);
                    } else {
                        // With no network, a toast is shown and no download starts. The earlier
                        // stop() call still ends any intro that was playing.
                        if (!NetworkHelper.isConnected(getContext())) {
                            AppUtils.showToast(R.string.common_network_unavailable);
                            return;
                        }

                        // 异步下载语音文件
                        ApkFileCache.downloadAsync(friend.getUserId(), card.getVoiceIntroState(),
                                new ApkFileCache.DownloadListener() {

                            @Override
                            public void onCompleted(boolean succeeded, String apkPath) {
                                if (succeeded) {
                                    // Playback starts only if setStopped(true) has not been
                                    // called. stop() runs first because another intro may have
                                    // started while the file was downloading.
                                    if (!stopped) {
                                        voicePlayer.stop();
                                        voicePlayer.play(path, 3, null);
                                    }
                                } else {
                                    // A failed download only shows a toast. The icon keeps its
                                    // start state, because no playback begins.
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
     * The log, warn and error callbacks all rebind the whole list so the play/stop icons follow
     * the player's state.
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
     * Report callbacks are ignored and do not refresh the list.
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
     * Tapping a row does nothing. All actions are on the avatar, the invite button and the voice
     * icon.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Caches a row's child views. It is stored as the row view's tag and filled only when the row
     * is first inflated.
     */
    private class FriendItemHolder {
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
     * Empties the invited set without calling notifyDataSetChanged, so buttons on visible rows are
     * re-enabled only when those rows are next bound.
     */
    public void clearInvited(){
        invitedIds.clear();
    }

    /**
     * 设置是否停止
     */
    public void setStopped(boolean stopped) {
        // Playback is stopped whatever the value passed. The flag only controls auto-play in the
        // download callback.
        this.stopped = stopped;
        voicePlayer.stop();
    }

    /**
     * filterInvitable splits the single id into two groups. Ids it puts into uidSets go to
     * roomInvite, and ids it returns go to inviteFriendJoinRoom. For userId 42, if it returns [42]
     * and leaves uidSets empty, only inviteFriendJoinRoom is called. The success toast is shown in
     * every case.
     */
    private void inviteFriend(int userId){
        this.invitedIds.add(userId);
        int[] uids = {userId};
        Set<Integer> uidSets = new HashSet<>();
        int[] invitableIds = InviteCache.filterInvitable(uids, uidSets);
        if (!uidSets.isEmpty()) {
            ChatRoomApi.roomInvite(uidSets);
        }

        Toast.makeText(getContext(), R.string.friends_invite_success, Toast.LENGTH_SHORT).show();

        if (invitableIds.length > 0) {
            // The name sent with the invite is the user name on the card loaded for roomId.
            UserCard item = UserCardLoader.getUserCard(roomId, null);
            ChatRoomApi.inviteFriendJoinRoom(roomId, item.getUserName(), sessionId, roomType, invitableIds);
        }
    }
}
