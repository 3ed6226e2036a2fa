// Stand-in for the maker's utility kit (cn.velmeria.lmkit): hears a wheel's current item change.
package cn.velmeria.lmkit.widget.wheel;

public interface OnWheelChangedListener {
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
