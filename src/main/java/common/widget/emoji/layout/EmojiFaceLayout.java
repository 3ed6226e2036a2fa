/*
 * One page of emoji in a four-column grid. A tap passes the emoji to the input listener and, when
 * history updating is on, stores it in the recent table. A long press starts a preview, and the
 * next up or cancel touch on the grid ends it. The three handlers share selectedEmoji and the
 * longPressed flag.
 */
package common.widget.emoji.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.torvedor.music.R;

import common.widget.emoji.adapter.EmojiAdapter;
import common.widget.emoji.type.EmojiItem;

import java.util.List;

public class EmojiFaceLayout extends EmojiBaseLayout implements View.OnTouchListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private GridView gridView;
    /**
     * Off by default, so taps are saved to the recent table only after setUpdateToHistory(true).
     */
    private boolean updateToHistory = false;
    private boolean longPressed = false;
    private EmojiItem selectedEmoji;
    private List<EmojiItem> emojis;

    public EmojiFaceLayout(Context context, List<EmojiItem> emojis) {
        super(context);
        this.emojis = emojis;
        initView(context, null);
        setupAdapter();

    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.view_emoji_face_item, this);
        findViews(root);
    }

    private void setupAdapter() {
        EmojiAdapter adapter = new EmojiAdapter(emojis);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        gridView.setOnTouchListener(this);
    }


    private void findViews(View root) {
        gridView = (GridView) root.findViewById(R.id.grid);
        gridView.setNumColumns(4);
    }

    public void setUpdateToHistory(boolean updateToHistory) {
        this.updateToHistory = updateToHistory;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedEmoji = emojis.get(position);
        if (messageInput != null) {
            messageInput.onEmojiSelected(selectedEmoji);
        }
        if (updateToHistory) {
            saveEmojiToDb(selectedEmoji);
        }
    }

    /**
     * Returning true consumes the long press, so no click follows it. Without a listener it
     * returns false and the press falls through.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (messageInput != null) {
            selectedEmoji = emojis.get(position);
            messageInput.onEmojiPreview(selectedEmoji);
            longPressed = true;
            return true;
        }
        return false;
    }

    /**
     * Returning false keeps the grid's own touch handling, including click and long-click
     * detection. The flag makes onEmojiRemoved follow only a preview started by a long press.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (messageInput != null && longPressed) {
            if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                messageInput.onEmojiRemoved(selectedEmoji);
                longPressed = false;
            }
        }
        return false;
    }
}
