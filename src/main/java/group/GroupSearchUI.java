/*
 * Activity that searches groups by typed keyword or by a tapped category label. search() reads the
 * trimmed text. A numeric keyword longer than four digits, with the network connected, is treated
 * as a group id: it starts a card load, and handleMessage turns a matching reply into a one-row
 * list or the no-data view. Any other keyword goes to GroupApi page by page, and lastCursor
 * carries the paging position from one response to the next load-more request. The show* helpers
 * switch which of the result list, the no-data tip and the label grid is visible.
 */
package group;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.net.ApiResult;
import api.net.CompletionListener;
import api.net.GroupApi;

import chatroom.core.model.RoomListener;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.text.TextHelper;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import com.torvedor.music.R;

import common.cache.UserCardLoader;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import group.adapter.GroupListAdapter;
import group.adapter.LabelAdapter;
import group.chat.GroupCategoryUtils;
import group.chat.GroupInfoManager;
import group.model.GroupInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索群
 */
public class GroupSearchUI extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener,
        RoomListener, OnRefreshListener {

    /**
     * Cleared or filled only through the text watcher and onLabelClick; the value read by
     * search() is trimmed before use.
     */
    private EditText searchEditText;//搜索框
    //搜索到的列表
    private RelativeLayout listContainer;

    private ViewGroup noDataView; //没搜到数据的布局
    private TextView noDataTip; //没搜到数据的提示
    /**
     * Enabled only while the trimmed text is non-empty; SearchTextWatcher keeps it in step with
     * the field.
     */
    private TextView searchButton;
    private RelativeLayout labelLayout;
    private GridView labelGrid;
    private LabelAdapter labelAdapter;
    private View hiddenView; //隐藏键盘的覆盖视图

    private GroupListAdapter resultAdapter;

    /**
     * Paging cursor taken from the latest GroupApi response; load-more requests send it, while
     * first-page requests send "0" instead.
     */
    private String lastCursor;
    /**
     * Also stored as listContainer, so the visibility helpers hide and show this same list.
     */
    private PtrWithListView refreshList;

    private String keyword = ""; //关键词

    /**
     * Set by searchPage and captured by requestGroups when the request is sent, so each callback
     * sees the flag of its own request.
     */
    private boolean isLoadMore = false;

    /**
     * Zero means a keyword search is in progress; a non-zero value is the id whose reply
     * handleMessage waits for, matched against msg.arg2.
     */
    private int groupId = 0;

    /**
     * Registered in onPreInitView; handleMessage acts only on this one message.
     */
    private int[] messageIds = {40030002};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_group_search);
    }

    @Override
    protected void onPreInitView() {
        registerMessages(messageIds);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.groups_search);
        searchEditText = (EditText) findViewById(R.id.group_search_editText);
        refreshList  = (PtrWithListView) findViewById(R.id.group_search_list_new);
        listContainer = refreshList;
        noDataView = (ViewGroup) findViewById(R.id.group_search_no_data_view_new);
        noDataTip = (TextView) findViewById(R.id.group_search_no_data_tip);
        searchButton = (TextView) findViewById(R.id.group_search_new);
        labelGrid = (GridView) $(R.id.group_search_label_gridview);
        labelLayout = (RelativeLayout) $(R.id.group_search_with_label);
        hiddenView = $(R.id.search_group_hidden_view);

        resultAdapter = new GroupListAdapter(this, getHandler(), false, true);
        refreshList.getListView().setAdapter(resultAdapter);
        // The activity receives both pull-to-refresh and load-more through the same
        // OnRefreshListener, and both end up in searchPage.
        refreshList.setOnRefreshListener(this);
        refreshList.getListView().setOnItemClickListener(this);

        // Labels are the category names; a tap comes back through onLabelClick, which runs a
        // search with that label as the keyword.
        labelAdapter = new LabelAdapter(this, GroupCategoryUtils.getCategoryNames());
        labelAdapter.setListener(this);
        labelGrid.setAdapter(labelAdapter);

        hiddenView.setOnClickListener(this);
        searchEditText.setOnEditorActionListener(this);
        searchEditText.setOnClickListener(this);
        searchEditText.addTextChangedListener(new SearchTextWatcher());
        searchButton.setOnClickListener(new OnSingleClickListener(1000) {
            @Override
            public void onSingleClick(View v) {
                search();
            }
        });
        // Starts disabled because the field starts empty; the text watcher enables it once
        // non-blank text is typed.
        searchButton.setEnabled(false);

        // The screen opens on the label grid with the field unfocusable, so the first tap on the
        // field reaches onClick and showKeyboard.
        showInitialState();
        hideKeyboard();
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // A hardware key sends both a down and an up event; only ACTION_DOWN proceeds, so one
        // press searches once. A null event, as from the soft keyboard's action button, passes
        // straight through.
        if(keyEvent != null && keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        // Blank text consumes the action without searching.
        if(searchEditText.getText().toString().trim().length() > 0) {
            search();
        }
        return true;
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40030002:
                /**抱着试试的心态去查找数字**/
                if (msg.arg2 == groupId) {
                    // arg1 0 is a successful reply; any other value falls to the no-data branch
                    // below.
                    if (msg.arg1 == 0) {
                        final GroupInfo groupInfo = GroupInfoManager.getOrCreateGroupInfo(groupId);
                        // A dirty or not-yet-created cached entry is fetched again before it is
                        // shown; a clean, created entry is shown straight from the cache.
                        if (groupInfo.isDirty() || !groupInfo.isCreate()) {
                            GroupInfoManager.getGroupInfo(groupId, new cn.velmeria.common.torvedor.base.model.Callback() {
                                @Override
                                public void onCallback(int requestId, int result, Object data) {
                                    onGroupInfoLoaded(requestId,result,(GroupInfo)data);
                                }

                                @Override
                                public void onTimeout(int requestId) {
                                    showNoData();
                                }

                                public void onGroupInfoLoaded(int requestId, int result, final GroupInfo groupInfo) {
                                    // The callback posts to the activity handler so the views are
                                    // changed on the handler's thread.
                                    getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // groupId is checked again here because the user may
                                            // have started another search while the fetch was
                                            // pending.
                                            if(groupInfo ==null||groupInfo.getId()!=groupId){
                                                dismissWaitingDialog();
                                                showNoData();
                                            }else {
                                                if(groupInfo.isCreate()){
                                                    showSingleResult(groupInfo);
                                                }else {
                                                    dismissWaitingDialog();
                                                    showNoData();
                                                }
                                            }
                                        }
                                    });

                                }
                            }, true);
                        } else {
                            if (groupInfo.isCreate()) {
                                showSingleResult(groupInfo);
                            } else {
                                dismissWaitingDialog();
                                showNoData();
                            }
                        }
                    } else {
                        //搜索失败
                        dismissWaitingDialog();
                        showNoData();
                    }
                }
                break;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the result rows each time the activity comes back to the foreground; the null
        // check covers a resume before the adapter exists.
        if(resultAdapter!=null){
            resultAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLabelClick(String words) {
        AppLogger.d("words========"+words);
        // setText also fires SearchTextWatcher, which updates keyword and enables the search
        // button before search() runs.
        searchEditText.setText(words);
        searchEditText.setSelection(words.length());
        search();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the list view's own adapter; a null item is skipped.
        GroupInfo groupInfo = (GroupInfo) parent.getAdapter().getItem(position);
        if(groupInfo !=null){
            // Membership in the cached group info decides the destination: members open the chat,
            // everyone else the group profile.
            if(GroupInfoManager.getOrCreateGroupInfo(groupInfo.getId()).isMember()){
                GroupChatUI.start(this,groupInfo.getId());
            }else {
                GroupProfileUI.start(this,groupInfo.getId());
            }
        }
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        // A pull restarts paging from cursor "0" and replaces the rows.
        searchPage(false);

    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        // Load-more continues from lastCursor and appends rows.
        searchPage(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the field makes it focusable and raises the keyboard; tapping the overlay or
            // the label area hides it again.
            case R.id.group_search_editText:
                showKeyboard();
                break;
            case R.id.search_group_hidden_view:
            case R.id.group_search_with_label:
                hideKeyboard();
                break;
        }
    }

    /**
     * Clearing the text returns the screen to the label grid; keyword always holds the trimmed
     * current text.
     */
    private class SearchTextWatcher extends SimpleTextWatcher {
        @Override
        public void afterTextChanged(Editable editable) {
            if(editable.toString().trim().length()!=0){
                searchButton.setEnabled(true);
            }else{
                searchButton.setEnabled(false);
                showLabels();
            }
            keyword = editable.toString().trim();
        }
    }

    /**
     * Replaces every row with the single found group and turns pull-to-refresh off, since there is
     * no keyword page to reload; search() turns it back on for keyword searches.
     */
    private void showSingleResult(GroupInfo groupInfo){
        dismissWaitingDialog();
        List<GroupInfo> groupInfos = new ArrayList<>();
        groupInfos.add(groupInfo);
        showResultList();
        resultAdapter.setItems(groupInfos);
        resultAdapter.notifyDataSetChanged();
        refreshList.setPullToRefreshEnabled(false);
    }


    private void search() {
        ActivityHelper.hideSoftInput(this, searchEditText); //隐藏键盘
        // The waiting dialog is shown before the empty check, so an empty keyword returns with the
        // dialog already open.
        showWaitingDialog(R.string.friends_search_waiting,15000);
        keyword = searchEditText.getText().toString().trim();
        if(keyword.length() == 0){
            return;
        }
        //开始搜索
        if(TextHelper.isNumeric(keyword) && keyword.length()>4) {
            try {
                //检查网络
                groupId = 0;
                if(NetworkHelper.isConnected(getContext())) {
                    groupId = Integer.parseInt(keyword);
                    // handleMessage handles replies whose arg2 equals this groupId.
                    UserCardLoader.loadCard(groupId, null, true, false);
                }
            } catch (NumberFormatException e) {
                groupId = 0;
            }
        } else {
            groupId = 0;
        }
        // Only a zero groupId starts keyword paging.
        if(groupId == 0) {
            refreshList.setPullToRefreshEnabled(true);
            searchPage(false);
        }
    }

    /**
     * Stores the flag for requestGroups; a first page always asks from cursor "0".
     */
    private void searchPage(boolean isLoadMore){
        this.isLoadMore = isLoadMore;
        if(isLoadMore) {
            requestGroups(keyword, lastCursor);
        } else {
            requestGroups(keyword, "0");
        }
    }

    private void requestGroups(String keyword, String cursor) {
        // Snapshot of the flag at send time, so a later searchPage call cannot change how this
        // response is applied.
        final boolean loadMore = isLoadMore;
        GroupApi.getGroupListByKeyword(keyword, cursor,
                new CompletionListener<List<GroupInfo>>() {
                    @Override
                    public void onCompleted(final ApiResult<List<GroupInfo>> result) {
                        Dispatcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // lastCursor is replaced from every response, successful or not,
                                // and the cast assumes a GroupApi.GroupResult.
                                lastCursor =( (GroupApi.GroupResult)result ).getOrderId();
                                if(result.isSuccess()){
                                    if(result.getData()==null || result .getData().size() == 0){
                                        // An empty or failed load-more page keeps the rows already
                                        // shown; only a first page switches to the no-data view.
                                        if (!loadMore) {
                                            showNoData();
                                        }
                                    }else {
                                        showResultList();
                                        if (!loadMore) {
                                            // A first page replaces the rows; later pages append
                                            // to them.
                                            resultAdapter.getItems().clear();
                                        }
                                        resultAdapter.getItems().addAll(result.getData());
                                        resultAdapter.notifyDataSetChanged();
                                    }


                                } else {
                                    if(!loadMore) {
                                        showNoData();
                                    }
                                }
                                // Passes whether the adapter is now empty and result.isFinished()
                                // to the list, which ends its refresh or load-more state.
                                refreshList.onRefreshComplete(resultAdapter.isEmpty(), result.isFinished());
                                dismissWaitingDialog();
                            }
                        });
                    }
                });
    }


    /**
     * Same as showInitialState, except it also gives the field focus so typing can continue after
     * clearing.
     */
    private void showLabels() {
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        searchEditText.requestFocus();
        listContainer.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
        noDataTip.setVisibility(View.GONE);
        labelLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Also hides the keyboard overlay, leaving only the tip and no label grid.
     */
    private void showNoData() {
        hiddenView.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
        listContainer.setVisibility(View.GONE);
        noDataTip.setVisibility(View.VISIBLE);
        labelLayout.setVisibility(View.GONE);
    }

    private void showInitialState() {
        listContainer.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
        noDataTip.setVisibility(View.GONE);
        labelLayout.setVisibility(View.VISIBLE);
    }

    private void showKeyboard() {
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        searchEditText.requestFocus();
        hiddenView.setVisibility(View.VISIBLE);
        ActivityHelper.showSoftInput(this, searchEditText);
    }

    /**
     * Makes the field unfocusable, so the next tap on it reaches onClick and showKeyboard.
     */
    private void hideKeyboard() {
        searchEditText.setFocusable(false);
        searchEditText.setFocusableInTouchMode(false);
        hiddenView.setVisibility(View.GONE);
        ActivityHelper.hideSoftInput(this);
    }

    /**
     * Showing results also hides the keyboard.
     */
    private void showResultList() {
        noDataTip.setVisibility(View.GONE);
        labelLayout.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        listContainer.setVisibility(View.VISIBLE);
        hideKeyboard();
    }
}
