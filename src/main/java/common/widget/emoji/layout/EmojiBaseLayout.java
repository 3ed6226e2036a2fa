/*
 * Base for emoji panel pages. It draws and updates the row of page-indicator dots, saves a used
 * emoji to the recent table off the UI thread, and holds the input listener that subclasses send
 * selections to.
 */
package common.widget.emoji.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.database.FunctionDatabase;
import app.db.tables.RecentEmojiTable;

import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import com.torvedor.music.R;

import common.widget.emoji.type.EmojiItem;
import common.widget.inputbox.InputBoxListener;

public class EmojiBaseLayout extends LinearLayout {
    protected InputBoxListener messageInput;

    public EmojiBaseLayout(Context context) {
        super(context);
    }

    /**
     * Creates one dot per page, with the first one selected and each later one 14 pixels from the
     * previous. A count below 1 returns early and leaves any existing dots and their visibility as
     * they were.
     */
    protected void showPoints(ViewGroup pointLayout, int pageCount) {
        if (pageCount < 1) {
            return;
        }
        pointLayout.removeAllViews();
        pointLayout.setVisibility(VISIBLE);
        for (int i = 0; i < pageCount; i++) {
            ImageView point = new ImageView(getContext());
            LayoutParams pl = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i != 0) {
                pl.leftMargin = 14;
            }
            point.setLayoutParams(pl);
            point.setBackgroundResource(R.drawable.emoji_point_selector);
            point.setSelected(i == 0);
            pointLayout.addView(point);
        }
    }

    /**
     * Selects only the dot at position; a position outside the dot count leaves none selected.
     */
    protected void updatePoint(ViewGroup pointLayout, int position) {
        int pointCount = pointLayout.getChildCount();
        for (int i = 0; i < pointCount; i++) {
            View point = pointLayout.getChildAt(i);
            point.setSelected(i == position);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Runs on the common worker thread so the database write stays off the UI thread.
     */
    protected void saveEmojiToDb(EmojiItem emojiItem) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getDataTable(FunctionDatabase.class, RecentEmojiTable.class).saveRecentEmoji(emojiItem);
            }
        });
    }

    public void setIMessageInput(InputBoxListener imessageInput) {
        this.messageInput = imessageInput;
    }
}
