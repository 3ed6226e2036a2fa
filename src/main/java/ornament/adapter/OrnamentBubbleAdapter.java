/*
 * Lists sections of ornament icons. Each row is a map whose first key is the section title and
 * whose value is that section's icon list. Each bind shows the title and fills the row's grid with
 * a new MyOrnamentGridAdapter. The newest one is kept in gridAdapter so notifyDataSetChanged can
 * clear its pending selection first.
 */
package ornament.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvedor.music.R;

import common.ui.BaseListAdapter;
import common.widget.WrapHeightGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ornament.model.OrnamentIcon;

public class OrnamentBubbleAdapter extends BaseListAdapter {

    /**
     * Holds only the grid adapter from the latest bind; the rebind that follows
     * notifyDataSetChanged gives every row a fresh one anyway.
     */
    MyOrnamentGridAdapter gridAdapter;

    public OrnamentBubbleAdapter(Context context) {
        this(context, new ArrayList());
    }

    public OrnamentBubbleAdapter(Context context, List datas) {
        super(context, datas);
    }

    /**
     * New rows (the reply to a use request, or a new list) end the grid adapters' shared loading
     * transaction. A rebind alone, as on a scroll, leaves it to its reply or its timeout.
     */
    @Override
    public void notifyDataSetChanged() {
        if (gridAdapter != null) {
            gridAdapter.clearSelection();
        }
        super.notifyDataSetChanged();
    }

    private static class BubbleHolder {
        TextView titleView;
        WrapHeightGridView gridView;
    }

    @Override
    public View getView(Object data, int position, View convertView, ViewGroup parent) {
        // Unchecked cast: every row must be a Map of title to OrnamentIcon list.
        return createBubbleView(((Map<String, List<OrnamentIcon>>) data), position, convertView, parent);
    }

    public View createBubbleView(Map<String, List<OrnamentIcon>> data, int position, View convertView, ViewGroup parent) {
        BubbleHolder holder = null;
        View view = null;
        if (convertView == null) {
            holder = new BubbleHolder();
            view = getLayoutInflater().inflate(R.layout.item_lv_bubble, null);
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.gridView = (WrapHeightGridView) view.findViewById(R.id.gv_bubble);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (BubbleHolder) view.getTag();
        }
        bindBubbleView(holder, data);
        return view;
    }

    private void bindBubbleView(BubbleHolder holder, Map<String, List<OrnamentIcon>> data) {
        // An empty map leaves a reused row showing its previous title and grid.
        if (!data.isEmpty()) {
            // Only the first key in the map's iteration order is used; other entries in the same
            // map are not shown.
            String title = data.keySet().iterator().next();
            List<OrnamentIcon> ornaments = data.get(title);
            // Reset to three columns on each bind, since a reused grid may still have the two set
            // for the one title that gets them.
            holder.gridView.setNumColumns(3);
            if (title.equals("我的气泡")) {
                holder.gridView.setNumColumns(2);
            }
            holder.titleView.setText(title);
            // Each bind gets a fresh grid adapter, which starts with no loading item.
            gridAdapter = new MyOrnamentGridAdapter(getContext());
            gridAdapter.getItems().clear();
            gridAdapter.getItems().addAll(ornaments);
            holder.gridView.setAdapter(gridAdapter);
        }
    }
}
