/*
 * User search entry fragment: it inherits the search-history sub-presenter from
 * BaseSearchFragment, and once its view exists it refreshes the history and then asks
 * SearchUserPresenter to load labels.
 */
package search;

import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.View;

import com.torvedor.music.R;

import common.ui.MessageListener;
import common.ui.MessageRegistryBuilder;
import common.ui.Presenter;

import java.util.List;

import search.presenter.SearchHistorySubPresenter;
import search.presenter.SearchUserPresenter;

public class SearchUserFragment extends BaseSearchFragment {

    @Override
    protected Presenter providePresenter() {
        return createPresenter();
    }

    public static SearchUserFragment newInstance() {
        // Takes no arguments; onViewCreated needs none.
        return new SearchUserFragment();
    }

    @Override
    protected List<Pair<Integer, MessageListener>> provideMessages(MessageRegistryBuilder builder) {
        return builder.getPairs();
    }

    protected SearchUserPresenter createPresenter() {
        return new SearchUserPresenter(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Base view setup finishes before the history refresh and label load.
        super.onViewCreated(view, savedInstanceState);

        //refresh
        SearchHistorySubPresenter historyPresenter = (SearchHistorySubPresenter) getPresenter(SearchHistorySubPresenter.class);
        // The cast needs the SearchHistorySubPresenter that BaseSearchFragment.createSubPresenters
        // adds.
        historyPresenter.refreshHistory();

        //get labels
        ((SearchUserPresenter) presenter).loadLabels();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_user;
    }
}
