/*
 * Adapts a list of magics, each a GiftImageRequest, into grid cells of centered text, and carries
 * the id of the member the magics are meant for.
 */
package chatroom.magic.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import chatroom.core.model.GiftImageRequest;

/**
 * The magics one can use on a member: a cell per magic with its description and cost.
 */
public class MagicGridAdapter extends BaseAdapter {
    private final Context context;
    private final int userId;
    private final List<GiftImageRequest> items = new ArrayList<>();

    public MagicGridAdapter(Context context, int userId) {
        this.context = context;
        this.userId = userId;
    }

    /** The member the magic is for. */
    public int getUserId() {
        return userId;
    }

    public void setItems(List<GiftImageRequest> magics) {
        items.clear();
        // Copies the entries, and null gives an empty grid. It does not call notifyDataSetChanged,
        // so a grid already showing this adapter redraws only when the caller notifies it.
        if (magics != null) items.addAll(magics);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view;
        // A recycled TextView is reused as it is; only a new cell gets centering and full-width
        // layout params.
        if (convertView instanceof TextView) {
            view = (TextView) convertView;
        } else {
            view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        GiftImageRequest magic = items.get(position);
        // Two lines: the description, then the cost below it, so a cost of 5 shows as the
        // description with 5 on the next line.
        view.setText(magic.getDescription() + "\n" + magic.getMagicCost());
        return view;
    }
}
