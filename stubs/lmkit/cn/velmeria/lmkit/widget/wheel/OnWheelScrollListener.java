// Stand-in for the maker's utility kit (cn.velmeria.lmkit): hears a wheel's scrolling start and finish.
package cn.velmeria.lmkit.widget.wheel;

public interface OnWheelScrollListener {
    void onScrollingStarted(AbstractWheel wheel);

    void onScrollingFinished(AbstractWheel wheel);
}
