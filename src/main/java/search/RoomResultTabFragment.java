/*
 * Fragment hosting a tabbed room result view: newInstance stores a SearchRequest under
 * "search_info", and onViewCreated reads it back and hands it to RoomResultTabPresenter through
 * setSearchParams. Unlike the list fragments it uses its own tab layout.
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
import search.presenter.RoomResultTabPresenter;

public class RoomResultTabFragment extends UIFragment {

    @Override
    protected Presenter providePresenter() {
        return createPresenter();
    }

    public static RoomResultTabFragment newInstance(SearchRequest info) {
        RoomResultTabFragment fragment = new RoomResultTabFragment();

        Bundle args = new Bundle();
        // Must use the same key that onViewCreated reads; otherwise the presenter receives null.
        args.putParcelable("search_info", info);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected List<Pair<Integer, MessageListener>> provideMessages(MessageRegistryBuilder builder) {
        // Registers nothing extra; the builder's pairs pass straight through.
        return builder.getPairs();
    }

    protected RoomResultTabPresenter createPresenter() {
        return new RoomResultTabPresenter(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Skipped when the fragment was built without newInstance, leaving the presenter without
        // search parameters.
        if (getArguments() != null) {
            SearchRequest info = getArguments().getParcelable("search_info");
            ((RoomResultTabPresenter)presenter).setSearchParams(info);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_search_result_room_tab;
    }

}
