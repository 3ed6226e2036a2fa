/*
 * Fragment listing group search results: newInstance packs a SearchRequest into its arguments, and
 * onViewCreated unpacks it and asks the GroupResultListPresenter from createPresenter to show it,
 * using the shared result-list layout.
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
import search.presenter.GroupResultListPresenter;

public class GroupResultListFragment extends UIFragment {

    @Override
    protected Presenter providePresenter() {
        return createPresenter();
    }

    public static GroupResultListFragment newInstance(SearchRequest info) {
        GroupResultListFragment fragment = new GroupResultListFragment();

        Bundle args = new Bundle();
        // Read back under the same "search_info" key in onViewCreated; a mismatch would yield a
        // null request.
        args.putParcelable("search_info", info);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected List<Pair<Integer, MessageListener>> provideMessages(MessageRegistryBuilder builder) {
        // No listeners are registered beyond what the builder holds.
        return builder.getPairs();
    }

    protected GroupResultListPresenter createPresenter() {
        return new GroupResultListPresenter(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments, such as after plain construction, the presenter is never asked to
        // search.
        if (getArguments() != null) {
            SearchRequest info = getArguments().getParcelable("search_info");
            ((GroupResultListPresenter)presenter).showSearch(info);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_result_list;
    }
}
