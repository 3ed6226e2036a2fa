/*
 * Shows invited users with the coins they have earned the inviter, as TaskCoinInfo rows in a
 * BaseListAdapter. Each bind reads the user's cached honor, turns online minutes into a grade
 * through GradeLevelTable, stores whole online hours on the item, then fills the avatar with its
 * profile link, level, friend mark and nickname. The gain part shows the fetched total and either
 * a claim button that calls TaskManager.fetchInviteCoin or a hint of hours left to the next grade
 * and its reward.
 */
package task.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.cache.UserHonorCache;
import common.config.model.GradeLevel;
import common.config.GradeLevelTable;
import common.ui.BaseActivity;
import common.ui.BaseListAdapter;

import friend.FriendHomeUI;
import friend.util.FriendManager;

import java.util.List;

import task.manager.TaskManager;
import task.pop.TaskCoinInfo;

public class InviteListAdapter extends BaseListAdapter {

    /**
     * Created once per inflated row and kept in the row's tag, so recycled rows skip the
     * findViewById lookups.
     */
    public static class InviteViewHolder {
        RecyclingImageView avatar;
        TextView nickname;
        TextView gainCount;
        TextView gainInfo;
        TextView onlineLevel;
        TextView gainButton;
        ImageView friendIcon;

        public InviteViewHolder(View view) {
            avatar = (RecyclingImageView) view.findViewById(R.id.query_avatar);
            nickname = (TextView) view.findViewById(R.id.nickname);
            gainCount = (TextView) view.findViewById(R.id.gain_count);
            gainInfo = (TextView) view.findViewById(R.id.gain_info);
            onlineLevel = (TextView) view.findViewById(R.id.online_level);
            gainButton = (TextView) view.findViewById(R.id.gain_btn);
            friendIcon = (ImageView) view.findViewById(R.id.friend_icon);
        }
    }

    private ImageOptions options;
    private final GradeLevelTable levelConfig;

    /**
     * Items must be TaskCoinInfo, because getView casts every item to that type.
     */
    public InviteListAdapter(Context context, List items) {
        super(context, items);
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        options = builder.build();
        builder.isGrayscale(true);
        // Grade table loaded once and used on each bind to map online minutes to grades.
        levelConfig = ConfigTableManager.getConfigTable(GradeLevelTable.class);
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return getItemView((TaskCoinInfo) item, position, convertView, parent);
    }

    public View getItemView(TaskCoinInfo item, int position, View convertView, ViewGroup parent) {
        InviteViewHolder holder;
        // A null convertView means a fresh row; otherwise the holder saved in its tag is reused.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_invite_user_list, null);
            holder = new InviteViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (InviteViewHolder) convertView.getTag();
        }
        bindHonor(holder, item, position);
        return convertView;
    }

    private void bindHonor(InviteViewHolder holder, TaskCoinInfo item, int position) {
        final UserHonor userHonor = UserHonorCache.getHonor(item.getUserId());
        final int onlineLevel = levelConfig.gradeOf(userHonor.getOnlineMinutes());
        // Whole online hours are stored on the item with integer division, for example 150 minutes
        // gives 2; this is done on each bind before the gain text reads it.
        item.setGrade(userHonor.getOnlineMinutes()/60);
        bindUserInfo(holder, item, onlineLevel);
        bindGainInfo(holder, item, onlineLevel);
    }

    private void bindGainInfo(InviteViewHolder holder, TaskCoinInfo item, int onlineLevel) {

        holder.gainCount.setText(getContext().getString(R.string.task_invite_total_gain_coin, item.getFetchedCoin()));
        // With nothing left to claim, the button is hidden and the hint looks up the grade one
        // above the current one; a level above 0 is treated as a next grade to show.
        if (item.getUnFetchCoin() == 0) {
            holder.gainButton.setVisibility(View.GONE);
            final GradeLevel grade= levelConfig.findGradeById(onlineLevel + 1);
            if (grade.getLevel() > 0) {
                // Hours still needed: for a next grade at 10 online hours and a stored grade of 2,
                // the hint says 8 hours; the float hours are truncated by the int cast.
                final int willGain = (int) grade.getOnlineHours() - item.getGrade();
                holder.gainInfo.setText(getContext().getString(R.string.task_invite_will_fetch_coin, willGain, grade.getRewardCoin()));
            } else {
                holder.gainInfo.setText("");
            }
        } else {
            holder.gainButton.setVisibility(View.VISIBLE);
            holder.gainInfo.setText(getContext().getString(R.string.task_invite_can_fetch_coin, item.getUnFetchCoin()));
            // The user id is kept in the button's tag and read at click time, so a recycled row
            // always acts on the user it was last bound to.
            holder.gainButton.setTag(item.getUserId());
            holder.gainButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The adapter context must be a BaseActivity; while the network is unavailable
                    // the claim is not sent.
                    if (((BaseActivity) InviteListAdapter.this.getContext()).showNetworkUnavailableIfNeed()) {
                        return;
                    }
                    final int userId = (Integer) v.getTag();
                    // A tag of 0 sends no request.
                    if (userId != 0) {
                        TaskManager.fetchInviteCoin(userId);
                    }
                }
            });

        }
    }

    private void bindUserInfo(InviteViewHolder holder, TaskCoinInfo item, int onlineLevel) {
        final int userId = item.getUserId();
        OrnamentAvatarLoader.loadAvatarWithOptions(userId, holder.avatar, options);
        // Same tag pattern as the claim button: the click reads the id bound last, and 0 opens
        // nothing.
        holder.avatar.setTag(item.getUserId());
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int userId = (Integer) v.getTag();
                if (userId != 0) {
                    FriendHomeUI.start((BaseActivity) InviteListAdapter.this.getContext(), userId, 24, 2);
                }
            }
        });
        holder.onlineLevel.setText(getContext().getString(R.string.task_invite_user_online_level, onlineLevel));
        // Visibility is set in both branches so a recycled row never keeps the previous user's
        // friend mark.
        if (FriendManager.isFriend(userId)) {
            holder.friendIcon.setVisibility(View.VISIBLE);
        } else {
            holder.friendIcon.setVisibility(View.GONE);
        }
        bindSignature(holder, userId);
    }

    private void bindSignature(InviteViewHolder holder, int userId) {
        SpannableStringBuilder nickname = ParseIOSEmoji.getContainFaceString(getContext(), FriendManager.getDisplayName(userId), ParseIOSEmoji.EmojiType.SMALL);
        // The display name is parsed for emoji before being ellipsized to a width of 100.
        ViewHelper.setEllipsize(holder.nickname, nickname, 100);
    }
}
