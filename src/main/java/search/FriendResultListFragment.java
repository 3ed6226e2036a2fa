/*
 * Fragment showing friend search results: newInstance stores a SearchRequest in the arguments, and
 * once the view exists onViewCreated reads it back and passes it to a FriendResultListPresenter
 * created through createPresenter. The layout is the shared search-result list.
 */
package search;

import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.View;

import com.torvedor.music.R;

import common.ui.MessageListener;
import common.ui.MessageRegistryBuilder;
import common.ui.Presenter;
import common.ui.UIFragment;

import java.util.List;

import search.model.SearchRequest;
import search.presenter.FriendResultListPresenter;

public class FriendResultListFragment extends UIFragment {

    @Override
    protected Presenter providePresenter() {
        return createPresenter();
    }

    public static FriendResultListFragment newInstance(SearchRequest info) {
        FriendResultListFragment fragment = new FriendResultListFragment();

        Bundle args = new Bundle();
        // The "search_info" key must match the one read in onViewCreated, or the request comes
        // back null.
        args.putParcelable("search_info", info);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected List<Pair<Integer, MessageListener>> provideMessages(MessageRegistryBuilder builder) {
        // Adds no handlers; returns the builder's pairs as is.
        return builder.getPairs();
    }

    protected FriendResultListPresenter createPresenter() {
        return new FriendResultListPresenter(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fragment created without newInstance has no arguments, so no search is shown.
        if (getArguments() != null) {
            SearchRequest info = getArguments().getParcelable("search_info");
            ((FriendResultListPresenter) presenter).showSearch(info);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_result_list;
    }
}
