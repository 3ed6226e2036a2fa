/*
 * Fragment that searches friends by a keyword: newInstance stores the query string under
 * "search_word", and onViewCreated reads it back and calls SearchFriendPresenter.search with it.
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

import search.presenter.SearchFriendPresenter;

public class SearchFriendFragment extends UIFragment {

    @Override
    protected Presenter providePresenter() {
        return createPresenter();
    }

    public static SearchFriendFragment newInstance(String queryWord) {
        SearchFriendFragment fragment = new SearchFriendFragment();

        Bundle args = new Bundle();
        // A null queryWord is stored as is and later forwarded unchanged to search.
        args.putString("search_word", queryWord);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected List<Pair<Integer, MessageListener>> provideMessages(MessageRegistryBuilder builder) {
        // Returns the builder's pairs untouched.
        return builder.getPairs();
    }

    protected SearchFriendPresenter createPresenter() {
        return new SearchFriendPresenter(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // No arguments, no search: the presenter is not asked for anything.
        if (getArguments() != null) {
            String queryWord = getArguments().getString("search_word");
            ((SearchFriendPresenter) presenter).search(queryWord);
        }
    }

    @Override
    public int getLayoutId() {
        // Uses its own friend-search layout, not the shared result-list one.
        return R.layout.fragment_search_friend;
    }
}
