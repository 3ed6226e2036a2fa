/*
 * Fragment that sets up the tabs of the combined search screen: newInstance records the tab to
 * open under "current_tab", and onViewCreated passes it to SearchAllPresenter.setupTabs.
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

import search.presenter.SearchAllPresenter;

public class SearchAllFragment extends UIFragment {

    @Override
    protected Presenter providePresenter() {
        return createPresenter();
    }

    public static SearchAllFragment newInstance(int currentTab) {
        SearchAllFragment fragment = new SearchAllFragment();

        Bundle args = new Bundle();
        args.putInt("current_tab", currentTab);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected List<Pair<Integer, MessageListener>> provideMessages(MessageRegistryBuilder builder) {
        // No extra message handlers are added.
        return builder.getPairs();
    }

    protected SearchAllPresenter createPresenter() {
        return new SearchAllPresenter(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Falls back to tab 0 both when there are no arguments and when the key is missing, so
        // setupTabs always runs, unlike the result fragments that skip work without arguments.
        int curTab = getArguments() != null ? getArguments().getInt("current_tab", 0) : 0;
        ((SearchAllPresenter) presenter).setupTabs(curTab);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_all;
    }
}
