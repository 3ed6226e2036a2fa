/*
 * Room page of the track screen: its adapter lists rooms, and clicking one opens RoomOfflineInfoUI
 * with the track's getTotal() value.
 */
package friend;

import chatroom.core.RoomOfflineInfoUI;

import common.ui.BaseListAdapter;

import friend.adapter.TrackListAdapter;
import friend.model.PageState;

import java.util.ArrayList;

public class RoomTrackFrag extends TrackBaseFragment {
    @Override
    protected BaseListAdapter createAdapter() {
        // Sets the base class's trackType to 0 as part of creating the adapter. This is the same 0
        // that MyTrackUI passes when clearing this page.
        trackType = 0;
        return new TrackListAdapter(getActivity(), new ArrayList<>());
    }

    @Override
    protected void onTrackClicked(PageState track) {
        RoomOfflineInfoUI.start(getActivity(), track.getTotal());
    }
}
