/*
 * Activity for picking groups: the user's own group, shown as a header, plus the groups they
 * belong to. In normal mode the chosen ids are returned to the caller. In share mode one group is
 * chosen and its chat opens with the shared text or path. start() packs SelectorArgs into extras
 * that onPreInitView reads. onResume queries the user's group list, and handleMessage passes
 * replies to refreshGroups, which removes the own group from the list, rebuilds the headers and
 * resets the adapter. onSelectionChanged keeps the confirm button's count current.
 */
package group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import api.cpp.request.GroupRequest;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import common.settings.UserSettings;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.widget.EmptyViews;

import friend.util.FriendManager;

import group.adapter.GroupSelectorAdapter;
import group.chat.GroupInfoManager;
import group.chat.GroupManager;
import group.model.GroupInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 群选择界面
 */
public class GroupSelectorUI extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SelectionListener {
    private ListView listView;
    private GroupSelectorAdapter adapter;
    private Button confirmButton;

    private View myGroupHeader;
    private TextView myGroupTitle;
    private TextView memberGroupTitle;

    /**
     * Own group shown in the header; null until addHeaders finds clean info, and cleared at the
     * start of each refreshGroups.
     */
    private GroupInfo selfGroup;
    /**
     * True when either share extra is non-empty; forces single choice and opens a chat instead of
     * returning a result.
     */
    private boolean isShare = false;

    private String title;
    private String buttonTitle;
    /**
     * Maximum selections, default 1; values above 1 add an "(n/max)" counter to the confirm
     * button.
     */
    private int maxCount;
    /**
     * Never null after onPreInitView; a missing extra becomes an empty list.
     */
    private ArrayList<Integer> filterIds;
    /**
     * Returned unchanged in the result intent, so the caller can match a result to its request.
     */
    private Serializable payload;

    /**
     * Registered on resume and unregistered on pause, so replies are handled only while the screen
     * is visible.
     */
    private int[] messageIds = {40130018, 40130048};

    private ViewGroup bottomLayout;

    /**
     * Share content; when the text is non-empty it wins over the path.
     */
    private String shareText;
    private String sharePath;

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            // arg1 0 carries the group list in obj; it is copied because refreshGroups removes
            // entries from the list it receives. Any failure shows an empty list.
            case 40130048:
                if(msg.arg1==0){
                    refreshGroups(new ArrayList((List)msg.obj));
                }else {
                    refreshGroups(new ArrayList());
                }
                break;
            case 40130018:
                // Only a success for the current user's id rebuilds the headers, reusing the rows
                // already loaded.
                if (msg.arg2 == MasterManager.getMasterId() && msg.arg1 == 0) {
                    refreshGroups(adapter.getItems());
                }
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * Caller receives RESULT_OK with the "friend_selector_userid_list" int array and the payload
     * under the same request code.
     */
    public static void start(Activity activity, SelectorArgs args, int reqCode) {
        Intent intent = new Intent(activity, GroupSelectorUI.class);
        intent.putExtra("friend_selector_top_title", args.title);
        intent.putExtra("friend_selector_button_title", args.buttonTitle);
        intent.putExtra("friend_selector_count", args.count);
        intent.putExtra("friend_selector_payload", args.payload);
        intent.putExtra("friend_selector_filterids", args.filterIds);
        activity.startActivityForResult(intent, reqCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_group_selector);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerMessages(messageIds);
        // The list is queried on each resume; the reply arrives in handleMessage.
        GroupRequest.queryUserGroupList(MasterManager.getMasterId());
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterMessages(messageIds);
    }

    @Override
    protected void onInitView() {
        listView = (ListView) findViewById(R.id.room_selector_list);
        bottomLayout = (ViewGroup) findViewById(R.id.layout_bottom_but);
        confirmButton = (Button) findViewById(R.id.group_button);

        adapter = new GroupSelectorAdapter(this, getHandler());

        // Rows start from a copy of GroupManager's cached list until the query reply replaces
        // them.
        adapter.setItems(new ArrayList<>(GroupManager.getGroupList()));
        adapter.setMaxChoice(maxCount);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        adapter.setSelectionListener(this);

        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void onPreInitView() {
        title = getIntent().getStringExtra("friend_selector_top_title");
        buttonTitle = getIntent().getStringExtra("friend_selector_button_title");
        // A missing count defaults to single choice.
        maxCount = getIntent().getIntExtra("friend_selector_count", 1);
        payload = getIntent().getSerializableExtra("friend_selector_payload");
        filterIds = getIntent().getIntegerArrayListExtra("friend_selector_filterids");
        if (filterIds == null) {
            filterIds = new ArrayList<>();
        }
    }

    @Override
    protected void onInitData() {
        registerMessages(messageIds);

        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);

        // Share mode overrides the title, button text and count passed through start().
        isShare = !TextUtils.isEmpty(getIntent().getStringExtra("extra_share_text"))
                || !TextUtils.isEmpty(getIntent().getStringExtra("extra_share_path"));
        if (isShare) {
            title = getString(R.string.group_share);
            buttonTitle = getString(R.string.common_ok);
            maxCount = 1;
            shareText = getIntent().getStringExtra("extra_share_text");
            sharePath = getIntent().getStringExtra("extra_share_path");
        }

        getHeader().getTitleView().setText(title);

        // For example, button title "Send" with maxCount 3 reads "Send(0/3)"; with maxCount 1 it
        // reads just "Send".
        confirmButton.setText(
                buttonTitle
                        + (maxCount > 1 ? "(0/" + maxCount + ")" : "")
        );
    }

    public void refreshGroups(List<GroupInfo> groupInfos) {
        //为了保证每次点击选中正确的元素，每次都重新设置adapter
        selfGroup = null;
        listView.setAdapter(null);

        // Removes the first entry whose id equals the current user's id; the break stops iterating
        // right after the removal.
        for (GroupInfo groupInfo : groupInfos){
            if(groupInfo.getId() == MasterManager.getMasterId()){
                groupInfos.remove(groupInfo);
                break;
            }
        }
        addHeaders(groupInfos);
        // The confirm bar is hidden only when there are no member groups and no created own group,
        // e.g. an empty list while selfGroup is null.
        if (groupInfos.isEmpty() && (selfGroup == null || !selfGroup.isCreate())) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }
        adapter.setItems(groupInfos);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Earlier headers are removed first, so repeated refreshes never stack duplicates.
     */
    private void addHeaders(List<GroupInfo> groups) {
        listView.removeHeaderView(myGroupTitle);
        listView.removeHeaderView(myGroupHeader);
        listView.removeHeaderView(memberGroupTitle);

        GroupInfo groupInfo = GroupInfoManager.getMyGroupInfo();
        // Dirty own-group info triggers a refresh request and returns with no headers and
        // selfGroup left null; the headers appear on a later refreshGroups once the info is clean.
        if(groupInfo.isDirty()){
            GroupRequest.getGroupInfo(groupInfo.getId());
            return;
        }
        selfGroup = groupInfo;
        if(groupInfo.isCreate()) {
            myGroupTitle = createHeaderTitle();
            myGroupTitle.setText(R.string.group_my_group);
            listView.addHeaderView(myGroupTitle);
            // The own group row is built by the adapter but added as a header, so it gets its own
            // click listener. That listener toggles selfGroup through the holder stored as the
            // view's tag.
            myGroupHeader = adapter.bindView(groupInfo, 0, null,null);
            myGroupHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupSelectorAdapter.GroupHolder holder = (GroupSelectorAdapter.GroupHolder) v.getTag();
                    if (holder != null) {
                        adapter.toggleSelection(holder, selfGroup);
                    }
                }
            });
            listView.addHeaderView(myGroupHeader);

            // The member section title appears only when at least one member group remains.
            if (groups.size() >= 1) {
                memberGroupTitle = createHeaderTitle();
                memberGroupTitle.setText(R.string.group_member_group);
                listView.addHeaderView(memberGroupTitle);
            }
        } else{
            if (groups.size() >= 1) {
                memberGroupTitle = createHeaderTitle();
                memberGroupTitle.setText(R.string.group_member_group);
                listView.addHeaderView(memberGroupTitle);
            }
        }

        // The empty view is set only when there are neither member groups nor a created own group.
        if (groups.size() == 0 && !groupInfo.isCreate()) {
            EmptyViews.setEmptyView(listView, EmptyViews.createImageEmptyView(this, R.string.groups_no_data_tip, UserSettings.isMasterGender()));
        }
    }

    /**
     * Builds a section title with 10dp padding on every side and a translucent background.
     */
    private TextView createHeaderTitle(){
        TextView view = new TextView(this);
        view.setTextColor(getResources().getColor(R.color.v5_font_level_2_color));
        int padding = ViewHelper.dp2px(this, 10.0F);
        view.setPadding(padding, padding, padding, padding);
        view.setBackgroundColor(0x88F9F9F9);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_button:
                List<Integer> selectedIds = adapter.getSelectedIds();
                // With nothing selected a toast shows and the screen stays open.
                if (selectedIds.size() == 0) {
                    showToast(R.string.group_share_no_choice);
                    break;
                }
                if (isShare) {
                    // Share mode uses only the first selected id, since maxCount is forced to 1.
                    int groupId = selectedIds.get(0);
                    // finish() below runs without waiting, so this callback completes after the
                    // screen has closed. A star user gets a toast and no chat opens.
                    FriendManager.queryUserRelation(selectedIds.get(0), new cn.velmeria.common.torvedor.base.model.Callback() {
                        @Override
                        public void onCallback(int requestId, int result, Object data) {
                            onFriendLoaded(requestId,result,(Friend)data);
                        }

                        @Override
                        public void onTimeout(int requestId) {
                            Toast.makeText(GroupSelectorUI.this, getString(R.string.common_network_poor), Toast.LENGTH_SHORT).show();
                        }

                        public void onFriendLoaded(int requestId, int result, Friend friend) {
                            if (FriendManager.isStarUser(friend)) {
                                Toast.makeText(GroupSelectorUI.this,  getString(R.string.group_join_black_tips), Toast.LENGTH_SHORT).show();
                            } else {
                                if (!TextUtils.isEmpty(shareText)) {
                                    // The boolean tells GroupChatUI whether the shared value is
                                    // text (true) or a path (false).
                                    GroupChatUI.startWithShare(GroupSelectorUI.this,groupId, shareText, true);
                                } else {
                                    GroupChatUI.startWithShare(GroupSelectorUI.this,groupId, sharePath, false);
                                }
                            }
                        }
                    });
                    finish();
                } else {
                    // Unboxes the selected ids into an int array for the result extra.
                    int[] ret = new int[selectedIds.size()];
                    for (int i = 0; i < selectedIds.size(); i++) {
                        ret[i] = selectedIds.get(i);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("friend_selector_userid_list", ret);
                    intent.putExtra("friend_selector_payload", payload);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GroupSelectorAdapter.GroupHolder holder = (GroupSelectorAdapter.GroupHolder) view.getTag();
        // Header rows added with addHeaderView carry no item data, so getItem returns null for
        // them and they are skipped here.
        GroupInfo groupInfo = (GroupInfo) parent.getAdapter().getItem(position);
        if (groupInfo != null) {
            adapter.toggleSelection(holder, groupInfo);
            if(selfGroup != null){
                // Rebinds the own-group header so its look follows the new selection; header rows
                // are not redrawn through the adapter's list.
                adapter.bindView(selfGroup, 0, myGroupHeader,null);
            }
        }
    }

    @Override
    public void onSelectionChanged(List<Integer> selection) {
        confirmButton.setText(
                buttonTitle
                        + (maxCount > 1 ? "(" + (selection != null ? selection.size() : 0) + "/" + maxCount + ")" : "")
        );
    }

    /**
     * Arguments for start(): count becomes the maximum number of choices, filterIds goes to the
     * extras, and payload comes back in the result.
     */
    public static class SelectorArgs {
        public String title;
        public String buttonTitle;
        public int count;
        public ArrayList<Integer> filterIds;
        public Serializable payload;
    }
}
