/*
 * Shows the friends that match a keyword in a plain list. A SearchRequest arrives either through
 * showSearch or as the object of message 40330006, and both paths call showFriends. showFriends
 * looks the keyword up in SearchHistoryStore, replaces the adapter's items, switches between the
 * list and a separate empty view, and broadcasts 40330010 with whether the list came out empty.
 */
package search.presenter;

import android.os.Message;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;

import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import com.torvedor.music.R;

import common.ui.MessageListener;
import common.ui.MessageRegistryBuilder;
import common.ui.Presenter;

import java.util.List;

import search.FriendResultListFragment;
import search.adapter.FriendResultAdapter;
import search.manager.SearchHistoryStore;
import search.model.SearchRequest;

public class FriendResultListPresenter extends Presenter<FriendResultListFragment> {

    private PtrWithListView resultList;

    private final View emptyView;

    private FriendResultAdapter adapter;

    public FriendResultListPresenter(FriendResultListFragment view) {
        super(view);

        resultList = (PtrWithListView) findView(R.id.search_result_list);
        // Pull-to-refresh and load-more are both turned off, so the list never asks for more
        // pages.
        resultList.setPullToRefreshEnabled(false);
        resultList.setLoadMoreEnabled(false);
        adapter = new FriendResultAdapter(getContext());
        resultList.getListView().setAdapter(adapter);
        // The adapter also handles row clicks.
        resultList.getListView().setOnItemClickListener(adapter);

        emptyView = findView(R.id.search_empty_view);

        // 暂时禁用PtrListView的空白提示功能，单独处理
        resultList.setEmptyViewEnabled(false);
    }

    @Override
    protected List<Pair<Integer, MessageListener>> buildRoutes(MessageRegistryBuilder builder) {
        return builder
                .add(40330006, message -> onFriendResult(message))
                .getPairs();
    }

    private void onFriendResult(Message message) {
        SearchRequest searchParam = (SearchRequest) message.obj;
        if (searchParam != null) {
            showFriends(searchParam.getKeyword());
        }
    }

    public void showSearch(SearchRequest searchParam) {
        if (searchParam != null) {
            showFriends(searchParam.getKeyword());
        }
    }

    private void showFriends(String keyword) {
        // An empty or null keyword changes nothing and leaves the previous results on screen.
        // Otherwise the whole list is replaced, not appended to.
        if (!TextUtils.isEmpty(keyword)) {
            List<Friend> list = SearchHistoryStore.findFriends(keyword);
            adapter.setKeyword(keyword);
            adapter.getItems().clear();
            adapter.getItems().addAll(list);
            adapter.notifyDataSetChanged();

            if (adapter.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                resultList.setVisibility(View.VISIBLE);
            }
            // Sent after the visibility switch, with -1 as the first argument and the empty flag
            // as the payload.
            MessageProxy.sendMessage(40330010, -1, adapter.isEmpty());
        }
    }

}
