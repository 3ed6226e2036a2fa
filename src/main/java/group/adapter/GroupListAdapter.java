/*
 * Renders rows of a group list, one GroupInfo per row, filling each row in stages so it never
 * waits on the network. bindView first writes placeholder text from the group id, then binds
 * whatever GroupInfoManager has cached, and asks for fresh data when that cache entry is dirty;
 * optionally it also fetches the voice-room state. Async results come back through the Handler
 * given to the constructor. Each callback compares the group id it loaded with the id stamped on
 * the row's holder, so a row recycled for another group is not overwritten with stale data.
 */
package group.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import com.torvedor.music.R;

import common.config.model.GroupCategory;
import common.ui.BaseListAdapter;

import group.GroupProfileUI;
import group.avatar.GroupAvatarLoader;
import group.chat.GroupCategoryUtils;
import group.chat.GroupInfoManager;
import group.chat.GroupManager;
import group.model.GroupInfo;
import group.model.GroupVoiceRoom;

import java.util.ArrayList;

/**
 * 群组列表适配器
 */
public class GroupListAdapter extends BaseListAdapter {
	/**
	 * Shared avatar options built once in the constructor: 2dp rounded corners, and the default
	 * avatar drawable while loading and on failure.
	 */
	private ImageOptions imageOptions;
	/**
	 * Handler that delivers asynchronous group and room results to its own thread, where the views
	 * are updated.
	 */
	private Handler handler;
	/**
	 * When true, every bind also requests the group's voice-room info to update the voice tag.
	 */
	private boolean loadDetails;
	/**
	 * When true, bindGroup also shows the category label.
	 */
	private boolean showTag;

	@Override
	public View getView(Object obj, int position, View convertView, ViewGroup parent) {
		return bindView((GroupInfo) obj, position, convertView, parent);
	}

	/**
	 * @param handler          用于异步显示数据
	 * @param loadDetails        是否立即获取群详细信息
	 */
	public  GroupListAdapter(Context context,Handler handler,boolean loadDetails,boolean showTag) {
		super(context);
		// Starts with an empty list so the adapter can be attached before data arrives.
		setItems(new ArrayList<GroupInfo>());
		this.handler = handler;
		this.loadDetails = loadDetails;
		this.showTag = showTag;

		ImageOptions.Builder builder = new ImageOptions.Builder();
		builder.isRounded(true);
		builder.RoundedType(ImageOptions.RoundedType.Corner);
		builder.RoundedRadius(ViewHelper.dp2px(getContext(), 2));
		builder.showImageOnLoading(R.drawable.default_avatar_failed);
		builder.showImageOnFail(R.drawable.default_avatar_failed);

		imageOptions = builder.build();
	}

	public View bindView(final GroupInfo groupInfo, int position, View view, ViewGroup parent) {
		final GroupViewHolder holder;
		// A convertView whose tag is not a GroupViewHolder is still reused as the row, but its
		// child views are looked up again and a new holder is attached.
		if (view != null && view.getTag() != null && view.getTag() instanceof GroupViewHolder) {
			holder = (GroupViewHolder) view.getTag();
		}else{
			holder = new GroupViewHolder();
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.item_group_list, null);
			}
			holder.nameView = (TextView) view.findViewById(R.id.group_room_name);
			holder.locationView = (TextView) view.findViewById(R.id.group_room_location);
			holder.memberCountView = (TextView) view.findViewById(R.id.group_room_list_item_online_number);
			holder.descriptionView = (TextView) view.findViewById(R.id.group_room_description);
			holder.avatarView = (RecyclingImageView) view.findViewById(R.id.group_icon_avatar);
			holder.voiceTagView = (TextView) view.findViewById(R.id.group_voice_tag);
			holder.labelView = (TextView) view.findViewById(R.id.group_label);
			holder.notifyIcon = (ImageView) view.findViewById(R.id.group_msg_notify);
			view.setTag(holder);
		}


		// Stamps the row with the group it now shows; async callbacks compare against this to drop
		// results meant for an earlier group.
		holder.groupId = groupInfo.getId();

		// 即时显示
		bindPlaceholder(holder, groupInfo.getId());
		// 异步显示头像、主标签和群组名称
		GroupInfo cachedInfo = GroupInfoManager.getOrCreateGroupInfo(groupInfo.getId());

		// A dirty cache entry triggers a refetch whose callback rebinds text and avatar; a clean
		// one loads the avatar right away. In both cases the cached fields are bound below, so a
		// dirty entry shows its old values until the refetch returns.
		if(cachedInfo.isDirty()){
			refreshGroup(groupInfo.getId(), holder);
		}else {
			bindAvatar(holder, cachedInfo);
		}
		if (loadDetails) {
			loadExtraInfo(groupInfo.getId(), holder);
		}
		bindGroup(holder, cachedInfo);

		// Uses the open flag carried by the list item; loadExtraInfo may later replace it with the
		// room's own flag.
		setOwnerVisible(holder,groupInfo.isOpen());
		return view;
	}

	/**
	 * 重新获取群信息数据
	 */
	private void refreshGroup(int groupId, final GroupViewHolder holder) {
		GroupInfoManager.getGroupInfo(groupId, new Callback<GroupInfo>() {
			@Override
			public void onCallback(int seq, int requestCode, GroupInfo groupInfo) {
				// This first check runs on the callback's thread and skips posting work for a row
				// already rebound to another group.
				if (groupInfo == null || groupInfo.getId() != holder.groupId) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Checked again because the row can be recycled between posting and
						// running.
						if (groupInfo.getId() != holder.groupId) {
							return;
						}
						bindGroup(holder, groupInfo);
						bindAvatar(holder, groupInfo);
					}
				});
			}

			// A timeout leaves the placeholder and cached values in place.
			@Override
			public void onTimeout(int seq) {
			}
		},true);
	}

	/**
	 * 获取额外的群房间信息
	 */
	private void loadExtraInfo(final int groupId, final GroupViewHolder holder) {
		GroupManager.fetchGroupInfo(groupId, new Callback<GroupVoiceRoom>() {
			@Override
			public void onCallback(int seq, int requestCode, final GroupVoiceRoom room) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The null and group-id checks run on the handler thread, so a missing
						// room or a recycled row leaves the voice tag as it is.
						if (room == null || holder.groupId != groupId) {
							return;
						}
						setOwnerVisible(holder,room.isOpen());
					}
				});
			}

			@Override
			public void onTimeout(int seq) {
			}

		});
	}

	private void setOwnerVisible(GroupViewHolder holder,boolean isOpen) {
		if(isOpen) {
			holder.voiceTagView.setVisibility(View.VISIBLE);
		}else {
			holder.voiceTagView.setVisibility(View.GONE);
		}
	}

	/**
	 * 绑定默认信息，即时显示
	 */
	private void bindPlaceholder(GroupViewHolder holder, int groupId) {
		// Shows the numeric id as the name until real data binds, e.g. group 1024 reads "1024".
		holder.nameView.setText(String.valueOf(groupId));
		holder.locationView.setVisibility(View.INVISIBLE);

		String groupNumberFormat = getString(R.string.group_member_count);
		holder.memberCountView.setText(String.format(groupNumberFormat, 0));

		holder.descriptionView.setVisibility(View.INVISIBLE);
		holder.voiceTagView.setVisibility(View.GONE);
		holder.labelView.setVisibility(View.GONE);

		holder.avatarView.setImageResource(R.drawable.default_avatar_failed);
		// Gives the avatar a working profile link even before bindAvatar replaces this listener.
		holder.avatarView.setOnClickListener(v -> GroupProfileUI.start(getContext(), groupId));
	}

	/**
	 * 绑定完整的组信息
	 */
	private void bindGroup(GroupViewHolder holder, GroupInfo groupInfo) {
		bindName(holder, groupInfo);
		bindLocation(holder, groupInfo);
		bindDescription(holder, groupInfo);
		bindMemberCount(holder, groupInfo);
		bindNotifyIcon(holder, groupInfo);
		if(showTag){
			bindTag(holder, groupInfo);
		}
	}

	/**
	 * 绑定头像
	 */
	private void bindAvatar(GroupViewHolder holder, final GroupInfo groupInfo) {
		GroupAvatarLoader.loadAvatar(groupInfo.getId(), holder.avatarView, imageOptions);
		holder.avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GroupProfileUI.start(getContext(), groupInfo.getId());
			}
		});
	}

	/**
	 * 绑定名称
	 */
	private void bindName(GroupViewHolder holder, GroupInfo groupInfo) {
		String userName = groupInfo.getName();
		if (userName != null)
			userName = userName.trim();
		CharSequence signature = ParseIOSEmoji.getContainFaceString(getContext(), userName, ParseIOSEmoji.EmojiType.SMALL);
		holder.nameView.setVisibility(View.VISIBLE);
		holder.nameView.setText(signature);
	}

	/**
	 * 绑定主标签
	 */
	private void bindTag(GroupViewHolder holder, GroupInfo groupInfo) {

		GroupCategory category = GroupCategoryUtils.getCategory(groupInfo.getCategoryId());
		if(category == null) {
			holder.labelView.setVisibility(View.GONE);
			return;
		}
		holder.labelView.setVisibility(View.VISIBLE);
		holder.labelView.setText(category.getName());
		holder.labelView.setTextColor(category.getColor());

		// mutate() gives this label its own copy of the background, so one category's stroke color
		// does not spread to other rows sharing the same drawable state. The cast requires the
		// label background to be a GradientDrawable.
		GradientDrawable drawable = (GradientDrawable) holder.labelView.getBackground().mutate();
		drawable.setStroke(ViewHelper.dp2px(getContext(), 0.5f), category.getColor());
	}

	/**
	 * 绑定位置
	 */
	private void bindLocation(GroupViewHolder holder, GroupInfo groupInfo) {
		// An empty or null area hides the location with INVISIBLE, which keeps its space in the
		// layout.
		if (TextUtils.isEmpty(groupInfo.getArea())) {
			holder.locationView.setVisibility(View.INVISIBLE);

		} else {
			holder.locationView.setVisibility(View.VISIBLE);
			holder.locationView.setText(groupInfo.getArea());
		}
	}

	/**
	 * 绑定成员数
	 */
	private void bindMemberCount(GroupViewHolder holder, GroupInfo groupInfo) {
		String groupNumberFormat = getString(R.string.group_member_count);
		// Passes both the current and the maximum member count to the group_member_count format.
		holder.memberCountView.setText(String.format(groupNumberFormat, groupInfo.getMemberCount(),groupInfo.getMaxMemberCount()));
		holder.memberCountView.setVisibility(View.VISIBLE);
	}

	/**
	 * 绑定描述
	 */
	private void bindDescription(GroupViewHolder holder, GroupInfo groupInfo) {
		holder.descriptionView.setVisibility(View.VISIBLE);
		// An empty introduction gets a random text from GroupCategoryUtils, so the same row may
		// show different text on each bind.
		if (TextUtils.isEmpty(groupInfo.getIntroduce())) {
			// 显示随机的群介绍
			holder.descriptionView.setText(GroupCategoryUtils.getRandomIntroduce(getContext()));
		} else {
			CharSequence signature = ParseIOSEmoji.getContainFaceString(getContext(), groupInfo.getIntroduce(), ParseIOSEmoji.EmojiType.SMALL);
			holder.descriptionView.setText(signature);
		}
	}

	/**
	 * 绑定消息通知图标
	 */
	private void bindNotifyIcon(GroupViewHolder holder, GroupInfo groupInfo) {
		// Value 1 shows the no-alert icon, 2 shows the shield icon, and any other value hides the
		// icon.
		if (groupInfo.getDisturbSet() == 1) {
			holder.notifyIcon.setVisibility(View.VISIBLE);
			holder.notifyIcon.setImageResource(R.drawable.group_chat_icon_noalert);

		} else if (groupInfo.getDisturbSet() == 2) {
			holder.notifyIcon.setVisibility(View.VISIBLE);
			holder.notifyIcon.setImageResource(R.drawable.group_chat_icon_shield);

		} else {
			holder.notifyIcon.setVisibility(View.GONE);
		}
	}

	private static class GroupViewHolder {
		/**
		 * Id of the group currently bound to the row; async callbacks use it to decide whether
		 * their result still belongs here.
		 */
		int groupId;
		TextView nameView;
		TextView locationView;
		TextView descriptionView;
		RecyclingImageView avatarView;
		TextView memberCountView;
		TextView voiceTagView;
		TextView labelView;
		ImageView notifyIcon;
	}
}
