/*
 * Lets the user pick members of the group keyed by the current user's id
 * (MasterManager.getMasterId()) and returns their user ids to the caller. The caller passes
 * SelectorParams under KEY_DATA. onPreInitView reads them, onInitView wires the list, adapter and
 * apply button, and onInitData sets the texts and requests the first page from GroupInfoCache. A
 * loaded-page or membership-change message rebuilds the list from the cache. The adapter reports
 * picks through onSelectionChanged, and the apply button sends the ids back with setResult.
 */
package group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import group.adapter.GroupMemberSelectorAdapter;
import group.chat.GroupInfoCache;
import group.model.GroupMemberInfo;
import group.model.GroupMemberList;

import chatroom.invite.cache.InviteCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 用于从群内挑选成员
 */
public class GroupMemberSelectorUI extends BaseActivity implements OnClickListener, OnRefreshListener, MemberSelectionListener {

    /**
     * Copy of the adapter's latest selection. onSelectionChanged refills it, and onClick reads it
     * to build the result ids.
     */
    private List<GroupMemberInfo>   selectedMembers;
    private GroupMemberSelectorAdapter memberAdapter;
    private Button button;
    private PtrWithListView  listView;
    private ViewGroup layout;
  
    private int[] messageIds = new int[] { 
    		40130005,
            40130007 };

    /**
     * onInitView reads singleSelect and onInitData reads the texts, so this must be set before
     * both run.
     */
    private SelectorParams params;
    private int maxCount;
    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
		// The waiting dialog closes on every 40130005 reply. The list is rebuilt only when arg1 is
		// 0 and arg2 matches the current user's id.
		case 40130005:
			dismissWaitingDialog();
			if (msg.arg1 == 0 && msg.arg2 == MasterManager.getMasterId()) {
				onMembersLoaded((GroupMemberList) msg.obj);
			}
			break;
		case 40130007:
			// Rebuilds from whatever the cache holds now, without sending a new request.
			if (msg.arg1 == MasterManager.getMasterId()) {
				refreshMemberList();
			}
			break;
		}
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_group_member_selector);
        selectedMembers = new ArrayList<GroupMemberInfo>(0);
        GroupInfoCache.ensureMemberList(MasterManager.getMasterId());
    }
    
    public int getMaxCount(){
    	return maxCount;
    }
   
    @Override
    protected void onInitView() {
    	listView = (PtrWithListView) findViewById(R.id.list_group_member);
       	listView.setOnRefreshListener(this);
       	layout = (ViewGroup) findViewById(R.id.layout_bottom_button);
        button = (Button) findViewById(R.id.apply_member_button);
        memberAdapter = new GroupMemberSelectorAdapter(this, new ArrayList<GroupMemberInfo>(0));
        memberAdapter.setShowInvited(params.singleSelect);
        // The invited ids go into a new HashSet, so the adapter keeps its own set apart from the
        // collection InviteCache returns.
        memberAdapter.setInvitedIds(new HashSet<Integer>(InviteCache.getInvitedIds()));
        listView.getListView().setAdapter(memberAdapter);
        listView.getListView().setOnItemClickListener(memberAdapter);
        // Pull-to-refresh is off and onPullToRefresh is empty, so further pages come only through
        // onLoadMore.
        listView.setPullToRefreshEnabled(false);
        memberAdapter.setSelectionListener(this);
        button.setOnClickListener(this);
    }
    
    @Override
    protected void onPreInitView() {
        registerMessages(messageIds);
        // Callers must put a SelectorParams under KEY_DATA. maxCount is copied out once here.
        params = (SelectorParams) getIntent().getSerializableExtra(GroupMemberSelectorUI.KEY_DATA);
        maxCount = params.maxCount;
    }
    @Override
    protected void onInitData() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        registerMessages(messageIds);
        getHeader().getTitleTextView().setText(params.title);
        // Example: subtitle "Add" with maxCount 5 gives "Add(0/5)". With maxCount 1 the counter is
        // left off and the text is just "Add".
        button.setText(params.subtitle + (maxCount > 1 ? "(0/" + maxCount + ")": "") );
        loadMembers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void loadMembers() {
    	// First page for the current user's id, sent with true. loadMoreMembers sends false
    	// instead.
    	GroupInfoCache.requestMembers(MasterManager.getMasterId(), 1, true);
    }

    private void onMembersLoaded(GroupMemberList memberList) {
        // total acts as a result code here. 0 rebuilds the list from the cache; any other value is
        // appended to the failure toast, e.g. "(3)".
        if (memberList.total == 0) {
            refreshMemberList();
        } else {
            showToast(getString(R.string.common_toast_dowload_failed) + "(" + memberList.total + ")");
        }
        // The empty flag comes from the whole cached list and hasMore from the reply, so the list
        // footer is updated even after a failed reply.
        listView.onRefreshComplete(GroupInfoCache.getMemberList(MasterManager.getMasterId()).isEmpty(),memberList.hasMore);
    }

    private void loadMoreMembers() {
        if (showNetworkUnavailableIfNeed()) {
            return;
        }
        List<GroupMemberInfo> memberList = GroupInfoCache.getMemberList(MasterManager.getMasterId());
        // With nothing cached there is no first page, so no next page is requested.
        if (memberList == null || memberList.size() <= 0) {
            return;
        }

        if (NetworkHelper.isConnected(AppUtils.getContext())) {
        	GroupInfoCache.requestMembers(MasterManager.getMasterId(), 1, false);
        }
    }

    private void refreshMemberList() {
        List<GroupMemberInfo> groupUsers = GroupInfoCache.getMemberList(MasterManager.getMasterId());
        if (groupUsers == null) {
            return;
        }
        
        // The empty hint shows when the only cached member is the current user, so nobody else can
        // be picked.
        if (groupUsers.size() == 1 && groupUsers.get(0).getUserId() == MasterManager.getMasterId()) {
            findViewById(R.id.no_group_member).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.no_group_member).setVisibility(View.INVISIBLE);
        }
       
        // Works on a copy, so the cached list itself keeps the current user.
        List<GroupMemberInfo> newItems = new ArrayList<GroupMemberInfo>();
        newItems.addAll(groupUsers);

        // Matches are collected first and removed after the loop, because removing inside the
        // for-each would throw ConcurrentModificationException. Every entry with the current
        // user's id is dropped, duplicates included.
        List<GroupMemberInfo> remove = null;
        for (GroupMemberInfo groupUserInfo : newItems) {
            if (groupUserInfo.getUserId() == MasterManager.getMasterId()) {
                if (remove == null) {
                    remove = new ArrayList<GroupMemberInfo>();
                }
                remove.add(groupUserInfo);
            }
        }
        if (remove != null) {
            newItems.removeAll(remove);
        }
        
        // With nobody left to pick, the bar holding the apply button is hidden.
        if(newItems.isEmpty()){
        	layout.setVisibility(View.GONE);
        }else{
        	layout.setVisibility(View.VISIBLE);
        }
        
        // The same filtered list goes to the adapter as both its selection input and its items,
        // then the list redraws.
        memberAdapter.setSelectedMembers(newItems);
        memberAdapter.setItems(newItems);
        memberAdapter.notifyDataSetChanged();
       
    }
  
    @Override
    public void onClick(View view) {
    	if(view.getId() == R.id.apply_member_button){
    		// An empty selection keeps the screen open with a hint instead of returning an empty
    		// array.
    		if(selectedMembers.size()==0){
    			showToast(R.string.chat_room_member_no_choice);
    			return;
    		}
    		// User ids are copied in selection order, e.g. picks of users 12 then 7 return {12,
    		// 7}.
    		int[] groupids = new int[selectedMembers.size()];
    		for(int i=0;i<selectedMembers.size();i++)
    			groupids[i] = selectedMembers.get(i).getUserId();
    		Intent intent = new Intent();
		    intent.putExtra(GROUP_SELECTOR_GROUPID_LIST, groupids);
		    // The caller's payload is returned under a fixed key next to the id array.
		    intent.putExtra("friend_selector_payload", params.payload);
            setResult(RESULT_OK, intent);
            finish();
    	}
    }
  
	@Override
	public void onLoadMore(LoadMoreDelegate loadMoreDelegate) {
		loadMoreMembers();
	}
	@Override
	public void onPullToRefresh(PtrFrameLayout frame) {
	}
	
	@Override
	public void onSelectionChanged(List<GroupMemberInfo> members) {
		// The selection is replaced wholesale on each callback, so a null list clears it.
		selectedMembers.clear();
		if (members != null) {
			for (GroupMemberInfo cchatRoomGroupUser : members) {
				selectedMembers.add(cchatRoomGroupUser);
			}
		}
		// Unlike the initial text, this always appends the counter, so maxCount 1 with one pick
		// reads "Add(1/1)".
		String btnText  = params.subtitle + "("+ selectedMembers.size()+"/"+maxCount+")";
		button.setText(btnText);
	}
    public static final String KEY_DATA = "key_data";
    public static final String GROUP_SELECTOR_GROUPID_LIST = "group_selector_groupid_list";
    /**
     * Launch arguments, sent through the intent as a Serializable extra. payload is put back into
     * the result on apply.
     */
    public static class SelectorParams implements Serializable {
        public String   title;
        public String   subtitle;
        public int      maxCount;
        public boolean singleSelect;
        public Serializable payload;
    }

}
