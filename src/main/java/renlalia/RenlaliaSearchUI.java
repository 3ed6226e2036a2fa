/*
 * Finds users from one search box, or from a grid of labels. doSearch sends a digit string to an
 * id lookup or a phone lookup, and any other text to a sensitive-word check. When that check's
 * reply arrives as message 40000016, a paged name search starts. Name-search pages come back
 * through message 40160005, and phone lookups through 40160004. Single-user loads are delivered to
 * this activity's Observer methods. The shared fields searchKeyword, searchUserId, nextCursor,
 * refreshing and noMoreData carry state between the request methods and handleMessage. A label tap
 * opens RenlaliaSearchLabelUI.
 */
package renlalia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import api.cpp.request.UserSettingRequest;
import api.cpp.request2.AccountRequest;
import api.net.UserApi;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.text.TextHelper;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.utils.Combo2;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import com.torvedor.music.R;

import common.cache.UserCardLoader;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.ui.ProfileUiHelper;

import java.util.ArrayList;

import profile.data.LabelInfo;
import profile.data.LabelRef;
import profile.label2.LabelManager;

import renlalia.adapter.LabelDisplayAdapter;
import renlalia.adapter.RenlaliaSearchAdapter;
import renlalia.model.RenlaliaUserItem;

/**
 * <p>
 * 查找玩友Activity
 */
public class RenlaliaSearchUI extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, Observer,
        OnRefreshListener {

    /**
     * Set to the same object as resultList in onInitView, so visibility changes here act on the
     * list itself.
     */
    private ViewGroup resultContainer;
    private PtrWithListView resultList;
    private RenlaliaSearchAdapter resultAdapter;

    private ViewGroup noDataContainer;
    private TextView noDataTip;

    private GridView labelGrid;
    private View labelLayout;
    private LabelDisplayAdapter labelAdapter;

    private TextView searchButton;
    private View overlayView;

    private EditText searchInput;

    /**
     * Set before each id lookup. The 40030002 branch ignores replies whose arg2 is a different id.
     */
    private int searchUserId;
    private String searchKeyword;
    /**
     * Order id returned with the last non-empty page and passed to load-more. An empty string asks
     * for the first page.
     */
    private String nextCursor = "";

    /**
     * Assigned !result.isFinished() and always handed to onRefreshComplete negated, so the list
     * receives the result's isFinished value.
     */
    private boolean noMoreData = false;
    /**
     * True makes the next page replace the adapter rows, and false makes it append. It is set by
     * pull-to-refresh, by load-more, and when a search reply arrives.
     */
    private boolean refreshing = true;

    /**
     * Defaults to 2 when the extra is absent. Only 1 picks the search title, and every other value
     * shows the add-friend title.
     */
    private int fromType = 2;

    private int[] messageIds = {40160004, 40160005, 40000016};

    public static void start(Activity activity, int fromType) {
        Intent intent = new Intent(activity, RenlaliaSearchUI.class);
        intent.putExtra("from", fromType);
        activity.startActivity(intent);
        // Passing 0 for both animations switches off the transition, and finish() does the same on
        // the way out.
        activity.overridePendingTransition(0, 0);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ui_renlalia_search);

    }


    @Override
    protected void onPreInitView() {
        registerMessages(messageIds);
        // Must be read before onInitView, which picks the header title from it.
        fromType = getIntent().getIntExtra("from", 2);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        if (fromType == 1) {
            getHeader().getTitleView().setText(R.string.friends_renlalia_search);
        } else {
            getHeader().getTitleView().setText(R.string.friends_add);
        }
        resultList = (PtrWithListView) findViewById(R.id.list_renlalia);
        searchInput = (EditText) findViewById(R.id.et_search_new);
        resultContainer = resultList;
        noDataContainer = (ViewGroup) findViewById(R.id.search_friend_no_data_view_new);
        noDataTip = (TextView) findViewById(R.id.search_friend_no_data_tip);
        searchButton = (TextView) findViewById(R.id.friend_search_new);
        labelLayout = findViewById(R.id.search_friend_with_label);
        overlayView = $(R.id.search_renlalia_hidden_view);
        resultAdapter = new RenlaliaSearchAdapter(getContext(), new ArrayList<RenlaliaUserItem>());
        resultList.getListView().setAdapter(resultAdapter);
        // Result rows send their clicks to the adapter itself. This activity's onItemClick only
        // serves the label grid.
        resultList.getListView().setOnItemClickListener(resultAdapter);
        resultList.setOnRefreshListener(this);
        // Labels are loaded before getCustomLabels supplies the grid adapter.
        LabelManager.loadAllLabels();
        labelAdapter = new LabelDisplayAdapter(this, LabelManager.getCustomLabels());
        labelGrid = (GridView) findViewById(R.id.search_friend_label_gridview);
        labelGrid.setAdapter(labelAdapter);
        labelGrid.setOnItemClickListener(this);

        // The button stays disabled until the text watcher sees non-blank text.
        searchButton.setEnabled(false);
        searchButton.setOnClickListener(this);
        searchInput.setOnClickListener(this);
        overlayView.setOnClickListener(this);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A key event only searches on ACTION_DOWN, so one key press does not search
                // twice. A null event, sent by an IME action, searches.
                if ((event != null) && (event.getAction() != KeyEvent.ACTION_DOWN)) {
                    return false;
                }
                doSearch();
                return true;
            }
        });
        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() != 0) {
                    searchButton.setEnabled(true);
                } else {
                    searchButton.setEnabled(false);
                    // Clearing the text shows the label panel again, but only while the input
                    // overlay is hidden, meaning the user is not editing.
                    if (overlayView.getVisibility() != View.VISIBLE) {
                        showLabelPanel();
                    }
                }
            }
        });

        // Starts on the label panel with the input unfocusable. A tap on the input then opens
        // editing through onClick.
        showLabelPanel();
        hideSearchInput();
    }

    @Override
    protected void onInitData() {


        if (NetworkHelper.isConnected(getContext())) {
            api.cpp.request.UserApi.queryAccountInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The adapter is told to pause only when the activity is finishing, not on every pause.
        resultAdapter.setPlaybackPaused(isFinishing());
    }

    private void showResults() {
        noDataContainer.setVisibility(View.GONE);
        resultContainer.setVisibility(View.VISIBLE);
        hideSearchInput();
    }

    /**
     * showNoData and showLabelPanel share noDataContainer and switch between its tip and the label
     * layout.
     */
    private void showNoData() {
        noDataContainer.setVisibility(View.VISIBLE);
        resultContainer.setVisibility(View.GONE);
        labelLayout.setVisibility(View.GONE);
        noDataTip.setVisibility(View.VISIBLE);
        hideSearchInput();
    }


    private void showLabelPanel() {
        resultContainer.setVisibility(View.GONE);
        noDataContainer.setVisibility(View.VISIBLE);
        noDataTip.setVisibility(View.GONE);
        labelLayout.setVisibility(View.VISIBLE);
    }

    private void hideSearchInput() {
        searchInput.setFocusable(false);
        searchInput.setFocusableInTouchMode(false);
        overlayView.setVisibility(View.GONE);
        ActivityHelper.hideSoftInput(this);
    }

    /**
     * Focus is enabled only while editing. The overlay shown here catches the tap that closes
     * editing.
     */
    private void showSearchInput() {
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
        overlayView.setVisibility(View.VISIBLE);
        ActivityHelper.showSoftInput(this, searchInput);
    }


    private void doSearch() {
        ActivityHelper.hideSoftInput(this, searchInput);
        if (searchInput.getText().toString().trim().length() == 0) {
            return;
        }
        searchKeyword = searchInput.getText().toString().trim();
        // Numeric input longer than 4 digits is treated as an id unless it is an 11-digit mobile
        // number. For example, "123456" becomes id 123456, while an accepted 11-digit number gets
        // a "+86" prefix. Four digits or fewer, or any non-numeric text, goes to the name search.
        if (TextHelper.isNumeric(searchKeyword)) {
            if (searchKeyword.length() > 4) {
                if (searchKeyword.length() != 11 || !TextHelper.isMobileNum(searchKeyword)) {
                    try {
                        searchUserId = Integer.parseInt(searchKeyword);
                        searchById(searchUserId);
                    } catch (NumberFormatException ne) {
                        searchByText(searchKeyword);
                    }
                } else {
                    searchByPhone("+86" + searchKeyword, 4);
                }
            } else {
                searchByText(searchKeyword);
            }
        } else {
            searchByText(searchKeyword);
        }
    }

    private void searchByText(String text) {
        // Without a connection nothing happens and no toast is shown. The name search itself
        // starts only when message 40000016 reaches handleMessage.
        if (NetworkHelper.isConnected(getContext())) {
            showWaitingDialog(R.string.friends_search_waiting, 15000);
            UserSettingRequest.sendSensitiveWordCheck(0, text);
        }
    }

    private void searchById(int userId) {
        // Unsearchable ids and the user's own id are answered locally, with no request sent.
        if (UserCardLoader.isUnsearchable(userId)) {
            dismissWaitingDialog();
            showNoData();
            return;
        }
        if (userId == MasterManager.getMasterId()) {
            dismissWaitingDialog();
            showToast(R.string.renlalia_tip_myself_id);
            return;
        }
        if (NetworkHelper.isConnected(getContext())) {
            showWaitingDialog(R.string.friends_search_waiting, 15000);
            // This activity is passed as the observer, so the card arrives in onNext and a failure
            // in onError.
            ProfileUiHelper.loadUserInfo(userId, this, true);
        } else {
            showToast(R.string.common_network_unavailable);
        }
    }

    private void searchByPhone(String phone, int searchType) {
        //过滤掉与自己一样的手机号
        if (MasterManager.getMaster().getBindPhone() != null && MasterManager.getMaster().getBindPhone().equals(phone)) {
            showToast(R.string.renlalia_tip_myself_phone);
            return;
        }
        if (NetworkHelper.isAvailable(getContext())) {
            showWaitingDialog(R.string.friends_search_waiting, 15000);
            AccountRequest.queryUserIDByAccount(phone, searchType);
        } else {
            showToast(R.string.common_network_unavailable);
        }
    }


    private void loadPage(String keyword) {
        if (showNetworkUnavailableIfNeed()) {
            return;
        }
        requestUsers("", keyword, 24);
    }

    private void requestUsers(String orderId, String keyword, int pageSize) {
        // A non-empty page saves its cursor and is handed to handleMessage through message
        // 40160005, which updates the list. An empty page shows no data only on a refresh. Any
        // success re-enables pull-to-refresh, and a failure always shows no data.
        UserApi.findUserByName(orderId, keyword, pageSize, new UserApi.UserCallback() {

            @Override
            public void onCompleted(UserApi.UserListResult result) {
                if (result.isSuccess()) {
                    noMoreData = !result.isFinished();
                    if (result.getData() == null || result.getData().size() == 0) {
                        if (refreshing) {
                            showNoData();
                        }
                        dismissWaitingDialog();
                        resultList.onRefreshComplete(resultAdapter.isEmpty(), !noMoreData);
                    } else {
                        nextCursor = result.getOrderId();
                        MessageProxy.sendMessage(40160005, result);
                    }
                    resultList.setPullToRefreshEnabled(true);
                } else {
                    dismissWaitingDialog();
                    showNoData();
                    resultList.onRefreshComplete(resultAdapter.isEmpty(), !noMoreData);
                }
            }
        });
    }


    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onHeaderLeftButtonClick(View v) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid's LabelInfo is copied into a new LabelRef with its category tag and name.
        LabelInfo dbLabel = (LabelInfo) labelAdapter.getItem(position);
        if (dbLabel != null) {
            LabelRef labelRef = new LabelRef();
            labelRef.setCategoryTag(dbLabel.getCategoryTag());
            labelRef.setLabelName(dbLabel.getLabelName());
            RenlaliaSearchLabelUI.start(this, labelRef);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_search_new:
                showSearchInput();
                break;
            case R.id.search_renlalia_hidden_view:
                hideSearchInput();
                break;
            case R.id.search_friend_with_label:
                hideSearchInput();
                break;
            case R.id.friend_search_new:
                doSearch();
                break;
            default:
                break;
        }

    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        refreshing = true;
        // Without a network, the refresh indicator is stopped straight away, so it does not spin.
        if (!showNetworkUnavailableIfNeed()) {
            requestUsers("", searchKeyword, 24);
        } else {
            resultList.onRefreshComplete(resultAdapter.isEmpty(), !noMoreData);
        }
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        refreshing = false;
        if (!showNetworkUnavailableIfNeed()) {
            // Continues the current keyword from the cursor of the last page.
            requestUsers(nextCursor, searchKeyword, 24);
        } else {
            resultList.onRefreshComplete(resultAdapter.isEmpty(), !noMoreData);
        }
    }

    public void showUserCard(Combo2<UserCard, UserHonor> pair) {
        dismissWaitingDialog();
        UserCard card = pair.getV1();
        UserHonor honor = pair.getV2();
        // A card of type 2 is treated as no result. Any other card replaces the list with that one
        // user.
        if (card.getCardType() == 2) {
            showNoData();
        } else {
            showResults();
            // Pull-to-refresh is disabled so the single card cannot be pulled, and the highlight
            // is cleared because no name was matched.
            resultList.setPullToRefreshEnabled(false);
            resultAdapter.getItems().clear();
            resultAdapter.getItems().add(RenlaliaUserItem.fromUserCard(card, honor));
            resultAdapter.setHighlightKeyword("");
            resultAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(Object o) {
        // Each emitted value is handed to showUserCard as a Combo2 pair.
        showUserCard((Combo2) o);
    }

    @Override
    public void onError(Throwable e) {
        dismissWaitingDialog();
        showNoData();
    }

    @Override
    public void onComplete() {
        dismissWaitingDialog();
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40000016://搜索返回
                // Reply code 1020047 ends in no data. Any other reply starts the first page of the
                // name search.
                if (msg.arg1 != 1020047) {
                    refreshing = true;
                    loadPage(searchKeyword);
                } else {//搜索无结果
                    dismissWaitingDialog();
                    showNoData();
                }
                break;
            case 40030002:
                // Replies for other user ids are skipped. Arg1 of 0 shows the results, and every
                // other code shows no data.
                if (msg.arg2 == searchUserId) {
                    dismissWaitingDialog();
                    if (msg.arg1 != 1020010) {
                        if (msg.arg1 == 0) {
                            showResults();
                        } else {
                            showNoData();
                        }
                    } else {
                        showNoData();
                    }
                }
                break;
            case 40160004://根据电话号码/第三方帐号找到用户id
                // With arg1 0, arg2 holds the found user id, which is then searched as an id. With
                // 1020010 no data is shown. Other codes leave the view unchanged.
                switch (msg.arg1) {
                    case 0:
                        searchUserId = msg.arg2;
                        searchById(searchUserId);
                        break;
                    case 1020010:
                        dismissWaitingDialog();
                        showNoData();
                        break;
                    default:
                        break;
                }
                break;
            case 40160005:
                dismissWaitingDialog();
                showResults();
                UserApi.UserListResult userListResult = (UserApi.UserListResult) msg.obj;
                // Clears the rows first on a refresh, so load-more pages append and refreshed
                // pages replace.
                if (refreshing) {
                    resultAdapter.getItems().clear();
                }
                resultAdapter.getItems().addAll(userListResult.getData());
                resultAdapter.setHighlightKeyword(searchKeyword);
                resultAdapter.notifyDataSetChanged();
                resultList.onRefreshComplete(resultAdapter.isEmpty(), !noMoreData);
                break;
            default:
                break;
        }
        // Returns false for every message, handled or not.
        return false;
    }
}
