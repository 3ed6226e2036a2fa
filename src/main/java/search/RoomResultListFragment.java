/*
 * Fragment listing room search results for one room type: newInstance stores a SearchRequest and
 * an int room type in the arguments, and onViewCreated reads both and passes them to
 * RoomResultListPresenter.showSearch.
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
import search.presenter.RoomResultListPresenter;

public class RoomResultListFragment extends UIFragment {

    @Override
    protected Presenter providePresenter() {
        return createPresenter();
    }

    public static RoomResultListFragment newInstance(SearchRequest info, int roomType) {
        RoomResultListFragment fragment = new RoomResultListFragment();

        Bundle args = new Bundle();
        args.putParcelable("search_info", info);
        // Room type travels as a plain int; this fragment attaches no meaning to its values and
        // only forwards it.
        args.putInt("search_room_type", roomType);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected List<Pair<Integer, MessageListener>> provideMessages(MessageRegistryBuilder builder) {
        return builder.getPairs();
    }

    protected RoomResultListPresenter createPresenter() {
        return new RoomResultListPresenter(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // No arguments means showSearch is never called.
        if (getArguments() != null) {
            SearchRequest info = getArguments().getParcelable("search_info");
            // Defaults to 0 when the key is absent, for example if arguments were set without a
            // room type.
            int roomType = getArguments().getInt("search_room_type", 0);
            ((RoomResultListPresenter) presenter).showSearch(info, roomType);
        }
    }

    @Override
    public int getLayoutId() {
        // Same list layout as the friend, group and user result fragments.
        return R.layout.fragment_search_result_list;
    }
}
