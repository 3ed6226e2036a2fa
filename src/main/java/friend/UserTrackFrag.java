/*
 * Track list subclass that uses type 1 and opens FriendHomeUI for a tapped record's total.
 */
package friend;

import common.ui.BaseListAdapter;

import friend.adapter.TrackListAdapter;
import friend.model.PageState;

import java.util.ArrayList;

/**
 * 足迹
 */
public class UserTrackFrag extends TrackBaseFragment {

    @Override
    protected BaseListAdapter createAdapter() {
        // Set here because the base onCreate queries with trackType as soon as this returns.
        trackType = 1;
        return new TrackListAdapter(getActivity(), new ArrayList<PageState>());
    }

    @Override
    protected void onTrackClicked(PageState state) {
        FriendHomeUI.start(getActivity(), state.getTotal(), 25, 2);
    }
}
