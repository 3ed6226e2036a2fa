/*
 * Shows candidate members with a checkbox for picking whom to invite, and keeps the picked set
 * across row recycling. Each row binds synchronously from avatars and caches, then requests a user
 * card and group meta. Their callbacks run on the UI thread and rebind only if the holder's user
 * id still matches the member. Selection lives in a SparseBooleanArray keyed by user id and an
 * ordered list of picked members; onItemClick and setSelectedMembers update both and resync the
 * count. The listener gets the list after each click, and picking is capped by the max count of
 * the hosting GroupMemberSelectorUI.
 */
package group.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.CallbackCache;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.cache.UserCardLoader;
import common.ui.BaseListAdapter;
import common.ui.ProfileUiHelper;

import group.GroupMemberSelectorUI;
import group.MemberSelectionListener;
import group.chat.GroupInfoCache;
import group.model.GroupMemberInfo;
import group.model.GroupMeta;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** 邀请好友界面适配器
 */
@SuppressLint("UseSparseArrays")
public class GroupMemberSelectorAdapter extends BaseListAdapter implements AdapterView.OnItemClickListener {
    /**
     * checkedStates keyed by user id and this list describe the same selection. selectedCount is
     * resynced from the list size in onItemClick and setSelectedMembers.
     */
    private List<GroupMemberInfo> selectedMembers = new ArrayList<>();
    /**
     * Mirrors selectedMembers.size(); it is compared with the max count before a click may add a
     * member.
     */
    private int selectedCount = 0;

    /**
     * User ids already invited; while null, markInvited returns without changing the mark view.
     */
    private Set<Integer> invitedIds;
    /**
     * Kept as its own field because onItemClick casts it to GroupMemberSelectorUI to read the max
     * count.
     */
    private Context context;

    /**
     * Colored avatar options used for online users.
     */
    private ImageOptions avatarOptions;
    /**
     * Grayscale avatar options used for offline users.
     */
    private ImageOptions grayOptions;

    /**
     * Checked flag per user id; an id that was never put reads as false.
     */
    private SparseBooleanArray checkedStates = new SparseBooleanArray();

    private MemberSelectionListener selectionListener;
    /**
     * When true, each bind marks members found in invitedIds.
     */
    private boolean showInvited;

    @Override
    public View getView(Object obj, int pos, View view, ViewGroup parent) {
        return bindView((GroupMemberInfo) obj, pos, view, parent);
    }

    public GroupMemberSelectorAdapter(Context context, List items) {
        super(context, items);
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();

        // The builder is reused, so these options keep the rounding and default images set above
        // and add grayscale.
        builder.isGrayscale(true);
        grayOptions = builder.build();
        this.context = context;
    }

    public View bindView(final GroupMemberInfo member, int pos, View view, ViewGroup parent) {
        final SelectorViewHolder viewHolder;
        // A non-null convertView is assumed to carry the SelectorViewHolder set here.
        if (view == null) {
            view = getLayoutInflater().inflate(R.layout.item_group_member_selector, null);

            viewHolder = new SelectorViewHolder();
            viewHolder.avatarView = (RecyclingImageView) view.findViewById(R.id.icon_avatar);
            viewHolder.nicknameView = (TextView) view.findViewById(R.id.text_nickname);
            viewHolder.networkIcon = (ImageView) view.findViewById(R.id.icon_network_type);
            viewHolder.onlineStateView = view.findViewById(R.id.text_online_state);
            viewHolder.genderAgeView = (TextView) view.findViewById(R.id.my_gender_and_age);
            viewHolder.locationView = (TextView) view.findViewById(R.id.my_torvedor_location);
            viewHolder.inviteCheckBox = (CheckBox) view.findViewById(R.id.friend_invite_checkbox);
            viewHolder.markView = (TextView) view.findViewById(R.id.mark);
            view.setTag(viewHolder);
        } else {
            viewHolder = (SelectorViewHolder) view.getTag();
        }
        // Stamps the row so card and meta callbacks can tell whether it still shows this member.
        viewHolder.userId = member.getUserId();
        // The avatar is drawn gray when the user is offline and in color otherwise.
        if (UserCardLoader.isOnline(member.getUserId())) {
            OrnamentAvatarLoader.loadAvatarWithOptions(member.getUserId(), viewHolder.avatarView, avatarOptions);
        } else {
            OrnamentAvatarLoader.loadAvatarWithOptions(member.getUserId(), viewHolder.avatarView, grayOptions);
        }
        UserCardLoader.requestUserCard(member.getUserId(), new Callback<UserCard>() {
            @Override
            public void onCallback(int seq, int requestCode, UserCard o) {
                handleCard(seq, requestCode, o);
            }

            @Override
            public void onTimeout(int seq) {
                // On timeout the row gets placeholder text, but only if it was not recycled in the
                // meantime.
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (viewHolder.userId == member.getUserId())
                            bindPlaceholder(viewHolder, member, member.getUserId());
                    }
                });
            }

            public void handleCard(int seq, final int requestCode, final UserCard card) {
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A requestCode of -1, or a card for another user, falls back to the
                        // placeholder unless the row was recycled for another member.
                        if (requestCode != -1 && card.getUserId() == viewHolder.userId) {
                            bindCard(viewHolder, member, card);
                        } else if (viewHolder.userId == member.getUserId()) {
                            bindPlaceholder(viewHolder, member, member.getUserId());
                        }
                    }
                });
            }
        }, false,false);


        // The meta lookup is keyed by the member's user id. Its content is not read; a result only
        // triggers bindNetwork for the row.
        GroupInfoCache.fetchGroupInfo(member.getUserId(), false, new ViewCallback(view) {
            @Override
            public void onCallback(boolean success, GroupMeta meta) {
                // Stops if the view was released or its hash no longer matches, or if no meta came
                // back.
                if (isRecycled() || meta == null)
                    return;

                // Reads the holder from the live view rather than a captured one, so it sees the
                // row's current user id.
                final SelectorViewHolder viewHolder = (SelectorViewHolder) getBoundView().getTag();
                if (viewHolder == null)
                    return;

                Dispatcher.runOnUiThread(() -> applyMeta(viewHolder, meta));
            }

            private void applyMeta(SelectorViewHolder viewHolder, GroupMeta meta) {
                // Final check on the UI thread in case the row was rebound after the callback
                // posted.
                if (viewHolder.userId != member.getUserId())
                    return;
                bindNetwork(viewHolder, member.getUserId());
            }
        });
        if (showInvited) {
            markInvited(member, pos, viewHolder);
        }

        return view;
    }

    /**
     * Shows the invited mark when the member's id is in invitedIds and hides it otherwise.
     */
    public void markInvited(GroupMemberInfo invite, int pos, final SelectorViewHolder viewHolder) {
        if (invitedIds == null) {
            return;
        }

        if (invitedIds.contains(invite.getUserId())) {
            viewHolder.markView.setVisibility(View.VISIBLE);
            viewHolder.markView.setText(R.string.chat_room_friend_invited);
        } else {
            viewHolder.markView.setVisibility(View.GONE);
        }
    }

    public void setInvitedIds(Set<Integer> invitedIds) {
        this.invitedIds = invitedIds;
    }

    /**
     * Rebuilds the selected list from a new member list. Only members whose id is already checked
     * are kept, and false is recorded for every other id in the list. For members A (checked) and
     * B (unchecked), the list becomes [A] and the count 1; ids absent from members keep their old
     * flags.
     */
    public void setSelectedMembers(List<GroupMemberInfo> members) {
        selectedMembers.clear();
        for (int i = 0; i <members.size(); i++){
            if(checkedStates.get(members.get(i).getUserId())){
                checkedStates.put(members.get(i).getUserId(),true);
                selectedMembers.add(members.get(i));
            }else {
                checkedStates.put(members.get(i).getUserId(),false);
            }
        }
        selectedCount = selectedMembers.size();
    }

    private void bindCard(SelectorViewHolder viewHolder, GroupMemberInfo member, UserCard card) {
        setNickname(viewHolder.nicknameView, member.getUserId(), member.getName());

        ProfileUiHelper.applyGenderStyle(viewHolder.genderAgeView, card.getGenderType());
        int age = DateUtil.birthdayToAge(card.getBirthday());
        // Ages below 1, including a birthday that yields 0, display as "1".
        viewHolder.genderAgeView.setText(age < 1 ? "1" : String.valueOf(age));

        if (card.getArea() != null && !TextUtils.isEmpty(card.getArea())) {
            viewHolder.locationView.setVisibility(View.VISIBLE);
            viewHolder.locationView.setText(card.getArea());
        } else {
            viewHolder.locationView.setVisibility(View.INVISIBLE);
        }

        bindNetwork(viewHolder, member.getUserId());
    }

    private void bindPlaceholder(SelectorViewHolder viewHolder, GroupMemberInfo member, int userId) {
        setNickname(viewHolder.nicknameView, member.getUserId(), member.getName());
        viewHolder.genderAgeView.setText("");
        viewHolder.locationView.setText("");
    }

    private void setNickname(TextView nicknameTextView, int userId, String name) {
        CharSequence emojiText = ParseIOSEmoji.getContainFaceString(getContext(), getDisplayName(userId, name), ParseIOSEmoji.EmojiType.SMALL);
        ViewHelper.setEllipsize(nicknameTextView, emojiText, 180);
    }

    /**
     * Uses the given name if it is non-empty, else the cached card's user name, else the id as
     * text; user 42 with no name and no cached card shows "42".
     */
    public String getDisplayName(int userId, String name) {
        if (name != null && !TextUtils.isEmpty(name)) {
            return name;
        }

        UserCard card = UserCardLoader.getUserCard(userId, null);
        if (card != null) {
            return card.getUserName();
        } else {
            return userId + "";
        }
    }

    public void setSelectionListener(MemberSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setShowInvited(boolean showInvited) {
        this.showInvited = showInvited;
    }

    /**
     * Rebinds the avatar by online state and restores the checkbox from checkedStates, because a
     * recycled row's checkbox may still show a previous member.
     */
    private void bindNetwork(final SelectorViewHolder viewHolder, int userId) {
        UserCard card = UserCardLoader.getUserCard(userId, null);

        if (UserCardLoader.isOnline(userId)) {
            OrnamentAvatarLoader.loadAvatarWithOptions(userId, viewHolder.avatarView, avatarOptions);
        } else {
            OrnamentAvatarLoader.loadAvatarWithOptions(userId, viewHolder.avatarView, grayOptions);
        }
        // Network type 0 hides the network icon and shows the online-state view. Type 1 shows the
        // 3G icon and any other type the Wi-Fi icon, and both hide the online-state view.
        if (card.getNetworkType() == 0) {
            viewHolder.networkIcon.setVisibility(View.GONE);
            if(checkedStates.get(userId)){
                viewHolder.inviteCheckBox.setChecked(true);
            }else {
                viewHolder.inviteCheckBox.setChecked(false);
            }
            viewHolder.inviteCheckBox.setEnabled(true);
            viewHolder.onlineStateView.setVisibility(View.VISIBLE);
        } else {

            if(checkedStates.get(userId)){
                viewHolder.inviteCheckBox.setChecked(true);
            }else {
                viewHolder.inviteCheckBox.setChecked(false);
            }
            viewHolder.inviteCheckBox.setEnabled(true);

            viewHolder.networkIcon.setVisibility(View.VISIBLE);
            if (card.getNetworkType() == 1) {
                viewHolder.networkIcon.setBackgroundResource(R.drawable.profile_3g_icon);
            } else {
                viewHolder.networkIcon.setBackgroundResource(R.drawable.profile_wifi_icon);
            }
            viewHolder.onlineStateView.setVisibility(View.GONE);
        }
    }

    /**
     * Ties an async meta result to the row view it was requested for, without keeping that view
     * alive.
     */
    private abstract static class ViewCallback implements CallbackCache.Callback<GroupMeta> {
        /**
         * hashCode of the view captured at request time, compared later by isRecycled.
         */
        private int viewHash;
        /**
         * Weak, so a pending callback does not hold the row after the list drops it.
         */
        private WeakReference<View> viewRef;

        public ViewCallback(View view) {
            this.viewHash = view.hashCode();
            this.viewRef = new WeakReference<>(view);
        }

        protected boolean isRecycled() {
            View view = viewRef.get();
            // True when the view was collected or its hashCode differs from the captured one;
            // callers then drop the result.
            return view == null || (view.hashCode() != viewHash);
        }

        protected View getBoundView() {
            return viewRef.get();
        }

    }

    private class SelectorViewHolder {
        /**
         * Id of the member the row currently shows.
         */
        int userId;
        RecyclingImageView avatarView;
        TextView nicknameView;
        ImageView networkIcon;
        View onlineStateView;
        TextView genderAgeView;
        TextView locationView;
        CheckBox inviteCheckBox;
        TextView markView;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked row's holder, used to flip its checkbox directly without a full rebind.
        SelectorViewHolder checkBox = (SelectorViewHolder)view.getTag();
        GroupMemberInfo member = (GroupMemberInfo)parent.getAdapter().getItem(position);

        if(member == null) {
            return;
        }

        // Below the cap a click toggles the member; at or above it, only unchecking works. With a
        // max of 3 and 3 selected, tapping an unchecked member changes nothing, while tapping a
        // checked one removes it and the count drops to 2.
        if(selectedCount <((GroupMemberSelectorUI)context).getMaxCount()) {
            if (checkedStates.get(member.getUserId())) {//已经选中
                // Removal goes through GroupMemberInfo equality, so it relies on the clicked item
                // matching the stored one.
                selectedMembers.remove(member);
                checkedStates.put(member.getUserId(), false);//取消
                checkBox.inviteCheckBox.setChecked(false);

            } else {
                checkedStates.put(member.getUserId(), true);
                selectedMembers.add(member);
                checkBox.inviteCheckBox.setChecked(true);
            }
        }else {

            if (checkedStates.get(member.getUserId())) {//已经选中
                checkedStates.put(member.getUserId(), false);
                selectedMembers.remove(member);
                checkBox.inviteCheckBox.setChecked(false);
            }
        }
        // Resyncs the count from the list, then notifies; the listener is called on every click,
        // even when nothing changed.
        selectedCount = selectedMembers.size();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectedMembers);
        }
    }

}
