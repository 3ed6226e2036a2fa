/*
 * A presenter that adds nothing to its base; both rank fragments create one bound to themselves.
 */
package chatroom.roomrank;

import common.ui.Presenter;
import common.ui.PresenterView;

/**
 * 房间排行
 */
public class RoomContributionPresenter extends Presenter {

    public RoomContributionPresenter(PresenterView presenterView) {
        super(presenterView);
    }
}
