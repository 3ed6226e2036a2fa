/*
 * Feeds a list of MessageInfo to a RecyclerView in which every row is a ChatMessageView. The
 * adapter owns the list. addItems, clearItems and getItems change or expose it without notifying
 * the view, while trimItems drops rows from the front past a limit and notifies by itself. The
 * listener given to setDialogStateListener is handed to each row as it is bound.
 */
package chatroom.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import chatroom.view.ChatMessageView;
import message.content.MessageInfo;

public class MessageListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<MessageInfo> items;
    private ChatMessageView.OnDialogStateListener dialogStateListener;

    public MessageListAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return newViewHolder(viewGroup, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((MessageViewHolder) viewHolder, position);
    }

    /**
     * The view type is ignored; every row gets a fresh ChatMessageView built from the adapter's
     * context.
     */
    public MessageViewHolder newViewHolder(ViewGroup viewGroup, int type) {
        return new MessageViewHolder(new ChatMessageView(context));
    }

    public void bindItem(MessageViewHolder holder, int position) {
        MessageInfo item = items.get(position);
        // Set on each bind so that recycled rows pick up the current listener, including null.
        holder.messageView.setOnDialogStateListener(dialogStateListener);
        holder.messageView.bind(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Neither addItems nor clearItems notifies the RecyclerView, so the caller has to do that
     * after changing the list.
     */
    public void addItems(Collection<MessageInfo> items) {
        if (this.items != null) {
            this.items.addAll(items);
        }
    }

    public void clearItems() {
        if (!items.isEmpty()) {
            items.clear();
        }
    }

    public boolean trimItems() {
        if (items.size() > 300) {
            // Keep roughly the newest 200 items, cut at a multiple of 100
            int index = items.size() - 200;
            // Example: 450 items give 250, rounded down to 200, so the first 200 are removed and
            // 250 remain; 301 items give 101, then 100, leaving 201.
            index = index / 100 * 100;
            items.subList(0, index).clear();
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /**
     * Returns the live list, so changes made through it reach the adapter directly.
     */
    public List<MessageInfo> getItems() {
        return items;
    }

    public void setDialogStateListener(ChatMessageView.OnDialogStateListener dialogStateListener) {
        this.dialogStateListener = dialogStateListener;
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {

        ChatMessageView messageView;

        public MessageViewHolder(View itemView) {
            super(itemView);
            messageView = (ChatMessageView) itemView;
        }
    }
}
