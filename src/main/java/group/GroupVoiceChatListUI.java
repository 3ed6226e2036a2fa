/*
 * Lists the cached groups and opens a group's chat screen when one is tapped. onCreate registers
 * for message 40130050. onInitView binds the list view and hides the empty-state view. onInitData
 * fills the adapter from GroupManager's cached group list. Each later 40130050 refills the adapter
 * from that same cache. A click reads the GroupInfo at the tapped position and starts GroupChatUI
 * with its id.
 */
package group;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import group.adapter.GroupListAdapter;
import group.chat.GroupManager;
import group.model.GroupInfo;

public class GroupVoiceChatListUI extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView memberListView;
	private GroupListAdapter memberAdapter;
	/**
	 * Message ids registered in onCreate; handleMessage reacts only to this one.
	 */
	private int [] messageIds = {
            40130050,
	};

	@Override
	protected boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 40130050:{
			// Re-reads the cache instead of using msg.obj, so the list always mirrors
			// GroupManager's cached list at the moment the message arrives.
			this.memberAdapter.setItems(GroupManager.getCachedGroupList());
			this.memberAdapter.notifyDataSetChanged();
		}break;
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_chat_room_group_list);
		registerMessages(messageIds);
	}
	
	
	@Override
	protected void onInitView() {
		initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
		getHeader().getTitleText().setText(R.string.group_voice_online);
		this.memberListView = (ListView) findViewById(R.id.room_member_list);;
		this.memberListView.setVisibility(View.VISIBLE);
		// The empty-state view is hidden unconditionally, so an empty cache shows a blank list
		// rather than the placeholder.
		$(R.id.group_list_empty_view).setVisibility(View.GONE);;
	}

	@Override
	protected void onInitData() {
		this.memberAdapter = new GroupListAdapter(this,  getHandler(), true, true);
		this.memberAdapter.setItems(GroupManager.getCachedGroupList());
		this.memberListView.setAdapter(this.memberAdapter);
		this.memberListView.setOnItemClickListener(this);
	}

	@Override
	public void onHeaderLeftButtonClick(View v) {
		finish();
	}

	@Override
	 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast requires the adapter to hold GroupInfo items; any other item type throws
		// ClassCastException here.
		GroupInfo groupInfo = (GroupInfo) parent.getAdapter().getItem(position);
		GroupChatUI.start(getContext(), groupInfo.getId());
	}

}
