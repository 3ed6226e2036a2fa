/*
 * Group search entry fragment: as a BaseSearchFragment it carries a search-history sub-presenter,
 * and when its view is created it refreshes that history and then has SearchGroupPresenter load
 * labels.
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

import search.presenter.SearchGroupPresenter;
import search.presenter.SearchHistorySubPresenter;

public class SearchGroupFragment extends BaseSearchFragment {

    @Override
    protected Presenter providePresenter() {
        return createPresenter();
    }

    @Override
    protected List<Pair<Integer, MessageListener>> provideMessages(MessageRegistryBuilder builder) {
        return builder.getPairs();
    }

    protected SearchGroupPresenter createPresenter() {
        return new SearchGroupPresenter(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Base setup runs before the history and label calls below.
        super.onViewCreated(view, savedInstanceState);

        //refresh
        SearchHistorySubPresenter historyPresenter = (SearchHistorySubPresenter) getPresenter(SearchHistorySubPresenter.class);
        // The cast relies on createSubPresenters in BaseSearchFragment having added the
        // SearchHistorySubPresenter requested here by class.
        historyPresenter.refreshHistory();

        //get labels
        ((SearchGroupPresenter)presenter).loadLabels();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_group;
    }
}
