/*
 * Shows chat messages as plain text rows, each with its time above its text. The rows are built in
 * code rather than inflated. getItems exposes the live list, so callers add messages to it and
 * then notify the adapter.
 */
package chatroom.core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import message.content.ChatMessage;

/**
 * The room notices, oldest first: a row per notice with its time and text.
 */
public class RoomNotifyAdapter extends BaseAdapter {
    private final Context context;
    private final List<ChatMessage> items = new ArrayList<>();
    /**
     * One formatter serves the whole adapter. SimpleDateFormat is not thread-safe, and getView
     * runs on the UI thread.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

    public RoomNotifyAdapter(Context context) {
        this.context = context;
    }

    public List<ChatMessage> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ChatMessage getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view;
        // Any recycled view that is a TextView is reused. Otherwise a new one is built with full
        // width, wrap-content height and 12 dp padding, for example 36 px on a density-3 screen.
        if (convertView instanceof TextView) {
            view = (TextView) convertView;
        } else {
            view = new TextView(context);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
        }
        ChatMessage message = getItem(position);
        // The message time is in seconds and is multiplied by 1000L as a long, so int overflow
        // cannot occur. For example, 60 becomes 60000 ms.
        String time = timeFormat.format(new Date(message.getTime() * 1000L));
        view.setText(time + "\n" + message.getText());
        return view;
    }
}
