// Stand-in for the maker's utility kit (cn.velmeria.lmkit): a view that follows the states of a PtrFrameLayout's pull.
package cn.velmeria.lmkit.widget.ultraptr;

public interface PtrUIHandler {
    /** Back at rest. */
    void onUIReset(PtrFrameLayout frame);

    /** A pull started. */
    void onUIRefreshPrepare(PtrFrameLayout frame);

    /** The refresh runs. */
    void onUIRefreshBegin(PtrFrameLayout frame);

    /** The refresh ended. */
    void onUIRefreshComplete(PtrFrameLayout frame);

    /** The content moved to offset (px) of the header's height. */
    void onUIPositionChange(PtrFrameLayout frame, int offset, int headerHeight);
}
