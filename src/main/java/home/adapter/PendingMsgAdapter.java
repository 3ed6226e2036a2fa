package home.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewExtension;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.time.TimeFormat;
import common.ui.BaseListAdapter;
import common.widget.RedCompoundView;

import friend.util.FriendManager;

import group.avatar.GroupAvatarLoader;
import group.chat.GroupChatManager;
import group.chat.GroupInfoManager;
import group.model.GroupInfo;

import message.item.CallLogItem;
import message.item.ChatMessageItem;
import message.item.InteractionNotice;
import message.item.MessageListItem;
import message.item.MessageListItem.DataChangeListener;
import message.item.MessageSession;
import message.item.OfficialMessageItem;
import message.item.RoomNotifyItem;
import message.item.SystemMessageItem;

import java.util.List;

/**
 * 近期消息列表适配器
 */
public class PendingMsgAdapter extends BaseListAdapter {

	private ImageOptions cornerOptions;
	private ImageOptions circleOptions;

	private int titleColor;
	private int detailColor;

	/**
	 * Holds the row's child views plus one listener per row, so a recycled row is rebound without
	 * repeated lookups.
	 */
	private static class ViewHolder {
		View root;
		View messageLine;
		RecyclingImageView icon;
		ImageView subIcon;
		ImageView stateIcon;
		TextView titleView;
		TextView detailView;
		TextView dateView;
		RedCompoundView redDot;
		DataChangeListener clickListener;
		TextView altMe;
	}

    /**
     * Circle options are used for chat avatars and 2dp-corner options for group avatars. Both show
     * the same placeholder while loading and on failure.
     */
    public PendingMsgAdapter(Context context, List datas) {
        super(context, datas);
		ImageOptions.Builder circleOptionBuilder = new ImageOptions.Builder();
		circleOptionBuilder.isRounded(true);
		circleOptionBuilder.showImageOnLoading(R.drawable.default_avatar_failed);
		circleOptionBuilder.showImageOnFail(R.drawable.default_avatar_failed);
		this.circleOptions = circleOptionBuilder.build();

		ImageOptions.Builder cornerOptionBuilder = new ImageOptions.Builder();
		cornerOptionBuilder.isRounded(true);
		cornerOptionBuilder.RoundedType(ImageOptions.RoundedType.Corner);
		cornerOptionBuilder.RoundedRadius(ViewHelper.dp2px(getContext(), 2));
		cornerOptionBuilder.showImageOnLoading(R.drawable.default_avatar_failed);
		cornerOptionBuilder.showImageOnFail(R.drawable.default_avatar_failed);
		this.cornerOptions = cornerOptionBuilder.build();

		Resources resources = context.getResources();
		this.titleColor = resources.getColor(R.color.v5_font_level_1_color);
		this.detailColor = resources.getColor(R.color.v5_font_level_2_color);
    }
    
    @Override
	public View getView(Object item, int position, View view, ViewGroup parent) {
		return bindView((MessageListItem)item, position, view, parent);
	}
    
    /**
     * A non-null view must come from this adapter, because its tag is cast straight to ViewHolder.
     */
    public View bindView(MessageListItem item, int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (view == null) {
			view = getLayoutInflater().inflate(R.layout.item_pending_msgs, null);
			viewHolder = new ViewHolder();
			viewHolder.root = view.findViewById(R.id.pending_root);
			viewHolder.messageLine = view.findViewById(R.id.message_line);
        	viewHolder.icon = (RecyclingImageView)view.findViewById(R.id.pending_event_icon);
			viewHolder.subIcon = (ImageView) view.findViewById(R.id.pending_event_sub_icon);
			viewHolder.stateIcon = (ImageView) view.findViewById(R.id.pending_event_state);
			viewHolder.titleView = (TextView)view.findViewById(R.id.pending_event_title);
			viewHolder.detailView = (TextView) view.findViewById(R.id.pending_event_detail);
			viewHolder.dateView = (TextView) view.findViewById(R.id.pending_event_date);
			viewHolder.redDot = (RedCompoundView)view.findViewById(R.id.pending_event_red_dot);
			viewHolder.altMe = (TextView)view.findViewById(R.id.alt_me);
			// The listener is bound to the holder, not to an item. Whichever item last received it
			// redraws this row when it changes.
			final ViewHolder newHolder = viewHolder;
			viewHolder.clickListener = new DataChangeListener() {
				@Override
				public void onDataChanged(final MessageListItem item) {
					bindOnUiThread(newHolder, item);
				}
			};

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)view.getTag();
		}

		// The first row hides its divider line.
		if (position == 0) {
			viewHolder.messageLine.setVisibility(View.GONE);
		} else {
			viewHolder.messageLine.setVisibility(View.VISIBLE);
		}
		if (item != null) {
			// Handing the row's listener to the item lets item changes redraw this row.
			item.setListener(viewHolder.clickListener);
			fillHolder(item, viewHolder);
		}
		return view;
	}

    /**
     * View updates must happen on the UI thread, so the rebind is posted through Dispatcher.
     */
    private void bindOnUiThread(final ViewHolder holder, final MessageListItem item) {
        Dispatcher.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bindHolder(item, holder);
			}
		});
    }

	private void bindHolder(final MessageListItem item, ViewHolder holder) {
		fillHolder(item, holder);
	}

    /**
     * Rows are recycled, so colours, badges, background and red dot are reset first. The type
     * branches below then only switch things on or recolour them.
     */
    private void fillHolder(MessageListItem item, ViewHolder holder) {
		holder.titleView.setTextColor(titleColor);
		holder.detailView.setTextColor(detailColor);
		holder.subIcon.setVisibility(View.GONE);
		holder.altMe.setVisibility(View.GONE);
		holder.stateIcon.setVisibility(View.GONE);
		holder.titleView.setText(item.getTitle());
		holder.detailView.setText(item.getSummary());
		// A sort time of 0 hides the date. MessageSession rows force it visible again below.
		holder.dateView.setVisibility(item.getSortTime() == 0 ? View.GONE : View.VISIBLE);
		holder.dateView.setText(formatTime(item.getSortTime()));

		if (item.isPinned()) {
			holder.root.setBackgroundColor(0xFFF3F2F7);
		}
		else {
			// Clearing the background stops a recycled row from keeping the pinned tint.
			holder.root.setBackground(null);
		}

		if (item.getCount() > 0) {
			holder.redDot.setVisibility(View.VISIBLE);
			holder.redDot.setCount(item.getCount());
		}
		else {
			holder.redDot.clearCount();
			holder.redDot.setVisibility(View.GONE);
		}

		// Only the first matching type applies. A type that extends another must be tested before
		// it.
		if (item instanceof SystemMessageItem) {
			ViewExtension.setImageResource(holder.icon, R.drawable.icon_message_sys_msg);
			holder.titleView.setTextColor(getContext().getResources().getColor(R.color.app_theme_color));
		}
		else if (item instanceof OfficialMessageItem) {
			ViewExtension.setImageResource(holder.icon, R.drawable.friend_customer_service_icon);
		}
		else if (item instanceof CallLogItem) {
			ViewExtension.setImageResource(holder.icon, R.drawable.icon_message_call_log);
			if(item.getCount() > 0) {
				// Only unread call logs get the orange summary. The reset at the top restores
				// detailColor otherwise.
				holder.detailView.setTextColor(Color.parseColor("#F2854C"));
			}
		}
		else if(item instanceof RoomNotifyItem){
			ViewExtension.setImageResource(holder.icon, R.drawable.icon_message_room_notify);
		}
		else if (item instanceof MessageSession) {
			GroupAvatarLoader.loadAvatar(item.getType(), holder.icon, this.cornerOptions);
			holder.subIcon.setVisibility(View.VISIBLE);
			holder.subIcon.setImageResource(R.drawable.pending_msg_sub_group);
			holder.dateView.setVisibility(View.VISIBLE);

			if (GroupChatManager.getTempMessage(item.getType()) != null) {
				holder.altMe.setVisibility(View.VISIBLE);
			}
			GroupInfo groupInfo = GroupInfoManager.getOrCreateGroupInfo(item.getType());
			// Unread rows of groups with a non-zero disturb setting keep the dot visible, but
			// setCount(0) replaces the number.
			if (groupInfo != null && groupInfo.getDisturbSet() != 0 && item.getCount() > 0) {
				holder.redDot.setCount(0);
				holder.redDot.setVisibility(View.VISIBLE);
			}
			updateStatus(holder, item);
		}
		else if(item instanceof InteractionNotice){
			ViewExtension.setImageResource(holder.icon, R.drawable.icon_message_interaction_notify);
			// The dot follows getNoticeCount, so it can show even when getCount is 0.
			if(((InteractionNotice) item).getNoticeCount() > 0){
				holder.redDot.setVisibility(View.VISIBLE);
			}
		}
		else if (item instanceof ChatMessageItem) {
			OrnamentAvatarLoader.loadAvatarWithOptions(((ChatMessageItem) item).getType(), holder.icon, this.circleOptions);
			updateStatus(holder, item);
		}
	}

	private void updateStatus(ViewHolder holder, MessageListItem item) {
		boolean isSession = item instanceof MessageSession;
		// flag 3 shows the send-failed icon, flags 1 and 5 the sending icon
		if (item.getFlag() == 3) {
			holder.stateIcon.setVisibility(View.VISIBLE);
			holder.stateIcon.setImageResource(R.drawable.message_send_fail);
		}
		else if (item.getFlag() == 1
				|| item.getFlag() == 5) {
			holder.stateIcon.setVisibility(View.VISIBLE);
			holder.stateIcon.setImageResource(R.drawable.arrow_sending);
		}
		else {
			holder.stateIcon.setVisibility(View.GONE);
			// Resource 0 clears the previous image from the recycled view.
			holder.stateIcon.setImageResource(0);
		}

		// Sessions keep the group badge set earlier. Friends get no badge, and other contacts get
		// the stranger badge.
		if (isSession || FriendManager.isFriend(item.getType())) {
			return;
		}
		holder.subIcon.setVisibility(View.VISIBLE);
		holder.subIcon.setImageResource(R.drawable.pending_msg_sub_stranger);
	}

	/**
	 * Sort time is in seconds. For example, 1,700,000,000 becomes 1,700,000,000,000 ms.
	 */
	private String formatTime(long sortTime) {
		return TimeFormat.getShort().format(sortTime * 1000);
	}

}
