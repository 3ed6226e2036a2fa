/*
 * Feeds one page of expressions into a grid as centered text cells, one per ExpressionItem.
 * setItems replaces the adapter's own copy of the list and triggers a redraw. Tapping a cell first
 * records the item as the expression manager's selected expression, then sends its id through
 * ChatRoomApi.setDynamicExpression.
 */
package chatroom.expression.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import api.cpp.request.ChatRoomApi;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.expression.model.ExpressionItem;

/**
 * One page of the expression grid. Tapping an expression shows it on one's seat
 * (setDynamicExpression).
 */
public class ExpressionGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<ExpressionItem> items = new ArrayList<>();

    public ExpressionGridAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the entries rather than keeping the caller's list, so later changes to that list
     * don't reach the grid; null gives an empty page.
     */
    public void setItems(List<ExpressionItem> data) {
        items.clear();
        if (data != null) items.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ExpressionItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled TextView, and the click listener is replaced on every bind, so a
        // recycled cell acts on the item it shows now.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        if (convertView == null) {
            view.setGravity(Gravity.CENTER);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        final ExpressionItem item = getItem(position);
        view.setText(item.getName());
        view.setOnClickListener(v -> {
            ChatRoomManagers.getExpressionManager().setSelectedExpression(item);
            ChatRoomApi.setDynamicExpression(item.getId());
        });
        return view;
    }
}
