/*
 * Binds RenlaliaUserItem objects into grid cells showing an avatar, age with a gender icon, area,
 * a rookie badge, an in-room mark and a ranking badge. buildView inflates a cell and caches its
 * child views in a ViewHolder, then bindItem runs one bind helper per part of the cell. The
 * ranking badge changes with the current filter type from RenlaliaFilter. The rookie and charm
 * badges depend on config tables from ConfigTableManager, which may be null.
 */
package renlalia.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.common.torvedor.config.configfield.ServerConfig;
import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.DateUtil;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.config.model.CharmGrade;
import common.config.CharmLevelTable;
import common.config.GradeLevelTable;
import common.ui.BaseListAdapter;
import common.ui.ProfileUiHelper;

import gift.image.GiftImages;

import java.util.List;

import renlalia.manager.RenlaliaFilter;
import renlalia.model.RenlaliaUserItem;

/**
 * Grid cell for RenlaliaUserItem. Every branch sets visibility explicitly because cells are recycled
 * through ViewHolder.
 */
public class RenlaliaGridAdapter extends BaseListAdapter {
    /**
     * Used when gender is 1, with defaultOptions for all other values. Both are built with
     * identical settings: not rounded, and the same placeholder while loading and on failure.
     */
    private ImageOptions avatarOptions;
    private ImageOptions defaultOptions;
    /**
     * Read once in the constructor, so this adapter instance never sees a later config change.
     * When it is null, the rookie badge is always hidden.
     */
    private GradeLevelTable rookieConfig;

    public RenlaliaGridAdapter(Context context, List dataList) {
        super(context, dataList);
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(false);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();
        builder = new ImageOptions.Builder();
        builder.isRounded(false);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        defaultOptions = builder.build();
        rookieConfig = ConfigTableManager.getConfigTable(GradeLevelTable.class);
    }

    @Override
    public View getView(Object itemData, int position, View convertView, ViewGroup parent) {
        return buildView((RenlaliaUserItem) itemData, position, convertView, parent);
    }

    public View buildView(RenlaliaUserItem item, int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_renlalia_gridex, null, false);
            holder = new ViewHolder();
            holder.avatar = (RecyclingImageView) convertView
                    .findViewById(R.id.renlalia_avatar);
            holder.orderIcon = (RecyclingImageView) convertView
                    .findViewById(R.id.renlalia_order_icon);
            holder.charmImage = (ImageView) convertView
                    .findViewById(R.id.charm_image);
            holder.orderText = (TextView) convertView
                    .findViewById(R.id.renlalia_order_text);
            holder.location = (TextView) convertView
                    .findViewById(R.id.renlalia_location);
            holder.age = (TextView) convertView
                    .findViewById(R.id.renlalia_age);
            holder.rookieIcon = (ImageView) convertView.findViewById(R.id.renlalia_rookie);
            holder.inRoomMark = (ImageView) convertView.findViewById(R.id.renlalia_in_room_mark);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null item skips binding, so a reused cell keeps whatever it showed last.
        if (item != null) {
            bindItem(holder, item);
        }
        return convertView;
    }

    private void bindItem(ViewHolder holder, RenlaliaUserItem item) {
        // Gender value 1 is treated as male here for the avatar options and in bindAge for the
        // icon and color.
        boolean isMale = item.getGender() == 1;
        OrnamentAvatarLoader.loadAvatarWithOptions(item.getUserId(), holder.avatar,
                isMale ? avatarOptions : defaultOptions);
        bindAge(holder, item);
        bindLocation(holder, item);
        bindRookie(holder, item);
        bindInRoomMark(holder, item);
        bindOrder(holder, item);
    }

    private void bindInRoomMark(ViewHolder holder, RenlaliaUserItem item) {
        // Only callState 3 shows the mark; any other value hides it.
        if (item.getCallState() == 3) {
            holder.inRoomMark.setVisibility(View.VISIBLE);
        } else {
            holder.inRoomMark.setVisibility(View.GONE);
        }
    }

    private void bindRookie(ViewHolder holder, RenlaliaUserItem item) {
        if (rookieConfig == null) {
            holder.rookieIcon.setVisibility(View.GONE);
        } else {
            // The grade comes from the user's online minutes. The badge shows while that grade is
            // below ROOKIE_LEVEL from server config, which defaults to 5. For example, grade 3
            // against 5 shows the badge, and grade 5 hides it.
            int level = rookieConfig.gradeOf(item.getOnlineMinutes());
            int gradeLevel = ServerConfig.getInteger(ServerConfig.ROOKIE_LEVEL, 5);
            holder.rookieIcon.setVisibility(level < gradeLevel ? View.VISIBLE : View.GONE);
        }
    }

    private void bindLocation(ViewHolder holder, RenlaliaUserItem item) {
        String location = item.getArea();
        if (TextUtils.isEmpty(location)) {
            holder.location.setVisibility(View.GONE);
        } else {
            holder.location.setVisibility(View.VISIBLE);
            holder.location.setText(location);
        }
    }

    private void bindAge(ViewHolder holder, RenlaliaUserItem item) {
        // The birthday string goes through Integer.valueOf, so a non-numeric value throws
        // NumberFormatException. A computed age of 0 or less is shown as 1.
        int age = DateUtil.birthdayToAge(Integer.valueOf(item.getBirthday()));
        if (age < 1) {
            age = 1;
        }
        holder.age.setText(String.valueOf(age));
        if (item.getGender() == 1) {
            Drawable left = getContext().getResources().getDrawable(R.drawable.renlalia_gender_male_icon);
            // setCompoundDrawables uses the drawable's bounds as they are. Without setBounds the
            // icon would have zero size.
            left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
            holder.age.setCompoundDrawables(left, null, null, null);
            holder.age.setTextColor(getContext().getResources().getColor(R.color.gender_male_color));
            // Returning here skips the female icon and color that follow.
            return;
        }
        Drawable left = getContext().getResources().getDrawable(R.drawable.renlalia_gender_female_icon);
        left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
        holder.age.setCompoundDrawables(left, null, null, null);
        holder.age.setTextColor(getContext().getResources().getColor(R.color.gender_female_color));
    }

    private void bindOrder(ViewHolder holder, RenlaliaUserItem item) {
        // The filter index picks the badge. Index 1 shows a 17dp wealth icon with variant 0. Index
        // 2 shows a gift icon with the answer count. Any other index shows a 17dp wealth icon with
        // variant 11, plus an optional charm image.
        int index = RenlaliaFilter.validateFilterType();
        // Hidden first so that only the default branch can make the charm image visible again.
        holder.charmImage.setVisibility(View.GONE);
        if (index == 1) {
            holder.orderIcon.setVisibility(View.VISIBLE);
            holder.orderText.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = holder.orderIcon.getLayoutParams();
            params.width = ViewHelper.dp2px(getContext(), 17);
            params.height = ViewHelper.dp2px(getContext(), 17);
            holder.orderIcon.setLayoutParams(params);
            ProfileUiHelper.bindWealthLevelIcon(holder.orderIcon, item.getWealth(), 0);
        } else if (index == 2) {
            // Clears any compound drawables on the count text before it may be shown.
            holder.orderText.setCompoundDrawables(null, null, null, null);
            if (item.getAnswerCount() > 0) {
                holder.orderIcon.setVisibility(View.VISIBLE);
                holder.orderText.setVisibility(View.VISIBLE);
                // The icon is 23dp in this mode and 17dp in the others. Each cell reuses the same
                // layout params, so every branch that shows the icon sets its size again.
                ViewGroup.LayoutParams params = holder.orderIcon.getLayoutParams();
                params.width = ViewHelper.dp2px(getContext(), 23);
                params.height = ViewHelper.dp2px(getContext(), 23);
                holder.orderIcon.setLayoutParams(params);
                // A default gift image is set before GiftImages.showGiftIcon, which is keyed by
                // call count. This keeps a reused cell from showing the previous user's gift.
                holder.orderIcon.setImageResource(R.drawable.profile_default_gift_icon);
                holder.orderText.setText(String.valueOf(item.getAnswerCount()));
                GiftImages.showGiftIcon(item.getCallCount(), holder.orderIcon);
            } else {
                holder.orderIcon.setVisibility(View.GONE);
                holder.orderText.setVisibility(View.GONE);
            }
        } else {
            holder.orderIcon.setVisibility(View.VISIBLE);
            holder.orderText.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = holder.orderIcon.getLayoutParams();
            params.width = ViewHelper.dp2px(getContext(), 17);
            params.height = ViewHelper.dp2px(getContext(), 17);
            holder.orderIcon.setLayoutParams(params);
            ProfileUiHelper.bindWealthLevelIcon(holder.orderIcon, item.getWealth(), 11);
            CharmLevelTable table = ConfigTableManager.getConfigTable(CharmLevelTable.class);
            if (table != null) {
                // The charm icon is set only for level 13 and above. Lower levels clear the
                // drawable.
                CharmGrade grade = table.findLevelByCharm((long) item.getCharm());
                if (grade != null && grade.getLevel() >= 13) {
                    table.setCharmIcon(holder.charmImage, (long) item.getCharm(), item.getGender());
                } else {
                    holder.charmImage.setImageDrawable(null);
                }
            }
            // Visibility follows whether the image ended up with a drawable, so levels below 13
            // stay hidden.
            holder.charmImage.setVisibility(holder.charmImage.getDrawable() != null ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Caches the looked-up child views on each cell's tag, so findViewById runs only once per
     * inflated cell.
     */
    private static class ViewHolder {
        RecyclingImageView avatar;
        RecyclingImageView orderIcon;
        ImageView charmImage;
        TextView orderText;
        TextView location;
        TextView age;
        ImageView rookieIcon;
        ImageView inRoomMark;
    }
}
