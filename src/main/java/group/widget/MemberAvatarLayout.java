/*
 * Fills a horizontal row with round 48dp avatar images for a group: first the avatar loaded for
 * the group id, then an add-member button, then the members in list order. Each view is measured
 * and added only while it still fits within the row's width. Clicks are routed by the Integer tag
 * stored on each view.
 */
package group.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import friend.FriendHomeUI;
import group.GroupInviteUI;
import group.model.GroupMemberInfo;

import java.util.List;

public class MemberAvatarLayout extends LinearLayout implements View.OnClickListener{

    /**
     * Kept from setMembers for the add button's invite screen.
     */
    private int groupId;
    private ImageOptions avatarOptions;

    public MemberAvatarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MemberAvatarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER_VERTICAL);

        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        avatarOptions = builder.build();
    }


    /**
     * Clears and rebuilds the row, skipping null members and any member whose user id equals
     * groupId. Members are inserted at getChildCount() - 1, just before the add button, so the
     * button stays last. With [group, add], the first member goes to index 1, giving [group, m1,
     * add].
     */
    public void setMembers(int groupId, final List<GroupMemberInfo> members) {
        setVisibility(VISIBLE);
        removeAllViews();

        this.groupId = groupId;

        RecyclingImageView avatar = getMemberAvatarView();
        avatar.setTag(groupId);
        avatar.setOnClickListener(this);
        OrnamentAvatarLoader.loadAvatarWithOptions(groupId, avatar, avatarOptions);
        addMemberView(avatar, -1);

        RecyclingImageView addMemberView = getMemberAvatarView();
        addMemberView.setTag(-1);
        addMemberView.setOnClickListener(this);
        addMemberView.setBackgroundResource(R.drawable.icon_group_profile_add);
        addMemberView(addMemberView, -1);

        for (int i = 0; i < members.size(); i++) {
            GroupMemberInfo member = members.get(i);
            if (member == null || member.getUserId() == groupId) {
                continue;
            }
            RecyclingImageView memberAvatarView = getMemberAvatarView();
            memberAvatarView.setTag(member.getUserId());
            memberAvatarView.setOnClickListener(this);
            OrnamentAvatarLoader.loadAvatarWithOptions(member.getUserId(), memberAvatarView, avatarOptions);
            // stop once the next avatar no longer fits in the row
            if (!addMemberView(memberAvatarView, getChildCount() - 1)) {
                break;
            }
        }
        requestLayout();
    }

    /**
     * Each avatar is a 48dp square with 5dp margins on the left and right, for example 144px plus
     * 15px per side at 3x density.
     */
    private RecyclingImageView getMemberAvatarView() {
        int padding = ViewHelper.dp2px(getContext(), 5);

        LayoutParams params = new LayoutParams(ViewHelper.dp2px(getContext(), 48f), ViewHelper.dp2px(getContext(), 48f));
        params.setMargins(padding, 0, padding, 0);

        RecyclingImageView avatarView = new RecyclingImageView(getContext());
        avatarView.setLayoutParams(params);
        avatarView.setScaleType(ImageView.ScaleType.FIT_XY);

        return avatarView;
    }

    /**
     * Returns false without adding when the row's measured width plus the new view's width plus
     * 5dp exceeds getWidth(). Before layout, getWidth() is 0 and every view is rejected, so
     * setMembers needs a row that has already been laid out.
     */
    public boolean addMemberView(View memberView, int index) {
        measureChild(this, getMeasuredWidth(), getMeasuredHeight());
        measureMemberView(this, memberView);
        if (getMeasuredWidth() + memberView.getMeasuredWidth() + ViewHelper.dp2px(getContext(), 5) > getWidth()) {
            return false;
        }

        addView(memberView, index);
        return true;
    }

    /**
     * Builds the child specs from the container's measured size less its padding and from the
     * child's layout params, then measures the child so its width is known before addView.
     */
    private static void measureMemberView(ViewGroup container, View childView) {
        ViewGroup.LayoutParams lp = childView.getLayoutParams();

        int childWidthSpec = getChildMeasureSpec(container.getMeasuredWidth(), container.getPaddingLeft() +
                container.getPaddingRight(), lp.width);
        int childHeightSpec = getChildMeasureSpec(container.getMeasuredHeight(), container.getPaddingBottom() +
                container.getPaddingTop(), lp.height);
        childView.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    public void onClick(View v) {
        // Tag -1 marks the add button and opens the invite screen for groupId. Any other Integer
        // tag, including the group avatar's, opens FriendHomeUI for that id.
        if (v.getTag() instanceof Integer) {
            int uid = (int) v.getTag();
            if (uid == -1) {
                GroupInviteUI.start(getContext(), groupId);
            } else {
                FriendHomeUI.start(getContext(), uid, 0, 2);
            }
        }
    }
}
