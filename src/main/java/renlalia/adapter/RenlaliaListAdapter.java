/*
 * Binds each RenlaliaUserItem of a list into a recycled row that shows avatar, gender and age,
 * nickname, room entry, voice intro, signature, rookie mark, location and one ranking badge.
 * getView casts the item and hands it to getItemView. On first use getItemView inflates the row
 * and caches its child views in a holder stored as the view's tag; recycled rows reuse that
 * holder. bindContent then runs the per-field binders. Which badge shows depends on a filter type
 * read from RenlaliaFilter on every bind. The adapter owns an AudioPlaybackManager, acts as its
 * LogSink so playback callbacks other than report redraw the list, and stopAudio halts playback.
 */
package renlalia.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import chatroom.core.manager.RoomEntry;
import chatroom.core.model.RoomEnterRequest;

import cn.velmeria.common.torvedor.config.configfield.ServerConfig;
import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import com.torvedor.music.R;

import common.audio.callback.LogSink;
import common.audio.playback.AudioPlaybackManager;
import common.audio.playback.impl.PlaybackGuardImpl;
import common.avatar.OrnamentAvatarLoader;
import common.config.GradeLevelTable;
import common.ui.BaseListAdapter;
import common.ui.ProfileUiHelper;

import gift.image.GiftImages;

import java.util.List;

import renlalia.manager.RenlaliaFilter;
import renlalia.model.RenlaliaUserItem;

/**
 * 玩友列表项适配器（通用）
 */
public class RenlaliaListAdapter extends BaseListAdapter implements LogSink {

    /**
     * The male and female options are built with the same settings (rounded, one drawable for
     * loading and failure), so the gender check in bindContent picks between equal options.
     */
    private ImageOptions avatarOptionsMale;// 头像ImageOptions
    private ImageOptions avatarOptionsFemale;// 头像ImageOptions
    private AudioPlaybackManager audioPlayer;//音频播放器
    /**
     * Grade table used by bindRookie; it may be null, and then the rookie icon is hidden for every
     * row.
     */
    private GradeLevelTable levelConfig;

    /** 构造方法 */
    public RenlaliaListAdapter(Context context, List<?> list) {
        super(context, list);
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        avatarOptionsMale = builder.build();
        ImageOptions.Builder femaleBuilder = new ImageOptions.Builder();
        femaleBuilder.isRounded(true);
        femaleBuilder.showImageOnLoading(R.drawable.default_avatar_failed);
        femaleBuilder.showImageOnFail(R.drawable.default_avatar_failed);
        avatarOptionsFemale = femaleBuilder.build();
        // Passing this as the LogSink means the player's log, warn and error callbacks call
        // notifyDataSetChanged on this adapter.
        audioPlayer = new AudioPlaybackManager(getContext(), this, new PlaybackGuardImpl());
        // Looked up once per adapter; bindRookie checks the result for null on each bind.
        levelConfig = ConfigTableManager.getConfigTable(GradeLevelTable.class);
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        // The list must hold only RenlaliaUserItem, or this cast throws.
        final RenlaliaUserItem userItem = (RenlaliaUserItem) item;
        return getItemView(userItem, position, convertView, parent);
    }

    public View getItemView(final RenlaliaUserItem userItem, int position, View convertView,
                            ViewGroup parent) {
        final RenlaliaListViewHolder viewHolder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_renlalia_list, null);
            viewHolder = new RenlaliaListViewHolder();
            viewHolder.avatarView = (RecyclingImageView) convertView.findViewById(R.id.icon_avatar);//头像
            viewHolder.nicknameView = (TextView) convertView.findViewById(R.id.nickname);//昵称
            viewHolder.sexAgeView = (TextView) convertView.findViewById(R.id.sex_and_age);//性别+年龄
            viewHolder.signatureView = (TextView) convertView.findViewById(R.id.signature);//个性签名
            viewHolder.locationView = (TextView) convertView.findViewById(R.id.location);//地区
            viewHolder.voiceIntroIcon = (ImageView) convertView.findViewById(R.id.renlalia_voice_introduce);//语音介绍按钮
            viewHolder.voiceIntroView = convertView.findViewById(R.id.renlalia_voice_introduce_view);//语音介绍
            viewHolder.wealthGradeIcon = (ImageView) convertView.findViewById(R.id.wealth_grade);//等级图标
            viewHolder.charmIcon = (ImageView) convertView.findViewById(R.id.charm_image);//魅力图标
            viewHolder.giftLayout = (LinearLayout) convertView.findViewById(R.id.layout_gift);//礼物父布局
            viewHolder.giftIcon = (RecyclingImageView) convertView.findViewById(R.id.gift_icon);//礼物icon
            viewHolder.giftNumView = (TextView) convertView.findViewById(R.id.gift_num);//礼物数量
            viewHolder.connectionRateView = (TextView) convertView.findViewById(R.id.connection_rate);//接通率
            viewHolder.inRoomIcon = (ImageView) convertView.findViewById(R.id.renlalia_in_room);
            viewHolder.inRoomTextView = (TextView) convertView.findViewById(R.id.renlalia_in_room_text);//语音厅
            viewHolder.rookieIcon = (ImageView) convertView.findViewById(R.id.renlalia_rookie);
            // Storing the holder as the tag is what lets the else branch skip the findViewById
            // lookups for recycled rows, so any new child view must be looked up here and added to
            // the holder.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RenlaliaListViewHolder) convertView.getTag();
        }
        // Rows are recycled, so the holder's userId is overwritten on every bind to match the item
        // now shown.
        viewHolder.userId = userItem.getUserId();
        bindContent(viewHolder, userItem);
        return convertView;
    }

    private void bindContent(RenlaliaListViewHolder viewHolder, RenlaliaUserItem userItem) {
        // Gender 1 selects the male options; any other value, including unknown, uses the female
        // options.
        if (userItem.getGender() == 1) {
            OrnamentAvatarLoader.loadAvatarWithOptions(userItem.getUserId(), viewHolder.avatarView, avatarOptionsMale);
        } else {
            OrnamentAvatarLoader.loadAvatarWithOptions(userItem.getUserId(), viewHolder.avatarView, avatarOptionsFemale);
        }
        ProfileUiHelper.applyFriendGenderAge(viewHolder.sexAgeView, userItem.getGender(),
                Integer.valueOf(userItem.getBirthday()));//性别+年龄
        ProfileUiHelper.setDisplayName(viewHolder.nicknameView, userItem.getUserId(), null, getContext(), userItem.getUserName());//昵称
        // Each binder sets visibility on both branches, which a recycled row needs so it doesn't
        // keep the previous user's state.
        bindRoomEntry(viewHolder, userItem);
        bindVoiceIntro(viewHolder, userItem);//语音介绍
        bindSignature(viewHolder, userItem);//个性签名
        bindRookie(viewHolder, userItem);//新手
        bindLocation(viewHolder, userItem);//地址
        // Runs last and decides which one of the wealth icon, gift layout, charm icon and
        // connection rate shows.
        bindWealthGrade(viewHolder, userItem);//爵位、接通率、礼物、魅力等级按照条件排序显示一个
    }

    /**
     * 房间入口
     */
    private void bindRoomEntry(RenlaliaListViewHolder helper, final RenlaliaUserItem item) {
        if (item.getCallState() == 3) {
            helper.inRoomIcon.setVisibility(View.GONE);
        } else {
            helper.inRoomIcon.setVisibility(View.GONE);
        }
        // A level above zero shows the room text; with level 0 the text is hidden and its click
        // listener can't be reached.
        if (item.getLevel() > 0) {
            helper.inRoomTextView.setVisibility(View.VISIBLE);
        } else {
            helper.inRoomTextView.setVisibility(View.GONE);
        }
        // A new listener replaces the recycled row's old one on every bind, and it captures the
        // final item, so a click always uses the user bound last.
        helper.inRoomTextView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // The request carries the item's level, the constant 41, and the user's id and
                // name.
                RoomEnterRequest request = new RoomEnterRequest(item.getLevel(), 41,
                        item.getUserId(), item.getUserName());
                // The adapter's context must be an Activity, or this cast throws
                // ClassCastException on click.
                RoomEntry.enterRoom((Activity) getContext(), request);
            }
        });
    }

    /**
     * 语音介绍
     */
    private void bindVoiceIntro(RenlaliaListViewHolder helper, final RenlaliaUserItem item) {
        if (item.getVoiceIntroState() >= 1) {
            helper.voiceIntroIcon.setVisibility(View.GONE);
            helper.voiceIntroView.setVisibility(View.GONE);
        } else {
            helper.voiceIntroIcon.setVisibility(View.GONE);
            helper.voiceIntroView.setVisibility(View.GONE);
        }
    }

    /**
     * 个性签名
     */
    private void bindSignature(RenlaliaListViewHolder helper, final RenlaliaUserItem item) {
        // The signature becomes a span with small emoji images; an empty result hides the view and
        // returns before setText, so a hidden recycled row keeps its old text.
        SpannableStringBuilder contentString = ParseIOSEmoji.getContainFaceString(
                getContext(), item.getSignature(), ParseIOSEmoji.EmojiType.SMALL);
        if (TextUtils.isEmpty(contentString)) {
            helper.signatureView.setVisibility(View.GONE);
            return;
        }
        helper.signatureView.setVisibility(View.VISIBLE);
        // Length is measured on the raw signature, not the span. Under 20 characters the span is
        // set directly; a 25-character signature goes through setEllipsize with a width of 226.7.
        if (item.getSignature().length() < 20) {
            helper.signatureView.setText(contentString);
        } else {
            ViewHelper.setEllipsize(helper.signatureView, contentString, 226.7f);
        }
    }

    /**
     * 新手标识
     */
    private void bindRookie(RenlaliaListViewHolder helper, final RenlaliaUserItem item) {
        if (levelConfig == null) {
            helper.rookieIcon.setVisibility(View.GONE);
        } else {
            // The grade comes from online minutes. The icon shows while the grade is below the
            // server's ROOKIE_LEVEL, default 5: grade 3 shows it, grade 5 hides it.
            int level = levelConfig.gradeOf(item.getOnlineMinutes());
            int rookieLevel = ServerConfig.getInteger(ServerConfig.ROOKIE_LEVEL, 5);
            helper.rookieIcon.setVisibility(level < rookieLevel ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 地址
     */
    private void bindLocation(RenlaliaListViewHolder helper, final RenlaliaUserItem item) {
        if (TextUtils.isEmpty(item.getArea())) {
            String area = item.getArea();
            if (TextUtils.isEmpty(area)) {
                helper.locationView.setVisibility(View.GONE);
            } else {
                helper.locationView.setVisibility(View.VISIBLE);
                helper.locationView.setText(area);
            }
        } else {
            // A non-empty area is shown as is.
            helper.locationView.setVisibility(View.VISIBLE);
            helper.locationView.setText(item.getArea());
        }
    }

    /**
     * 根据条件排序规则判断显示爵位、接通率、礼物、魅力值
     */
    private void bindWealthGrade(RenlaliaListViewHolder helper, final RenlaliaUserItem item) {
        // Read on every bind rather than cached, so a changed filter takes effect at the next
        // refresh. Type 1 shows the wealth icon, type 2 the gift, any other value charm plus
        // wealth.
        int type = RenlaliaFilter.validateFilterType();
        if (type == 1) {//爵位等级
            helper.charmIcon.setVisibility(View.GONE);
            helper.wealthGradeIcon.setVisibility(View.VISIBLE);
            helper.giftLayout.setVisibility(View.GONE);
            helper.connectionRateView.setVisibility(View.GONE);
            ProfileUiHelper.setSmallWealthIcon(helper.wealthGradeIcon, item.getWealth(), 0);
        } else if (type == 2) {//礼物
            helper.charmIcon.setVisibility(View.GONE);
            helper.wealthGradeIcon.setVisibility(View.GONE);
            helper.giftLayout.setVisibility(View.VISIBLE);
            helper.connectionRateView.setVisibility(View.GONE);
            // In gift mode the item's call count carries the gift id and its answer count the
            // amount passed to bindGift.
            int giftId = item.getCallCount();//=giftId
            int giftMoney = item.getAnswerCount();
            bindGift(helper.giftLayout, helper.giftIcon, helper.giftNumView, giftId, giftMoney);
        } else {//默认魅力
            helper.charmIcon.setVisibility(View.VISIBLE);
            helper.wealthGradeIcon.setVisibility(View.VISIBLE);
            helper.giftLayout.setVisibility(View.GONE);
            helper.connectionRateView.setVisibility(View.GONE);
            ProfileUiHelper.bindWealthIcon(helper.wealthGradeIcon, item.getWealth());
            ProfileUiHelper.bindTableIcon(helper.charmIcon, item.getCharm(), item.getGender());
            // These lines override the VISIBLE set above: each icon stays shown only if its helper
            // set a drawable, so a user with no wealth icon gets a null drawable and GONE.
            helper.wealthGradeIcon.setVisibility(helper.wealthGradeIcon.getDrawable() != null ? View.VISIBLE : View.GONE);
            helper.charmIcon.setVisibility(helper.charmIcon.getDrawable() != null ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void report(String tag, int severity, int code, Object object) {
    }

    @Override
    public void log(String tag, Object object) {
        // Redraws all visible rows so they reflect the player's current state.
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
     * One holder per inflated row, filled once in getItemView and reused through the view tag.
     */
    private static class RenlaliaListViewHolder {
        int userId; // 用户Id
        RecyclingImageView avatarView; // 头像
        TextView nicknameView; // 昵称
        TextView sexAgeView; // 性别年龄视图
        TextView signatureView; // 签名
        TextView locationView; // 位置
        ImageView voiceIntroIcon; // 录音介绍
        View voiceIntroView;
        ImageView wealthGradeIcon; // 等级图标
        ImageView charmIcon; // 魅力图标
        LinearLayout giftLayout; // 礼物View
        RecyclingImageView giftIcon; // 礼物icon
        TextView giftNumView; // 礼物数量
        TextView connectionRateView; // 接通率
        ImageView inRoomIcon;
        ImageView rookieIcon;
        TextView inRoomTextView;
    }

    /**
     * The caller has already made giftLayout visible; an amount of zero or less hides it again and
     * returns before any text or image is set.
     */
    private void bindGift(View giftLayout, RecyclingImageView giftIcon, TextView giftNumView,
                          int giftId, int giftMoney) {
        if (giftMoney <= 0) {
            giftLayout.setVisibility(View.GONE);
            return;
        }
        giftNumView.setText(String.valueOf(giftMoney));
        // The placeholder replaces the recycled row's previous gift image before
        // GiftImages.showGiftIcon loads the icon for giftId.
        giftIcon.setImageResource(R.drawable.profile_default_gift_icon);
        GiftImages.showGiftIcon(giftId, giftIcon);
    }

    /**
     * 停止
     */
    public void stopAudio() {
        // Stops the adapter's shared player.
        audioPlayer.stop();
    }
}
