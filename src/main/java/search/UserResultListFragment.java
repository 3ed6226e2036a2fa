/*
 * Fragment listing user search results: newInstance places a SearchRequest in its arguments under
 * "search_info", and onViewCreated retrieves it and calls showQuery on the UserResultListPresenter
 * made by createPresenter. It uses the shared result-list layout.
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
import search.presenter.UserResultListPresenter;

public class UserResultListFragment extends UIFragment {

    @Override
    protected Presenter providePresenter() {
        return createPresenter();
    }

    public static UserResultListFragment newInstance(SearchRequest info) {
        UserResultListFragment fragment = new UserResultListFragment();

        Bundle args = new Bundle();
        // Key must match the read in onViewCreated, or showQuery gets null.
        args.putParcelable("search_info", info);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected List<Pair<Integer, MessageListener>> provideMessages(MessageRegistryBuilder builder) {
        // Adds no message listeners of its own.
        return builder.getPairs();
    }

    protected UserResultListPresenter createPresenter() {
        return new UserResultListPresenter(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments showQuery is not called at all.
        if (getArguments() != null) {
            SearchRequest info = getArguments().getParcelable("search_info");
            ((UserResultListPresenter)presenter).showQuery(info);
        }
    }

    @Override
    public int getLayoutId() {
        // Shared with the friend, group and room result list fragments.
        return R.layout.fragment_search_result_list;
    }
}
