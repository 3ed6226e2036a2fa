/*
 * Fills search-result rows for groups and routes taps on them. Each row is first reset to a
 * placeholder keyed by the group id. It is then filled from GroupInfoManager's cached entry or,
 * when that entry is dirty, from an asynchronous fetch whose result is posted back to the UI
 * thread. Because list rows are recycled, the holder records the group id it currently shows, and
 * every late binder checks that id before touching views. The search request set through
 * setSearchParam supplies the keyword that is highlighted in names and descriptions.
 */
package search.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import com.torvedor.music.R;

import common.config.model.GroupCategory;
import common.ui.BaseListAdapter;

import group.GroupChatUI;
import group.GroupProfileUI;
import group.avatar.GroupAvatarLoader;
import group.chat.GroupCategoryUtils;
import group.chat.GroupInfoManager;
import group.model.GroupInfo;

import java.util.ArrayList;

import search.model.SearchRequest;

//群组搜索结果适配器
public class GroupSearchAdapter extends BaseListAdapter implements AdapterView.OnItemClickListener {

    /**
     * Shared by every avatar load: 2dp rounded corners, with the failed-avatar drawable shown
     * while loading and on failure.
     */
    private ImageOptions imageOptions;
    /**
     * May stay null, in which case getKeyword yields an empty keyword.
     */
    private SearchRequest searchParam;
    /**
     * Gates category tags in bindGroupInfo; nothing in this class changes it from true.
     */
    private boolean showTag = true;

    /**
     * Each item of this adapter is expected to be a GroupInfo; the cast fails for anything else.
     */
    @Override
    public View getView(Object object, int position, View convertView,
                        ViewGroup parent) {
        return bindGroupView((GroupInfo) object, position, convertView, parent);
    }

    public GroupSearchAdapter(Context context) {
        super(context, new ArrayList<>());
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.RoundedRadius(ViewHelper.dp2px(getContext(), 2));
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        imageOptions = builder.build();
    }

    /**
     * Reuses the row's holder when one exists and records which group the row now shows. It blanks
     * the row to placeholders, then binds either at once from the cache or later, after a fetch.
     */
    public View bindGroupView(GroupInfo groupInfo, int position, View recycledView, ViewGroup parent) {
        GroupViewHolder holder;
        if (recycledView == null) {
            recycledView = getLayoutInflater().inflate(R.layout.item_search_group_list, null);
            holder = new GroupViewHolder(recycledView);
            recycledView.setTag(holder);
        } else {
            holder = (GroupViewHolder) recycledView.getTag();
        }
        // Must be set before any async work starts: callbacks for an earlier group compare their
        // id against this and drop out when the row has been rebound.
        holder.groupId = groupInfo.getId();
        // Clears whatever the recycled row showed for its previous group, so its text and icons do
        // not linger while data loads.
        showPlaceholder(holder, groupInfo.getId());

        GroupInfo cachedGroupInfo = GroupInfoManager.getOrCreateGroupInfo(groupInfo.getId());
        // A dirty cache entry means the data has to be fetched. The row keeps its placeholder
        // until the callback arrives, and a timeout leaves it that way.
        if (cachedGroupInfo.isDirty()) {
            loadGroupInfo(groupInfo.getId(), holder);
        } else {
            loadAvatar(holder, cachedGroupInfo);
            bindGroupInfo(holder, cachedGroupInfo);
            bindVoiceTag(holder, cachedGroupInfo);
        }
        return recycledView;
    }

    /**
     * The callback may run off the main thread, so view updates are posted through Dispatcher; a
     * null result is ignored.
     */
    private void loadGroupInfo(int groupId, final GroupViewHolder holder) {
        GroupInfoManager.getGroupInfo(groupId, new Callback() {
            @Override
            public void onCallback(int taskId, int result, Object obj) {
                handleGroupInfo(taskId, result, (GroupInfo) obj);
            }

            @Override
            public void onTimeout(int taskId) {
            }

            public void handleGroupInfo(int taskId, int result, final GroupInfo groupInfo) {
                if (groupInfo != null) {
                    Dispatcher.runOnUiThread(() -> refreshHolder(holder, groupInfo));
                }
            }

            // Each binder called here rechecks holder.groupId, so a result for a group the row no
            // longer shows changes nothing.
            private void refreshHolder(GroupViewHolder holder, GroupInfo groupInfo) {
                bindGroupInfo(holder, groupInfo);
                loadAvatar(holder, groupInfo);
                bindVoiceTag(holder, groupInfo);
            }
        }, true);
    }

    /**
     * Shows the numeric id as the name and a member count of zero. The avatar click already opens
     * the group profile, so the row is usable before its data arrives.
     */
    private void showPlaceholder(GroupViewHolder holder, int groupId) {
        holder.nameView.setText(String.valueOf(groupId));
        holder.locationView.setVisibility(View.INVISIBLE);
        String onlineNumberStrFormat = getString(R.string.group_member_count);
        holder.onlineNumberView.setText(String.format(onlineNumberStrFormat, 0));
        holder.descriptionView.setVisibility(View.INVISIBLE);
        holder.voiceTagView.setVisibility(View.GONE);
        holder.labelView.setVisibility(View.GONE);
        holder.avatarView.setImageResource(R.drawable.default_avatar_failed);
        holder.avatarView.setOnClickListener(v -> GroupProfileUI.start(getContext(), groupId));
        holder.msgNotifyView.setVisibility(View.GONE);
    }

    private void bindGroupInfo(GroupViewHolder holder, GroupInfo groupInfo) {
        if (holder.groupId != groupInfo.getId()) {
            return; // view 已经重用, 直接返回
        }
        bindName(holder, groupInfo);
        bindLocation(holder, groupInfo);
        bindDescription(holder, groupInfo);
        bindMemberCount(holder, groupInfo);
        bindMsgNotify(holder, groupInfo);
        if (showTag) {
            bindTags(holder, groupInfo);
        }
    }

    /**
     * Starts the avatar load into the recycled image view, then replaces the placeholder click
     * listener with one bound to this group's id.
     */
    private void loadAvatar(final GroupViewHolder holder, final GroupInfo groupInfo) {
        if (holder.groupId != groupInfo.getId()) {
            return;
        }

        GroupAvatarLoader.loadAvatar(groupInfo.getId(), holder.avatarView, imageOptions);
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupProfileUI.start(getContext(), groupInfo.getId());
            }
        });
    }

    /**
     * A null name is passed on untrimmed; a non-null one is trimmed before small emoji are
     * rendered and the keyword in it is colored.
     */
    private void bindName(GroupViewHolder holder, GroupInfo groupInfo) {
        String groupName = groupInfo.getName();
        String formatGroupName = groupName != null ? groupName.trim() : groupName;
        SpannableStringBuilder spannableStringBuilder = ParseIOSEmoji.getContainFaceColorString(getContext(), formatGroupName, getKeyword(), ParseIOSEmoji.EmojiType.SMALL);
        holder.nameView.setVisibility(View.VISIBLE);
        holder.nameView.setText(spannableStringBuilder);
    }

    /**
     * A category id with no known category hides the tag. Otherwise the tag takes the category
     * name and color, and its background outline gets a 0.5dp stroke in that color.
     */
    private void bindTags(GroupViewHolder holder, GroupInfo groupInfo) {
        GroupCategory groupCategory = GroupCategoryUtils.getCategory(groupInfo.getCategoryId());
        if (groupCategory == null) {
            holder.labelView.setVisibility(View.GONE);
        } else {
            holder.labelView.setVisibility(View.VISIBLE);
            holder.labelView.setText(groupCategory.getName());
            holder.labelView.setTextColor(groupCategory.getColor());
            // mutate() gives this view its own drawable state, so changing the stroke does not
            // recolor other views inflated from the same background resource.
            GradientDrawable drawable = (GradientDrawable) holder.labelView.getBackground().mutate();
            drawable.setStroke(ViewHelper.dp2px(getContext(), 0.5f), groupCategory.getColor());
        }
    }

    private void bindLocation(GroupViewHolder holder, GroupInfo groupInfo) {
        if (TextUtils.isEmpty(groupInfo.getArea())) {
            // INVISIBLE rather than GONE keeps the row's layout stable when a group has no area.
            holder.locationView.setVisibility(View.INVISIBLE);
        } else {
            holder.locationView.setVisibility(View.VISIBLE);
            holder.locationView.setText(groupInfo.getArea());
        }
    }

    private void bindMemberCount(GroupViewHolder holder, GroupInfo groupInfo) {
        String onlineNumberStrFormat = getString(R.string.group_member_count);
        // The format resource receives two arguments: the current and the maximum member count.
        holder.onlineNumberView.setText(String.format(onlineNumberStrFormat, groupInfo.getMemberCount(), groupInfo.getMaxMemberCount()));
        holder.onlineNumberView.setVisibility(View.VISIBLE);
    }

    private void bindDescription(GroupViewHolder holder, GroupInfo groupInfo) {
        holder.descriptionView.setVisibility(View.VISIBLE);

        // An empty introduction is replaced by a text from GroupCategoryUtils.getRandomIntroduce,
        // so a group without one still shows some description.
        if (TextUtils.isEmpty(groupInfo.getIntroduce())) {
            holder.descriptionView.setText(GroupCategoryUtils.getRandomIntroduce(getContext()));
        } else {
            SpannableStringBuilder spannableStringBuilder = ParseIOSEmoji.getContainFaceColorString(getContext(), groupInfo.getIntroduce(), getKeyword(), ParseIOSEmoji.EmojiType.SMALL);
            holder.descriptionView.setText(spannableStringBuilder);
        }
    }

    private void bindVoiceTag(GroupViewHolder holder, GroupInfo groupInfo) {
        if (holder.groupId != groupInfo.getId()) {
            return; // view 已经重用, 直接返回
        }
        // The voice tag is shown only for groups whose isOpen() returns true.
        if (groupInfo.isOpen()) {
            holder.voiceTagView.setVisibility(View.VISIBLE);
        } else {
            holder.voiceTagView.setVisibility(View.GONE);
        }
    }

    private void bindMsgNotify(GroupViewHolder holder, GroupInfo groupInfo) {
        // Disturb setting 1 shows the no-alert icon, 2 shows the shield icon, and any other value
        // hides the indicator.
        if (groupInfo.getDisturbSet() == 1) {
            holder.msgNotifyView.setVisibility(View.VISIBLE);
            holder.msgNotifyView.setImageResource(R.drawable.group_chat_icon_noalert);
        } else if (groupInfo.getDisturbSet() == 2) {
            holder.msgNotifyView.setVisibility(View.VISIBLE);
            holder.msgNotifyView.setImageResource(R.drawable.group_chat_icon_shield);
        } else {
            holder.msgNotifyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Looks the item up through the list's own adapter. A null item is ignored. Otherwise the
        // cached membership flag decides between the chat screen for members and the profile
        // screen for everyone else.
        GroupInfo groupInfo = (GroupInfo) parent.getAdapter().getItem(position);
        if (groupInfo != null) {
            GroupInfo cachedGroupInfo = GroupInfoManager.getOrCreateGroupInfo(groupInfo.getId());
            if (cachedGroupInfo.isMember()) {
                //是群成员
                GroupChatUI.start(getContext(), groupInfo.getId());
            } else {
                //不是群成员
                GroupProfileUI.start(getContext(), groupInfo.getId());
            }
        }

    }

    /**
     * Caches a row's views so that findViewById runs only when the row is first inflated.
     */
    private static class GroupViewHolder {
        TextView nameView; //群名称
        TextView locationView; //群所在区域
        TextView onlineNumberView; //群成员数量
        TextView descriptionView; //群描述
        RecyclingImageView avatarView; //群头像
        TextView voiceTagView; //声音标签
        TextView labelView; //标签
        ImageView msgNotifyView; //群消息免打扰标识

        /**
         * Id of the group this row currently displays; the binders compare against it to drop
         * stale async results.
         */
        int groupId;

        public GroupViewHolder(View recycledView) {
            nameView = (TextView) recycledView.findViewById(R.id.group_room_name);
            locationView = (TextView) recycledView.findViewById(R.id.group_room_location);
            onlineNumberView = (TextView) recycledView.findViewById(R.id.group_room_list_item_online_number);
            descriptionView = (TextView) recycledView.findViewById(R.id.group_room_description);
            avatarView = (RecyclingImageView) recycledView.findViewById(R.id.group_icon_avatar);
            voiceTagView = (TextView) recycledView.findViewById(R.id.group_voice_tag);
            labelView = (TextView) recycledView.findViewById(R.id.group_label);
            msgNotifyView = (ImageView) recycledView.findViewById(R.id.group_msg_notify);
        }

    }

    /**
     * Never returns null: a missing request or keyword becomes an empty string, which is what the
     * highlighter then receives.
     */
    public String getKeyword() {
        return searchParam != null ? (searchParam.getKeyword() == null ? "" : searchParam.getKeyword()) : "";
    }

    public void setSearchParam(SearchRequest searchParam) {
        this.searchParam = searchParam;
    }

}
