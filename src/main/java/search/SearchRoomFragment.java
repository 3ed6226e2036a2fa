/*
 * Room search entry fragment: it inherits the search-history sub-presenter from
 * BaseSearchFragment, and on view creation refreshes that history and then calls refresh on its
 * SearchRoomPresenter.
 */
package search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.view.View;

import com.torvedor.music.R;

import common.ui.MessageListener;
import common.ui.MessageRegistryBuilder;
import common.ui.Presenter;

import java.util.List;

import search.presenter.SearchHistorySubPresenter;
import search.presenter.SearchRoomPresenter;

public class SearchRoomFragment extends BaseSearchFragment {

    @Override
    protected Presenter providePresenter() {
        return createPresenter();
    }

    /**
     * Returns the support Fragment type and takes no arguments, so nothing is put into a Bundle.
     */
    public static Fragment newInstance() {
        return new SearchRoomFragment();
    }

    @Override
    protected List<Pair<Integer, MessageListener>> provideMessages(MessageRegistryBuilder builder) {
        return builder.getPairs();
    }

    protected SearchRoomPresenter createPresenter() {
        return new SearchRoomPresenter(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //refresh
        SearchHistorySubPresenter historyPresenter = (SearchHistorySubPresenter) getPresenter(SearchHistorySubPresenter.class);
        // Depends on BaseSearchFragment.createSubPresenters having registered the
        // SearchHistorySubPresenter fetched above.
        historyPresenter.refreshHistory();

        SearchRoomPresenter searchPresenter = (SearchRoomPresenter) presenter;
        // Main presenter refresh comes after the history refresh.
        searchPresenter.refresh();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_room;
    }
}
