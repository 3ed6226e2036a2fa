/*
 * Lists the conditions for locking a room. Each row inflates a one-text layout once and keeps its
 * TextView in a LockConditionHolder stored in the view tag, then shows LockCondition.getText().
 * The caller supplies the list, which BaseListAdapter holds.
 */
package chatroom.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import chatroom.core.lock.LockCondition;

import com.torvedor.music.R;

import common.ui.BaseListAdapter;

import java.util.List;

/**
 * 房间加锁条件列表adapter
 */

public class LockConditionAdapter extends BaseListAdapter {

    public LockConditionAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public View getView(Object data, int position, View convertView, ViewGroup parent) {
        // Items must be LockCondition instances; anything else throws ClassCastException.
        return getConditionView((LockCondition)data, position, convertView, parent);
    }

    public View getConditionView(LockCondition data, int position, View convertView, ViewGroup parent) {
        LockConditionHolder holder;
        // Only a fresh view is inflated and tagged. A recycled view reuses its holder, so only the
        // text changes from row to row.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lock_conditin, parent, false);
            holder = new LockConditionHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LockConditionHolder) convertView.getTag();
        }

        holder.contentText.setText(data.getText());
        return convertView;
    }

    public static class LockConditionHolder {
        public View itemView;
        public TextView contentText;

        public LockConditionHolder(View view) {
            itemView = view;
            contentText = (TextView) view.findViewById(R.id.content);
        }
    }
}
