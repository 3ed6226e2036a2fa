/*
 * Shows recently used emoji in pages of eight with indicator dots. The recent list is read from
 * the database on the common worker thread, and the pages are built back on the UI thread. A null
 * or empty list leaves the pager without an adapter and shows no dots. Each page is an
 * EmojiFaceLayout that shares this layout's input listener.
 */
package common.widget.emoji.layout;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.database.FunctionDatabase;
import app.db.tables.RecentEmojiTable;

import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import com.torvedor.music.R;

import common.widget.emoji.adapter.EmojiNormalAdapter;
import common.widget.emoji.type.EmojiItem;
import common.widget.inputbox.InputBoxListener;

import java.util.ArrayList;
import java.util.List;

public class EmojiPagerLayout extends EmojiBaseLayout {
    /**
     * Set in showPages as the item count divided by 8, rounded up.
     */
    private int pageCount;

    private ViewPager pager;
    private ViewGroup pointLayout;
    private Context context;
    private List<EmojiBaseLayout> pages;


    public EmojiPagerLayout(Context context, InputBoxListener messageInput) {
        super(context);
        this.pages = new ArrayList<>();
        this.messageInput = messageInput;
        initView(context, null);
    }

    private void initView(Context context, Object o) {
        this.context = context;
        View v = LayoutInflater.from(context).inflate(R.layout.view_emoji_normal, this);
        setOrientation(LinearLayout.VERTICAL);
        findViews(v);
        loadEmojis();
    }

    private void findViews(View v) {
        pager = v.findViewById(R.id.view_pager);
        pointLayout = (ViewGroup) v.findViewById(R.id.emoji_point_layout);
    }

    private void loadEmojis() {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                List<EmojiItem> recentEmojis = DatabaseManager.getDataTable(FunctionDatabase.class, RecentEmojiTable.class).getRecentEmojis();
                // Views must be built on the UI thread, so the result is handed back there.
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (recentEmojis != null && recentEmojis.size() > 0) {
                            showPages(recentEmojis);
                        }
                    }
                });
            }
        });

    }

    private void showPages(List<EmojiItem> recentEmojis) {
        int size = recentEmojis.size();
        // Rounds up: 19 recent emoji give 19/8 = 2, plus one for the remainder of 3, so the pages
        // hold 8, 8 and 3.
        pageCount = size / 8;
        if (size % 8 != 0) {
            pageCount++;
        }
        // Cleared first so that a repeat call does not keep the old pages.
        pages.clear();
        for (int i = 0, offset = 0; i < pageCount; i++, offset += 8) {
            int max = offset + 8;
            if (max > size) {
                max = size;
            }
            ArrayList<EmojiItem> pageItem = new ArrayList<>(recentEmojis.subList(offset, max));
            // Pages keep history updating off, so a tap on a recent emoji does not save it again
            // from here.
            EmojiFaceLayout itemRoot = new EmojiFaceLayout(context, pageItem);
            itemRoot.setIMessageInput(messageInput);
            pages.add(itemRoot);
        }
        EmojiNormalAdapter adapter = new EmojiNormalAdapter(pages);
        pager.setAdapter(adapter);
        showPoints(pointLayout, pageCount);
        // Keeps the dots in step with the page the user swipes to.
        pager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        updatePoint(pointLayout, position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                }
        );
    }
}
