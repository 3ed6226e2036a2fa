/*
 * Presenter that adds nothing to its base and only passes the view up.
 */
package common.ui;

public class DumpPresenter extends Presenter {

    public DumpPresenter(PresenterView showingView) {
        //默认空presenter
        super(showingView);
    }

}
