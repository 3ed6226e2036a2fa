/*
 * Callback with no arguments, fired when some shown data has changed.
 */
package shop.model;

/**
 * 数据变化监听
 */
public interface DataChangedListener {

    void onDataChanged();
}
