/*
 * Binds rows of a list of users who share one profile label. Each row first gets the avatar, the
 * label chip and the nickname from the list item. An asynchronously loaded user card then fills in
 * gender and age, area, signature and the voice intro. ViewHolder.userId ties a recycled row to
 * the user it currently shows, and both the rebind check and the card callback compare against it
 * so stale results are dropped. Voice intros share one AudioPlaybackManager whose log, warn and
 * error callbacks redraw the list, and setStopped halts playback.
 */
package renlalia.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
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
import common.cache.UserCardLoader;
import common.ui.BaseListAdapter;
import common.ui.ProfileUiHelper;
import friend.util.FriendManager;
import profile.data.LabelRef;
import profile.label2.LabelManager;
import renlalia.model.RenlaliaUserItem;

public class RenlaliaSearchLabelAdapter extends BaseListAdapter implements LogSink {
    /**
     * Label shown on every row, set through setProfileLabel; bindUserRow dereferences it, so it
     * must be set before the first row binds.
     */
    private LabelRef profileLabel;
    /**
     * Rounded avatar options that use the failed-avatar drawable both while loading and on
     * failure.
     */
    private ImageOptions imageOptions;
    private AudioPlaybackManager voicePlayer;
    /**
     * Card callbacks post to this handler before touching views, so it must run on the main looper
     * because Android views may only be changed there.
     */
    private Handler handler;
    /**
     * Set by setStopped; while true, a voice download that finishes later does not start playback.
     */
    private boolean stopped;

    public RenlaliaSearchLabelAdapter(Context context, Handler handler) {
        super(context);
        this.handler = handler;
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        imageOptions = builder.build();
        builder.isGrayscale(true);
        // The adapter passes itself as the LogSink, so player events reach log, warn and error
        // below, and those redraw the list.
        voicePlayer = new AudioPlaybackManager(getContext(), this, new PlaybackGuardImpl());
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        // Unchecked cast: an item that is not a RenlaliaUserItem throws ClassCastException here.
        return bindView((RenlaliaUserItem) item, position, convertView, parent);
    }

    public View bindView(final RenlaliaUserItem userItem, final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with a null parent, so layout params declared on the layout's root element
            // are not applied.
            convertView = getLayoutInflater().inflate(R.layout.item_renlalia_search_label, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A fresh holder starts with userId 0, so a new row always binds unless the item's id is
        // 0. A row recycled from user 1001 to user 1002 is rebound, while the same user skips
        // redrawing the avatar and label.
        if (viewHolder.userId != userItem.getUserId()) {
            bindUserRow(userItem, viewHolder);
        }

        // Recorded after binding so the card callback below can tell whether the row still shows
        // this user.
        viewHolder.userId = userItem.getUserId();

        final ViewHolder holder = viewHolder;
        // 加载用户资料卡，仅在条目仍对应同一用户时刷新
        UserCardLoader.loadUserCard(userItem.getUserId(), new Callback() {

            @Override
            public void onTimeout(int seq) {

            }

            @Override
            public void onCallback(int eventId, int seq, Object data) {
                onUserCardLoaded(eventId, seq, (UserCard) data);
            }

            public void onUserCardLoaded(int eventId, int seq, final UserCard userCard) {
                // Drops null cards and cards for a user the row no longer shows, for example after
                // the row was scrolled and reused before the load returned.
                if (userCard == null || holder.userId != userCard.getUserId()) {
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again inside the runnable because the row may be recycled
                        // between the post and the run.
                        if (holder.userId != userCard.getUserId()) {
                            return;
                        }
                        bindCardDetails(holder, userCard);
                    }
                });
            }
        }, false, true);
        return convertView;
    }

    public void setProfileLabel(LabelRef profileLabel) {
        this.profileLabel = profileLabel;
    }

    /**
     * Fills the row from the list item alone and hides the detail views; bindCardDetails shows the
     * ones the card has data for.
     */
    private void bindUserRow(RenlaliaUserItem userItem, ViewHolder holder) {
        // 头像
        OrnamentAvatarLoader.loadAvatarWithOptions(userItem.getUserId(), holder.avatarView, imageOptions);
        // 标签对应名字
        holder.labelView.setText(profileLabel.getLabelName());
        // 标签对应颜色
        holder.labelView.setTextColor(LabelManager.getLabelColor(profileLabel.getCategoryTag()));
        // mutate() gives this row its own drawable state, so changing the stroke does not recolor
        // other views that share the same background resource; the cast requires the background to
        // be a GradientDrawable.
        GradientDrawable drawable = (GradientDrawable) holder.labelView.getBackground().mutate();
        // The 0.5 dp stroke is converted to pixels and uses the same label color as the text.
        drawable.setStroke(ViewHelper.dp2px(getContext(), 0.5f), LabelManager.getLabelColor(profileLabel.getCategoryTag()));
        // 昵称
        String displayName = FriendManager.getDisplayName(userItem.getUserId());
        // With no display name the numeric id is shown, so user 1024 appears as "1024".
        if (TextUtils.isEmpty(displayName)) {
            displayName = String.valueOf(userItem.getUserId());
        }
        SpannableStringBuilder nickname = ParseIOSEmoji.getContainFaceString(getContext(), displayName, ParseIOSEmoji.EmojiType.SMALL);
        ViewHelper.setEllipsize(holder.nicknameView, nickname, 150);
        // 不显示信息
        holder.genderAgeView.setVisibility(android.view.View.GONE);
        holder.locationView.setVisibility(android.view.View.GONE);
        holder.signatureView.setVisibility(android.view.View.GONE);
        holder.voiceIntroButton.setVisibility(android.view.View.GONE);
    }

    /**
     * Runs from the handler post once the card matches the row, and redraws the nickname from the
     * card's user id.
     */
    private void bindCardDetails(ViewHolder holder, UserCard userCard) {
        // 昵称
        String displayName = FriendManager.getDisplayName(userCard.getUserId());
        if (TextUtils.isEmpty(displayName)) {
            displayName = String.valueOf(userCard.getUserId());
        }
        SpannableStringBuilder nickname = ParseIOSEmoji.getContainFaceString(getContext(), displayName, ParseIOSEmoji.EmojiType.SMALL);
        ViewHelper.setEllipsize(holder.nicknameView, nickname, 150);
        // 性别、年龄
        ProfileUiHelper.applyFriendGenderAge(holder.genderAgeView, userCard.getGenderType(), userCard.getBirthday());
        // 位置
        String area = userCard.getArea();
        // An empty area removes the location view from the layout (GONE), while an empty signature
        // below uses INVISIBLE and keeps its space.
        if (TextUtils.isEmpty(area)) {
            holder.locationView.setVisibility(View.GONE);
        } else {
            holder.locationView.setVisibility(View.VISIBLE);
            holder.locationView.setText(area);
        }
        // 宣言
        SpannableStringBuilder signature = ParseIOSEmoji.getContainFaceString(getContext(), userCard.getSignature(), ParseIOSEmoji.EmojiType.SMALL);
        if (TextUtils.isEmpty(signature)) {
            holder.signatureView.setVisibility(View.INVISIBLE);
        } else {
            holder.signatureView.setVisibility(View.VISIBLE);
            ViewHelper.setEllipsize(holder.signatureView, signature, 226.7f);
        }

        // 语音介绍
        if (userCard.getVoiceIntroState() >= 1) {
            holder.voiceIntroContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
            bindVoiceIntro(userCard, holder);
        } else {
            holder.voiceIntroButton.setVisibility(View.GONE);
        }
    }

    private void bindVoiceIntro(final UserCard userCard, final ViewHolder holder) {
        // The path is derived from the user id, and the same path is used both for the "currently
        // playing" check and for playback.
        final String voiceFile = ApkFileCache.getApkPath(userCard.getUserId());

        // 语音介绍按钮不可见
        holder.voiceIntroButton.setVisibility(View.GONE);

        // The card is stored as the button's tag, and the click handler reads it back from the
        // clicked view.
        holder.voiceIntroButton.setTag(userCard);
        // Stop icon when the player's current file is this user's intro, start icon otherwise; the
        // redraws triggered by the player callbacks re-evaluate this.
        int iconDrawableId = voicePlayer.isCurrentFile(voiceFile) ? R.drawable.wangyou_voice_intro_stop_selector : R.drawable.wangyou_voice_intro_start_selector;
        holder.voiceIntroButton.setImageResource(iconDrawableId);
        holder.voiceIntroButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserCard userCard = (UserCard) v.getTag();
                // Tapping the intro that is current stops it; any other tap stops whatever plays
                // first, so only one intro plays at a time.
                if (voicePlayer.isCurrentFile(voiceFile)) {
                    voicePlayer.stop();
                } else {
                    voicePlayer.stop();
                    // A cached file plays at once; otherwise a download is needed, which first
                    // requires a network connection.
                    if (ApkFileCache.apkExists(userCard.getUserId())) {
                        voicePlayer.play(voiceFile, AudioManager.STREAM_MUSIC, null);
                    } else {
                        if (!NetworkHelper.isConnected(getContext())) {
                            AppUtils.showToast(R.string.common_network_unavailable);
                            return;
                        }

                        // Downloads this user's intro, passing the voice intro state along, and
                        // plays it only if the download succeeded and setStopped(true) has not
                        // been called since.
                        ApkFileCache.downloadAsync(userCard.getUserId(), userCard.getVoiceIntroState(), new ApkFileCache.DownloadListener() {
                            @Override
                            public void onCompleted(boolean completed, String filePath) {
                                if (completed) {
                                    if (!stopped) {
                                        // Stops again before playing because another intro may
                                        // have started while the download ran.
                                        voicePlayer.stop();
                                        voicePlayer.play(voiceFile, AudioManager.STREAM_MUSIC, null);
                                    }
                                } else {
                                    AppUtils.showToast(getContext().getString(R.string.common_toast_dowload_failed));
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void log(String codeTag, Object messages) {
        // Every log, warn and error from the player redraws the list so play/stop icons follow
        // playback; report is ignored.
        notifyDataSetChanged();
    }

    @Override
    public void warn(String codeTag, Object messages) {
        notifyDataSetChanged();
    }

    @Override
    public void error(String codeTag, Object messages) {
        notifyDataSetChanged();
    }

    @Override
    public void report(String codeTag, int tag, int level, Object content) {

    }

    /**
     * Caches a row's child views; userId holds the user the row was last bound to, 0 before the
     * first bind.
     */
    public static class ViewHolder {
        public int userId;
        public RecyclingImageView avatarView;
        public TextView nicknameView;
        public TextView genderAgeView;
        public TextView signatureView;
        public TextView locationView;
        public View voiceIntroContainer;
        public ImageView voiceIntroButton;
        public TextView labelView;

        public ViewHolder(View contentView) {
            avatarView = (RecyclingImageView) contentView.findViewById(R.id.query_avatar);
            nicknameView = (TextView) contentView.findViewById(R.id.query_nickname);
            genderAgeView = (TextView) contentView.findViewById(R.id.query_sex_and_age);
            signatureView = (TextView) contentView.findViewById(R.id.query_signature);
            locationView = (TextView) contentView.findViewById(R.id.query_location);
            voiceIntroContainer = contentView.findViewById(R.id.renlalia_search_voice_introduce);
            voiceIntroButton = (ImageView) contentView.findViewById(R.id.renlalia_voice_introduce);
            labelView = (TextView) contentView.findViewById(R.id.query_label);
        }
    }

    /**
     * Always stops current playback whatever the flag is; true also blocks playback after later
     * downloads finish, and false allows it again.
     */
    public void setStopped(boolean stopped) {
        this.stopped = stopped;
        voicePlayer.stop();
    }
}
