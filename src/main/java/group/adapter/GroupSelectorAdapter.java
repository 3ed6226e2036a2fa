/*
 * Shows a list of groups, each with a checkbox, and keeps the ids of the checked groups. bindView
 * reuses a holder stored in the row's tag. It fills the row from the cached GroupInfo when that
 * entry is not dirty; otherwise it requests the info and binds it later on the handler, but only
 * if the row still shows the same group. toggleSelection edits selectedIds under the maxChoice
 * limit and reports the list to the listener. bindRoomInfo reads selectedIds, so recycled rows
 * show the right check state. Call setMaxChoice before any toggling: with the default 0, every new
 * choice is refused with a toast.
 */
package group.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.BitmapGenerator;
import cn.velmeria.lmkit.graphics.ImageHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import com.torvedor.music.R;

import common.ui.BaseListAdapter;

import group.SelectionListener;
import group.avatar.GroupAvatarLoader;
import group.chat.GroupInfoManager;
import group.model.GroupInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 公会列表选择适配器, 用于公会相关的选择
 */
@SuppressLint("UseSparseArrays")
public class GroupSelectorAdapter extends BaseListAdapter {

    /**
     * Ids of checked groups, in the order they were chosen. toggleSelection, bindRoomInfo, the
     * listener and getSelectedIds all share this same list object.
     */
    private List<Integer> selectedIds = new ArrayList<>();
    /**
     * Placeholder avatar, built on first use by createPlaceholder and then reused by every row
     * with no usable group name.
     */
    private Bitmap physical;

    /**
     * Options for avatars: not rounded, with the failed-avatar drawable shown both while loading
     * and on failure. Also used when preparing the placeholder bitmap.
     */
    private ImageOptions imageOptions;
    /**
     * Runs view updates from group-info callbacks on this handler's thread.
     */
    private Handler handler;
    private SelectionListener selectionListener;
    /**
     * A value of 1 makes a new choice replace the old one; any other value is a hard cap on how
     * many ids can be checked.
     */
    private int maxChoice;

    public GroupSelectorAdapter(final Context context, final Handler handler) {
        // Starts with an empty item list; the base adapter holds the items.
        super(context, new ArrayList<GroupInfo>());

        this.handler = handler;

        final ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(false);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        imageOptions = builder.build();
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return bindView((GroupInfo) item, position, convertView, parent);
    }

    /**
     * Inflates a row only when there is no convertView to reuse. The holder is then bound at once
     * from cache or filled later by an async load.
     */
    public View bindView(final GroupInfo item, final int position, final View converView, final ViewGroup parent) {
        GroupHolder holder;
        View view = null;
        if (converView == null) {
            view = getLayoutInflater().inflate(R.layout.item_group_selector, null);
            holder = new GroupHolder();
            holder.avatar = (RecyclingImageView) view.findViewById(R.id.icon_group_avatar);
            holder.nameView = (TextView) view.findViewById(R.id.text_room_name);
            holder.locationView = (TextView) view.findViewById(R.id.text_location);
            holder.checkBox = (CheckBox) view.findViewById(R.id.group_checkbox);
            holder.descriptionView = (TextView) view.findViewById(R.id.text_group_room_description);
            view.setTag(holder);
        } else {
            view = converView;
            holder = (GroupHolder) view.getTag();
        }

        // The id is stored before any load starts, so a callback for a group this recycled row
        // used to show can tell it is stale.
        holder.roomId = item.getId();

        // A cached entry is always returned; dirty means its data must be fetched before it can be
        // shown.
        final GroupInfo groupInfo = GroupInfoManager.getOrCreateGroupInfo(item.getId());
        if (!groupInfo.isDirty()) {
            bindRoomInfo(holder, groupInfo);
        } else {
            loadRoomInfo(item.getId(), holder);
        }

        return view;
    }

    /**
     * Fetches one group's info. A timeout is ignored, so the row keeps what it already shows.
     */
    private void loadRoomInfo(final int roomId, final GroupHolder holder) {
        GroupInfoManager.getGroupInfo(roomId, new Callback() {

            @Override
            public void onTimeout(int sid) {
            }

            @Override
            public void onCallback(int result, int sid, Object object) {
                handleGroupInfo(result, sid, (GroupInfo) object);
            }

            public void handleGroupInfo(int result, int sid, final GroupInfo groupInfo) {
                // 只在持有者仍对应同一个公会时刷新
                if (groupInfo != null && groupInfo.getId() == holder.roomId) {
                    // The id is checked again when the task runs, because the row may be rebound
                    // between post and run. Example: a row requests group 7 and is then rebound to
                    // group 12; the result for 7 arrives, 7 != 12, and it is dropped.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (groupInfo.getId() != holder.roomId) {
                                return;
                            }
                            bindRoomInfo(holder, groupInfo);
                        }
                    });
                }
            }
        }, true);
    }

    /**
     * A null info or an empty name hides all three text views and shows the placeholder. That
     * branch leaves the checkbox and the avatar loader untouched.
     */
    private void bindRoomInfo(final GroupHolder holder, final GroupInfo groupInfo) {
        if (groupInfo == null || TextUtils.isEmpty(groupInfo.getName())) {
            holder.nameView.setVisibility(View.GONE);
            holder.locationView.setVisibility(View.GONE);
            holder.descriptionView.setVisibility(View.GONE);
            holder.avatar.setImageBitmap(createPlaceholder());
        } else {
            holder.nameView.setVisibility(View.VISIBLE);
            holder.locationView.setVisibility(View.VISIBLE);
            holder.descriptionView.setVisibility(View.VISIBLE);

            final String groupName;
            if (groupInfo.getName() != null) {
                groupName = groupInfo.getName();
                // Emoji in the name are converted to small inline images before the text is
                // ellipsized to fit.
                ViewHelper.setEllipsize(holder.nameView, ParseIOSEmoji.getContainFaceString(getContext(), groupName, ParseIOSEmoji.EmojiType.SMALL), 180.0F);
            } else {
                groupName = "" + groupInfo.getId();
                holder.nameView.setText(groupName);
            }

            // An empty area hides the location line, even though the branch above made it visible.
            if (TextUtils.isEmpty(groupInfo.getArea())) {
                holder.locationView.setVisibility(View.GONE);
            } else {
                holder.locationView.setVisibility(View.VISIBLE);
                holder.locationView.setText(groupInfo.getArea());
            }

            holder.descriptionView.setText(getContext().getString(R.string.group_member_count, groupInfo.getMemberCount()));
            // The check state is taken from selectedIds on every bind, so a recycled view never
            // keeps the previous group's check.
            holder.checkBox.setChecked(selectedIds.contains(groupInfo.getId()));
            GroupAvatarLoader.loadAvatar(groupInfo.getId(), holder.avatar, imageOptions);
        }
    }

    /**
     * Unchecks the group if it is selected, otherwise tries to add it. Example: maxChoice 1 and
     * [3] selected; toggling 5 gives [5], and notifyDataSetChanged rebinds the row for 3 as
     * unchecked. Example: maxChoice 3 and [1,2,3] selected; toggling 4 shows a toast, changes
     * nothing and does not call the listener.
     */
    public void toggleSelection(final GroupHolder holder, final GroupInfo groupInfo) {
        if (groupInfo == null) {
            return;
        }
        final int groupId = groupInfo.getId();
        if (selectedIds.contains(groupId)) {
            // The cast makes List.remove remove by value rather than by index.
            selectedIds.remove((Integer) groupId);
            holder.checkBox.setChecked(false);
        } else {
            if (maxChoice == 1) {
                if (selectedIds.size() < maxChoice) {
                    selectedIds.add(groupId);
                    holder.checkBox.setChecked(true);
                } else {
                    selectedIds.clear();
                    selectedIds.add(groupId);
                    holder.checkBox.setChecked(true);
                    notifyDataSetChanged();
                }
            } else {
                if (selectedIds.size() >= maxChoice) {
                    AppUtils.showToast(getContext().getString(R.string.common_over_max_choice, maxChoice));
                    return;
                }
                selectedIds.add(groupId);
                holder.checkBox.setChecked(true);
            }
        }

        if (selectionListener != null) {
            // The listener gets the adapter's own live list, not a snapshot.
            selectionListener.onSelectionChanged(selectedIds);
        }
    }

    private Bitmap createPlaceholder() {
        if (physical == null) {
            final Bitmap source = BitmapGenerator.decodeResource(getContext().getResources(), R.drawable.icon_chat_room_decorating);
            physical = ImageHelper.roundedIfNeeded(getContext().getResources(), source, imageOptions);
        }
        return physical;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setMaxChoice(int maxChoice) {
        this.maxChoice = maxChoice;
    }

    /**
     * Returns the live list, so changes made by the caller change the adapter's selection too.
     */
    public List<Integer> getSelectedIds() {
        return selectedIds;
    }

    public static class GroupHolder {

        RecyclingImageView avatar;
        TextView nameView;
        TextView locationView;
        TextView descriptionView;
        CheckBox checkBox;
        /**
         * Id of the group this row was last bound to, used to drop late callbacks.
         */
        int roomId;
    }
}
