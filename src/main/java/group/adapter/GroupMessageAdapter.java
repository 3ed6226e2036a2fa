package group.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.torvedor.music.R;

import message.adapter.BaseMessageItem;
import message.content.ChatMessage;

/**
 * The messages of a group chat. Rows are drawn as in a private chat; a long press on a member's
 * avatar mentions the member, and the adapter reports whether the user reads older messages
 * (then the list must not jump to new ones).
 */
public class GroupMessageAdapter extends BaseMessageItem {

    /** Mentions a member in the message being written. */
    public interface OnMentionListener {
        void insertFace(int uid);
    }

    /** autoScroll is true while older messages are shown and the list must stay where it is. */
    public interface OnAutoScrollListener {
        void onAutoScrollChanged(boolean autoScroll);
    }

    private final int groupId;
    private final int groupMode;
    private OnMentionListener mentionListener;
    private OnAutoScrollListener autoScrollListener;
    private boolean autoScroll;

    public GroupMessageAdapter(Context context, int groupId, int groupMode) {
        super(context);
        this.groupId = groupId;
        this.groupMode = groupMode;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getGroupMode() {
        return groupMode;
    }

    public void setMentionListener(OnMentionListener mentionListener) {
        this.mentionListener = mentionListener;
    }

    public void setAutoScrollListener(OnAutoScrollListener autoScrollListener) {
        this.autoScrollListener = autoScrollListener;
    }

    @Override
    public View getView(ChatMessage obj, int position, View convertView, ViewGroup parent) {
        View view = super.getView(obj, position, convertView, parent);
        final ChatMessage message = obj;
        View avatar = view.findViewById(R.id.left_icon_avatar);
        if (avatar != null && message != null) {
            avatar.setOnLongClickListener(v -> {
                if (mentionListener != null && message.getSenderId() != 0) {
                    mentionListener.insertFace(message.getSenderId());
                    return true;
                }
                return false;
            });
        }
        updateAutoScroll(position);
        return view;
    }

    private void updateAutoScroll(int position) {
        boolean reading;
        if (position >= getCount() - 1) {
            reading = false;
        } else if (position < getCount() - 3) {
            reading = true;
        } else {
            return;
        }
        if (reading != autoScroll) {
            autoScroll = reading;
            if (autoScrollListener != null) {
                autoScrollListener.onAutoScrollChanged(reading);
            }
        }
    }
}
