/*
 * Ties the room search fragment to the shared Presenter base without wiring any views of its own.
 */
package search.presenter;

import common.ui.Presenter;

import search.SearchRoomFragment;

/**
 * 搜索房间Fragment的Presenter
 */

public class SearchRoomPresenter extends Presenter<SearchRoomFragment> {

    public SearchRoomPresenter(SearchRoomFragment container) {
        super(container);
    }

    public void refresh() {

    }

}
