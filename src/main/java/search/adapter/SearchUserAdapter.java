/*
 * Renders user search hits as list rows and handles taps on rows and on voice introductions.
 * getView casts each item and fills a recycled row through bindUserInfo, bindLabel and
 * bindVoiceIntro, and the stored SearchRequest supplies the highlight keyword and the label. One
 * AudioPlaybackManager serves every row. Tapping a row's voice button stops whatever is playing
 * and then starts that user's clip, downloading it first if needed. The player calls back into
 * log, warn and error, which redraw the list so each button shows the right play or stop icon.
 */
package search.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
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
import common.ui.BaseListAdapter;
import common.ui.ProfileUiHelper;

import friend.FriendHomeUI;

import java.util.ArrayList;

import search.SearchUI;
import search.model.SearchRequest;

import renlalia.model.RenlaliaUserItem;

/**
 * 搜索用户列表适配器
 */
public class SearchUserAdapter extends BaseListAdapter implements AdapterView.OnItemClickListener, LogSink {

    /**
     * One player for every row; a row shows the stop icon only while this player's current file is
     * that row's clip path.
     */
    private AudioPlaybackManager voicePlayer;
    private ImageOptions avatarOptions;
    /**
     * Checked only in onVoiceDownloaded: when true, a finished download does not start playback.
     */
    private boolean suppressPlay;

    public SearchUserAdapter(Context context) {
        super(context, new ArrayList());
        // Avatars are drawn rounded, with the same placeholder drawable while loading and after a
        // failed load.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();
        // This adapter is the player's LogSink, so player callbacks reach log, warn and error
        // below.
        voicePlayer = new AudioPlaybackManager(getContext(), this, new PlaybackGuardImpl());
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        // Every item in this adapter must be a RenlaliaUserItem; any other type throws
        // ClassCastException here.
        return getUserView((RenlaliaUserItem) item, position, convertView, parent);
    }

    /**
     * A new row is inflated only when convertView is null, and its holder is kept in the view tag
     * so reuse skips the view lookups. All three bind steps run on every call, because a recycled
     * row still carries the previous user's text, visibility and listeners.
     */
    public View getUserView(RenlaliaUserItem userItem, int position, View convertView, ViewGroup parent) {
        UserViewHolder holder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_search_user_list, null);
            holder = new UserViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (UserViewHolder) convertView.getTag();
        }

        bindUserInfo(userItem, holder);
        bindLabel(holder);
        bindVoiceIntro(userItem, holder);

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read back from the list's adapter at the clicked position; a null item is
        // ignored.
        RenlaliaUserItem item = (RenlaliaUserItem) parent.getAdapter().getItem(position);
        if (item != null) {
            // getContext() must be an Activity here, or the cast throws.
            FriendHomeUI.startWithCallback((Activity) getContext(), item.getUserId(), 16, 2, SearchUI.class);
        }
    }

    @Override
    public void log(String tag, Object msg) {
        // Called back by voicePlayer; each log, warn or error redraws the rows so the play and
        // stop icons follow the player's state.
        notifyDataSetChanged();
    }

    @Override
    public void warn(String objectName, Object msg) {
        notifyDataSetChanged();
    }

    @Override
    public void error(String objectName, Object msg) {
        notifyDataSetChanged();
    }

    /**
     * Reports from the player are ignored.
     */
    @Override
    public void report(String objectName, int event, int blockType, Object msg) {

    }

    /**
     * Takes effect at the next bind: bindUserInfo highlights its keyword in names, and bindLabel
     * shows its subtitle and colour. A null request means no highlight and no label.
     */
    public void setSearchRequest(SearchRequest request) {
        this.request = request;
    }

    private void bindUserInfo(RenlaliaUserItem item, UserViewHolder holder) {
        if (item != null) {
            OrnamentAvatarLoader.loadAvatarWithOptions(item.getUserId(), holder.avatar, avatarOptions);

            // A display name from the profile helper replaces the user name; only an empty string
            // falls back to getUserName.
            String remark = ProfileUiHelper.getDisplayName(item.getUserId(), (UserCard) null);
            String nickName = "".equals(remark) ? item.getUserName() : remark;

            // A null request or a null keyword gives "", so nothing is highlighted.
            String kewWord = request != null ? (request.getKeyword() == null ? "" : request.getKeyword()) : "";

            // The name is rendered with emoji images and keyword colouring, then set with an
            // ellipsis at a fixed width.
            SpannableStringBuilder spannableStringBuilder = ParseIOSEmoji.getContainFaceColorString(getContext(), nickName, kewWord, ParseIOSEmoji.EmojiType.SMALL);
            ViewHelper.setEllipsize(holder.nameView, spannableStringBuilder, 200f);

            // 年龄
            ProfileUiHelper.applyFriendGenderAge(holder.sexAgeView, item.getGender(), Integer.valueOf(item.getBirthday()));

            // 地址
            if (TextUtils.isEmpty(item.getArea())) {
                // An empty or null area hides the location view and frees its space.
                holder.locationView.setVisibility(View.GONE);
            } else {
                holder.locationView.setVisibility(View.VISIBLE);
                holder.locationView.setText(item.getArea());
            }

            // 签名
            spannableStringBuilder = ParseIOSEmoji.getContainFaceString(getContext(), item.getSignature(), ParseIOSEmoji.EmojiType.SMALL);
            // An empty parsed signature hides the view as INVISIBLE, which keeps its space in the
            // row, unlike the location's GONE.
            if (TextUtils.isEmpty(spannableStringBuilder)) {
                holder.signatureView.setVisibility(View.INVISIBLE);
            } else {
                holder.signatureView.setVisibility(View.VISIBLE);
                ViewHelper.setEllipsize(holder.signatureView, spannableStringBuilder, 226.7f);
            }
        }
    }


    /**
     * The label depends only on the request, not on the item, so every row shows the same label.
     * It is shown when the request is non-null and enabled. Its text comes from getSubtitle, and
     * both the text colour and the 0.5dp border take their colour from getTotal.
     */
    private void bindLabel(UserViewHolder holder) {
        if (request == null || !request.isEnabled()) {
            holder.labelView.setVisibility(View.GONE);
        } else {
            holder.labelView.setVisibility(View.VISIBLE);
            holder.labelView.setText(request.getSubtitle());
            holder.labelView.setTextColor(request.getTotal());
            // mutate() gives this row's background its own drawable state, so changing the stroke
            // doesn't alter other views that share the same drawable resource.
            GradientDrawable gradientDrawable = (GradientDrawable) holder.labelView.getBackground().mutate();
            gradientDrawable.setStroke(ViewHelper.dp2px(getContext(), 0.5f), request.getTotal());
        }
    }

    /**
     * Voice controls show when getVoiceIntroState is 1 or more. The icon is picked at bind time
     * from the player's current file. The item is stored in the button tag for playVoiceIntro to
     * read back. A null item leaves the row's voice views as they were.
     */
    private void bindVoiceIntro(RenlaliaUserItem item, UserViewHolder holder) {
        if (item != null) {
            if (item.getVoiceIntroState() >= 1) {
                holder.voiceRoot.setVisibility(View.VISIBLE);
                holder.voiceRoot.setOnClickListener(SearchUserAdapter::onVoiceIntroClick);
                // The clip path is derived from the user id whether or not the file has been
                // downloaded yet.
                String introPath = ApkFileCache.getApkPath(item.getUserId());
                holder.voiceButton.setVisibility(View.VISIBLE);
                holder.voiceButton.setTag(item);
                int imageRes = voicePlayer.isCurrentFile(introPath) ? R.drawable.wangyou_voice_intro_stop_selector : R.drawable.wangyou_voice_intro_start_selector;
                holder.voiceButton.setImageResource(imageRes);
                holder.voiceButton.setOnClickListener(v -> playVoiceIntro(introPath, v));
            } else {
                holder.voiceRoot.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A click on the voice area outside the button only logs.
     */
    private static void onVoiceIntroClick(View v) {
        AppLogger.i("click voice introduce");
    }

    /**
     * Tapping the current clip stops it. Otherwise any other clip is stopped first, and a cached
     * clip then plays at once. A missing clip is downloaded, unless there is no network, in which
     * case a toast is shown and the method returns. Playback after a download happens in
     * onVoiceDownloaded.
     */
    private void playVoiceIntro(String path, View v) {
        RenlaliaUserItem item = (RenlaliaUserItem) v.getTag();
        if (voicePlayer.isCurrentFile(path)) {
            voicePlayer.stop();
        } else {
            voicePlayer.stop();
            if (ApkFileCache.apkExists(item.getUserId())) {
                voicePlayer.play(path, 3, null);
            } else {
                if (!NetworkHelper.isConnected(getContext())) {
                    AppUtils.showToast(R.string.common_network_unavailable);
                    return;
                }
                // Sends the voice intro state along with the user id; the callback plays from the
                // same path computed at bind time.
                ApkFileCache.downloadAsync(item.getUserId(), item.getVoiceIntroState(), (isSuccess, result) -> onVoiceDownloaded(path, isSuccess, result));
            }
        }
    }

    /**
     * On success, whatever is playing now is stopped again before the downloaded clip starts,
     * since another clip may have started while the download ran. A failed download shows a toast
     * and plays nothing.
     */
    private void onVoiceDownloaded(String path, boolean isSuccess, String ret) {
        if (isSuccess) {
            if (!suppressPlay) {
                voicePlayer.stop();
                voicePlayer.play(path, 3, null);
            }
        } else {
            AppUtils.showToast(getString(R.string.common_toast_dowload_failed));
        }

    }

    /**
     * Caches one row's child views; it is built once per inflated row and reused through the view
     * tag.
     */
    private static class UserViewHolder {
        private RecyclingImageView avatar;
        private TextView nameView;
        private TextView labelView;
        private TextView sexAgeView;
        private TextView locationView;
        private TextView signatureView;
        private View voiceRoot;
        private ImageView voiceButton;

        public UserViewHolder(View itemView) {
            this.avatar = (RecyclingImageView) itemView.findViewById(R.id.user_avatar);
            this.nameView = (TextView) itemView.findViewById(R.id.user_name);
            this.labelView = (TextView) itemView.findViewById(R.id.user_label);
            this.locationView = (TextView) itemView.findViewById(R.id.user_location);
            this.sexAgeView = (TextView) itemView.findViewById(R.id.user_sex_and_age);
            this.signatureView = (TextView) itemView.findViewById(R.id.user_signature);
            this.voiceRoot = itemView.findViewById(R.id.user_voice_introduce_root);
            this.voiceButton = (ImageView) itemView.findViewById(R.id.user_voice_introduce);
        }
    }

    /**
     * Set through setSearchRequest and read on each bind; may be null.
     */
    private SearchRequest request;
}
