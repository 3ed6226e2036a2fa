/*
 * Shows the voice seats in a grid and keeps the chat fragment's input area in step with whether
 * the current user holds a seat. onCreateView builds round avatar options and the seat adapter,
 * loads the seats and registers five message ids. Messages 40130040, 40130041, 40130042 and
 * 40130057 reload the adapter and update the no-seat tip; all but 40130040 also update the chat
 * input. 40130043 passes a set to the adapter's selection. The chat fragment arrives through
 * setChatFragment, which GroupVoiceChatUI calls from a posted runnable, so input updates made
 * before then do nothing.
 */
package group;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.graphics.ImageOptions;

import com.torvedor.music.R;

import common.ui.BaseFragment;

import group.adapter.VoiceSeatAdapter;
import group.chat.GroupVoiceManager;
import group.widget.GroupInputBox;

import java.util.Set;

public class GroupVoiceFragment extends BaseFragment {
	private GridView seatGrid;
	private VoiceSeatAdapter seatAdapter;
	private ImageOptions avatarOptions;
	private View emptyTip;
	private GroupChatFragment chatFragment;

	private int[] messageIds = { 40130057, 40130043,
			40130041, 40130042,
			40130040 };

	@Override
	protected boolean onHandleMessage(Message msg) {
		switch (msg.what) {
		case 40130040: {
			updateEmptyTip();
			refreshSeats();
		}
			break;
		case 40130041:
		case 40130042: {
			updateChatInputVisibility();
			updateEmptyTip();
			refreshSeats();
			break;
		}
		case 40130043: {
			// msg.obj is cast to a raw Set; any other object type throws ClassCastException here.
			seatAdapter.updateSelection((Set) msg.obj);
		}
			break;
		case 40130057: {
			updateChatInputVisibility();
			updateEmptyTip();
			refreshSeats();
		}
			break;
		}
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageOptions.Builder builder = new ImageOptions.Builder();
		builder.isRounded(true);
		builder.RoundedType(ImageOptions.RoundedType.Full);
		builder.showImageOnLoading(R.drawable.default_avatar_failed);
		builder.showImageOnFail(R.drawable.default_avatar_failed);
		avatarOptions = builder.build();
		View view = inflater.inflate(R.layout.ui_group_speakers, container, false);
		initSeatViews(view);
		loadSeats();
		registerMessages(messageIds);
		return view;
	}

	private void initSeatViews(View view) {
		seatGrid = (GridView) view.findViewById(R.id.grid);
		emptyTip = view.findViewById(R.id.no_seat_tip);
		seatAdapter = new VoiceSeatAdapter(getActivity(), avatarOptions);
		seatGrid.setAdapter(seatAdapter);
		// A transparent selector, so tapping a cell draws no highlight.
		seatGrid.setSelector(new ColorDrawable(0));
	}

	private void loadSeats() {
		refreshSeats();
		// Deferred to a later main-thread turn; if chatFragment is still null by then, the update
		// does nothing.
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				updateChatInputVisibility();
			}
		});
	}

	private void updateEmptyTip() {
		// The tip changes only when the current user has no seat and the member list exists. For
		// example, 8 members show it and 7 hide it. While the user is seated, the tip keeps its
		// last state.
		if (!GroupVoiceManager.hasVoiceMember(MasterManager.getMasterId()) && GroupVoiceManager.getVoiceMembers() != null) {
			emptyTip.setVisibility(GroupVoiceManager.getVoiceMembers().size() >= 8 ? View.VISIBLE : View.GONE);
		}
	}

	private void refreshSeats() {
		seatAdapter.reload();
	}

	private void updateChatInputVisibility() {
		if (chatFragment != null)
			chatFragment.onGroupModeChanged(GroupVoiceManager.hasVoiceMember(MasterManager.getMasterId()) ? View.VISIBLE : View.GONE);
	}

	public void setChatFragment(GroupChatFragment chatFragment) {
		this.chatFragment = chatFragment;
	}

	public void setInputBox(GroupInputBox inputLayout) {
	}
}
