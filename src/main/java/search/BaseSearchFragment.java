/*
 * Base for search fragments that attaches a search-history sub-presenter alongside each subclass's
 * own presenter.
 */
package search;

import common.ui.Presenter;
import common.ui.PresenterView;
import common.ui.SubPresenter;
import common.ui.UIFragment;

import java.util.ArrayList;
import java.util.List;

import search.presenter.SearchHistorySubPresenter;

public abstract class BaseSearchFragment<P extends Presenter> extends UIFragment<P> {

    @Override
    protected List<SubPresenter> createSubPresenters(PresenterView view) {
        return new ArrayList<SubPresenter>() {{
            // Casting the view means a non-BaseSearchFragment view throws ClassCastException.
            add(new SearchHistorySubPresenter((BaseSearchFragment) view));//历史记录
        }};
    }

}
