/*
 * Subclasses supply only the typed getView. The base keeps the item list, answers count and items
 * from it, and bounds-checks positions so out-of-range lookups give null instead of throwing. The
 * list is handed out live through getItems, and neither setItems nor callers' edits notify the
 * list view, so notifyDataSetChanged must follow any change.
 */
package common.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter base: holds the context and the item list, and hands each row's item to
 * {@link #getView(Object, int, View, ViewGroup)}.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Both the constructor and setItems replace a null list with an empty one.
     */
    protected List<T> mItems;

    public BaseListAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public BaseListAdapter(Context context, List<T> items) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        // The given list is kept, not copied, so later changes to it show up in the adapter.
        mItems = items != null ? items : new ArrayList<T>();
    }

    public Context getContext() {
        return mContext;
    }

    public LayoutInflater getLayoutInflater() {
        return mLayoutInflater;
    }

    public Resources getResources() {
        return mContext.getResources();
    }

    public String getString(int resId) {
        return mContext.getString(resId);
    }

    public String getString(int resId, Object... formatArgs) {
        return mContext.getString(resId, formatArgs);
    }

    public List<T> getItems() {
        return mItems;
    }

    public void setItems(List<T> items) {
        mItems = items != null ? items : new ArrayList<T>();
    }

    public T getLastItem() {
        // Null when there are no items.
        return mItems.isEmpty() ? null : mItems.get(mItems.size() - 1);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }

    /** The item at a click position of the given list, header rows counted by its own adapter. */
    protected Object getItem(AdapterView<?> parent, int position) {
        Adapter adapter = parent.getAdapter();
        return adapter != null && position >= 0 && position < adapter.getCount() ? adapter.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // An out-of-range position reaches the subclass with a null item.
        return getView(getItem(position), position, convertView, parent);
    }

    public abstract View getView(T item, int position, View convertView, ViewGroup parent);
}
