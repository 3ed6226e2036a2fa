/*
 * Binds each RenlaliaUserItem into a search result row: avatar, nickname with the search keyword
 * highlighted, gender and age, location, signature and a voice intro button. Each inflated row
 * gets a RenlaliaSearchViewHolder stored as its tag. One AudioPlaybackManager serves all rows: a
 * row's button shows stop or start by checking whether its cached file is the one playing, and the
 * player's log, warn and error callbacks redraw the list so the icons follow playback. A voice
 * intro not yet cached is downloaded first, unless setPlaybackPaused has set the paused flag.
 * onItemClick opens the chosen user's friend page.
 */
package renlalia.adapter;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import com.torvedor.music.R;

import common.audio.callback.LogSink;
import common.audio.playback.AudioPlaybackManager;
import common.audio.playback.impl.PlaybackGuardImpl;
import common.avatar.OrnamentAvatarLoader;
import common.cache.ApkFileCache;
import common.ui.BaseListAdapter;
import common.ui.ProfileUiHelper;

import friend.FriendHomeUI;

import java.util.List;

import renlalia.RenlaliaSearchUI;
import renlalia.model.RenlaliaUserItem;

/**
 * 玩友搜索结果适配器
 */
public class RenlaliaSearchAdapter extends BaseListAdapter
        implements AdapterView.OnItemClickListener, LogSink {

    private ImageOptions avatarOptions; // 头像的ImageOptions
    private AudioPlaybackManager audioPlayer;//音频播放器
    /**
     * Checked only in the download callback, so a download that finishes after a pause doesn't
     * start playback.
     */
    private boolean playbackPaused; // 是否已停止播放（例如暂停页面播放等等）

    /**
     * Null until setHighlightKeyword is called. It is read on each bind, so callers must refresh
     * the list after changing it.
     */
    private String highlightKeyword; //昵称关键字高亮

    /** 构造函数 */
    public RenlaliaSearchAdapter(Context context, List<?> list) {
        super(context, list);

        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();

        builder.isGrayscale(true);

        // Passing this as the LogSink means playback callbacks trigger notifyDataSetChanged, which
        // redraws the play and stop icons.
        audioPlayer = new AudioPlaybackManager(getContext(), this, new PlaybackGuardImpl());
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        final RenlaliaUserItem userItem = (RenlaliaUserItem) item;
        return getItemView(userItem, position, convertView, parent);
    }

    public View getItemView(final RenlaliaUserItem userItem, int position, View convertView, ViewGroup parent) {
        final RenlaliaSearchViewHolder viewHolder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_renlalia_search, null);
            // The holder's constructor runs all the findViewById lookups once per inflated view.
            viewHolder = new RenlaliaSearchViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RenlaliaSearchViewHolder) convertView.getTag();
        }

        // 头像
        OrnamentAvatarLoader.loadAvatarWithOptions(userItem.getUserId(), viewHolder.avatarView, avatarOptions);
        // 昵称
        String nickname = ProfileUiHelper.getDisplayName(userItem.getUserId(), null);
        // Only an empty display name falls back to the user name. The chosen name is then
        // highlighted with highlightKeyword and ellipsized at a width of 200.
        if ("".equals(nickname)) {
            nickname = userItem.getUserName();
        }
        SpannableStringBuilder nicknameSpan = ParseIOSEmoji.getContainFaceColorString(getContext(), nickname, highlightKeyword, ParseIOSEmoji.EmojiType.SMALL);
        ViewHelper.setEllipsize(viewHolder.nicknameView, nicknameSpan, 200f);
        // 性别年龄
        ProfileUiHelper.applyFriendGenderAge(viewHolder.sexAgeView, userItem.getGender(), Integer.valueOf(userItem.getBirthday()));
        // 位置
        if (TextUtils.isEmpty(userItem.getArea())) {
            viewHolder.locationView.setVisibility(View.GONE);
        } else {
            viewHolder.locationView.setVisibility(View.VISIBLE);
            viewHolder.locationView.setText(userItem.getArea());
        }
        // 签名
        SpannableStringBuilder contentString = ParseIOSEmoji.getContainFaceString(getContext(), userItem.getSignature(), ParseIOSEmoji.EmojiType.SMALL);
        if (TextUtils.isEmpty(contentString)) {
            // INVISIBLE rather than GONE, so the row keeps the signature's space when there is
            // none.
            viewHolder.signatureView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.signatureView.setVisibility(View.VISIBLE);
            ViewHelper.setEllipsize(viewHolder.signatureView, contentString, 226.7f);
        }
        // 在线状态
        viewHolder.onlineStateView.setVisibility(View.GONE);
        viewHolder.networkTypeIcon.setVisibility(View.GONE);// 网络类型
        // 语音介绍
        if (userItem.getVoiceIntroState() >= 1) {
            viewHolder.voiceIntroLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            bindVoiceIntro(userItem, viewHolder);
        } else {
            // Hides the icon for users without an intro, so a recycled row doesn't keep a button
            // from the last user.
            viewHolder.voiceIntroIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    public static class RenlaliaSearchViewHolder {
        public RecyclingImageView avatarView; // 头像
        public TextView nicknameView; // 昵称
        public TextView sexAgeView; // 年龄性别组合
        public ImageView networkTypeIcon;// 网络类型
        public View onlineStateView; // 在线状态
        public TextView signatureView; // 签名
        public TextView locationView; // 位置
        public ImageView chatRoomTypeIcon; // 聊天室类型图标
        public View voiceIntroLayout; // 语音介绍布局
        public ImageView voiceIntroIcon; // 语音介绍图标

        public RenlaliaSearchViewHolder(View rootView) {
            avatarView = (RecyclingImageView) rootView.findViewById(R.id.query_avatar);
            nicknameView = (TextView) rootView.findViewById(R.id.query_nickname);
            sexAgeView = (TextView) rootView.findViewById(R.id.query_sex_and_age);
            networkTypeIcon = (ImageView) rootView.findViewById(R.id.query_network_type);
            onlineStateView = rootView.findViewById(R.id.query_online_state);
            signatureView = (TextView) rootView.findViewById(R.id.query_signature);
            locationView = (TextView) rootView.findViewById(R.id.query_location);
            chatRoomTypeIcon = (ImageView) rootView.findViewById(R.id.query_icon_chat_room_type);
            voiceIntroLayout = rootView.findViewById(R.id.renlalia_search_voice_introduce);
            voiceIntroIcon = (ImageView) rootView.findViewById(R.id.renlalia_voice_introduce);
        }
    }

    /**
     * 语音介绍，已下载则直接播放，否则先下载再播放
     */
    private void bindVoiceIntro(final RenlaliaUserItem item, final RenlaliaSearchViewHolder viewHolder) {
        // The cache path for this user is used both to tell whether this row's file is playing and
        // as the file to play.
        final String path = ApkFileCache.getApkPath(item.getUserId());
        viewHolder.voiceIntroIcon.setVisibility(View.GONE);
        // The item is kept on the icon so the click handler reads the user from the clicked view.
        viewHolder.voiceIntroIcon.setTag(item);
        // Shows the stop selector when this row's file is the one playing, otherwise start;
        // redraws from the sink callbacks keep it current.
        int imageResId = audioPlayer.isCurrentFile(path) ? R.drawable.wangyou_voice_intro_stop_selector : R.drawable.wangyou_voice_intro_start_selector;
        viewHolder.voiceIntroIcon.setImageResource(imageResId);
        viewHolder.voiceIntroIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RenlaliaUserItem user = (RenlaliaUserItem) view.getTag();
                // Clicking the playing row stops it. Any other row first stops the current
                // playback, then plays the cached file or downloads it.
                if (audioPlayer.isCurrentFile(path)) {
                    audioPlayer.stop();
                } else {
                    audioPlayer.stop();
                    if (ApkFileCache.apkExists(user.getUserId())) {
                        audioPlayer.play(path, AudioManager.STREAM_MUSIC, null);
                    } else {
                        // With no network a toast is shown and no download starts.
                        if (!NetworkHelper.isConnected(getContext())) {
                            AppUtils.showToast(R.string.common_network_unavailable);
                            return;
                        }
                        // The download runs async: on failure it shows a toast; if playback was
                        // paused meanwhile it does nothing; otherwise it plays the file.
                        ApkFileCache.downloadAsync(user.getUserId(), user.getVoiceIntroState(), new ApkFileCache.DownloadListener() {
                            @Override
                            public void onCompleted(boolean success, String errorMsg) {
                                if (!success) {
                                    AppUtils.showToast(getContext().getString(R.string.common_toast_dowload_failed));
                                    return;
                                }
                                if (playbackPaused) {
                                    return;
                                }
                                // Stopping first clears anything another row started while the
                                // download ran.
                                audioPlayer.stop();
                                audioPlayer.play(path, AudioManager.STREAM_MUSIC, null);
                            }
                        });
                    }
                }
            }
        });
    }


    @Override
    public void report(String tag, int severity, int code, Object object) {
    }

    @Override
    public void log(String tag, Object object) {
        notifyDataSetChanged();
    }

    @Override
    public void warn(String tag, Object object) {
        notifyDataSetChanged();
    }

    @Override
    public void error(String tag, Object object) {
        notifyDataSetChanged();
    }

    /**
     * 设置搜索关键字
     *
     * @param keyword 关键字
     */
    public void setHighlightKeyword(String keyword) {
        highlightKeyword = keyword;
    }

    /**
     * 设置播放暂停状态，并停止当前播放
     *
     * @param pause 是否暂停
     */
    public void setPlaybackPaused(boolean pause) {
        // Also stops playback at once. Setting false only lets later downloads play again and
        // resumes nothing.
        playbackPaused = pause;
        audioPlayer.stop();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The item is read through the AdapterView's adapter at the clicked position, and a null
        // item is skipped.
        RenlaliaUserItem renlaliaUserItem = (RenlaliaUserItem) adapterView.getAdapter().getItem(position);
        if (renlaliaUserItem != null) {
            // 打开友人页
            FriendHomeUI.startWithCallback((Activity) getContext(), renlaliaUserItem.getUserId(), 16, 2, RenlaliaSearchUI.class);
        }
    }
}
