/*
 * Shows the combined result page for a keyword. It asks the SearchResultManager singleton to
 * search, waits for message 40330001, and then builds one section for each non-empty category, in
 * an order set by resultOrder. setKeyword is the entry point: it fills the header and starts the
 * first search, and later searches come from the header. A waiting dialog covers the wait and is
 * dismissed on the result message whether or not the search succeeded. When every category is
 * empty, an empty view replaces the result area.
 */
package search.presenter;

import android.os.Message;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import common.ui.MessageListener;
import common.ui.MessageRegistryBuilder;
import common.ui.Presenter;

import java.util.List;

import search.SearchResultUI;
import search.manager.SearchResultManager;
import search.model.SearchResultSet;
import search.widget.SearchAllItemView;
import search.widget.SearchEmptyView;
import search.widget.SearchHeaderView;

/**
 * 搜索结果Presenter
 */

public class SearchResultPresenter extends Presenter<SearchResultUI> {

    private SearchHeaderView header = findView(R.id.search_header);

    private LinearLayout resultList = findView(R.id.search_result_list);
    private SearchEmptyView emptyView = findView(R.id.search_empty_view);
    private View resultRoot = findView(R.id.search_result_root);

    /**
     * 排序 1->用户优先 2->房间优前 3->群组优前
     */
    private int resultOrder = 1;

    private String keyword;
    private SearchResultManager resultManager;

    public SearchResultPresenter(SearchResultUI container) {
        super(container);

        header.applyStateRes(true, R.string.search_edit_text_hint, false);
        header.setBackClickListener(this::onBackClick);
        header.setOnSearchListener(this::startSearch);

        resultManager = SearchResultManager.getInstance();
    }


    private void onBackClick(View v) {
        getContainer().finish();
    }

    public void setKeyword(String keyword, int resultOrder) {
        this.keyword = keyword;
        this.resultOrder = resultOrder;

        //显示关键字
        header.setText(this.keyword);

        //搜索结果
        startSearch(this.keyword);

    }

    private void startSearch(String keyword) {
        // Empty keywords are ignored, so no dialog is shown and no search starts.
        if (TextUtils.isEmpty(keyword)) return;

        //等待对话框
        getContainer().showWaitingDialog(R.string.search_waiting_dialog_message, 15000);

        // The same resultOrder passed to the manager is used again in showResults to order the
        // sections.
        resultManager.search(keyword, resultOrder);
    }

    /**
     * 构造列表栏目项目
     *
     * @param searchType 搜索类型 1 用户 2 房间 3 群
     */
    private SearchAllItemView createResultItem(SearchResultSet resultSet, int searchType) {
        LinearLayout.LayoutParams resultLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Adds a 6 dp gap above each section.
        resultLayout.topMargin = ViewHelper.dp2px(getContext(), 6);

        SearchAllItemView item = new SearchAllItemView(getContext());
        item.setLayoutParams(resultLayout);
        // Any other searchType returns an item with no content set.
        switch (searchType) {
            case 1:
                item.showUsers(resultSet.getUserResults());
                break;
            case 2:
                item.showRooms(resultSet.getRoomResults());
                break;
            case 3:
                item.showGroups(resultSet.getGroupResults());
                break;
        }

        return item;
    }

    private void showResults() {
        SearchResultSet resultSet = resultManager.getResults();
        if (resultSet != null) {
            // Old sections are removed first, so repeated searches do not pile up.
            resultList.removeAllViews();
            // A category counts as empty when it is null or isEmptyResult is true, and the page
            // counts as empty only when all three do.
            if ((resultSet.getUserResults() == null || resultSet.getUserResults().isEmptyResult())
                    && (resultSet.getRoomResults() == null || resultSet.getRoomResults().isEmptyResult())
                    && (resultSet.getGroupResults() == null || resultSet.getGroupResults().isEmptyResult())) {// 空的
                emptyView.setVisibility(View.VISIBLE);
                resultRoot.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                resultRoot.setVisibility(View.VISIBLE);

                SearchAllItemView userItem = null;
                SearchAllItemView roomItem = null;
                SearchAllItemView groupItem = null;
                if (resultSet.getUserResults() != null && !resultSet.getUserResults().isEmptyResult()) {
                    userItem = createResultItem(resultSet, 1);
                }
                if (resultSet.getRoomResults() != null && !resultSet.getRoomResults().isEmptyResult()) {
                    roomItem = createResultItem(resultSet, 2);
                }
                if (resultSet.getGroupResults() != null && !resultSet.getGroupResults().isEmptyResult()) {
                    groupItem = createResultItem(resultSet, 3);
                }


                // Missing categories are skipped: with order 2 and no room results, the user
                // section is added and then the group section.
                if (resultOrder == 1) {//用户优先
                    if (userItem != null) resultList.addView(userItem);
                    if (roomItem != null) resultList.addView(roomItem);
                    if (groupItem != null) resultList.addView(groupItem);
                } else if (resultOrder == 2) {//房间优前
                    if (roomItem != null) resultList.addView(roomItem);
                    if (userItem != null) resultList.addView(userItem);
                    if (groupItem != null) resultList.addView(groupItem);

                } else if (resultOrder == 3) {//群组优前
                    if (groupItem != null) resultList.addView(groupItem);
                    if (userItem != null) resultList.addView(userItem);
                    if (roomItem != null) resultList.addView(roomItem);

                }

            }

        }


    }

    @Override
    protected List<Pair<Integer, MessageListener>> buildRoutes(MessageRegistryBuilder m) {
        return m.add(40330001, this::onResultLoaded).getPairs();
    }

    private void onResultLoaded(Message message) {
        // The dialog is dismissed before the success check, so a failed search also clears it.
        getContainer().dismissWaitingDialog();

        // 加载成功的消息
        boolean success = (boolean) message.obj;
        if (success) {
            showResults();
        }
    }

}
