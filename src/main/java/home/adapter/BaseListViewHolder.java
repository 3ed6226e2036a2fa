/*
 * Row holder that caches child views by id, so a recycled row bound again does not search its view
 * tree a second time.
 */
package home.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseListViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> views = new SparseArray<>();
    public long itemId;
    private View rootView;

    public BaseListViewHolder(View view) {
        super(view);
        rootView = view;
    }

    public <T extends View> T findView(int id) {
        View view = views.get(id);
        // A missing id stores null, which reads back as a miss, so that lookup searches the tree
        // on every call. The cast is unchecked, so a wrong target type fails at the caller's
        // assignment.
        if (view == null) {
            view = rootView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    public TextView findTextView(int id) {
        return findView(id);
    }

    public ImageView findImageView(int id) {
        return findView(id);
    }

}
