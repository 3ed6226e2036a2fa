/*
 * Loads one emoji package in the background when the view is attached, then shows it as pages in a
 * ViewPager. A worker thread reads the package's data file, parses the JSON into items and sorts
 * them by sort order. It then posts to the main thread, which cuts the list into pages of 8 face
 * layouts, sets the pager adapter and draws one indicator dot per page. The adapter check and the
 * volatile loading flag together stop a second load from starting while one is running or after
 * pages exist.
 */
package common.widget.emoji.layout;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.StorageUtil;

import com.torvedor.music.R;

import common.cache.PathUtil;
import common.widget.emoji.adapter.EmojiNormalAdapter;
import common.widget.emoji.loader.EmojiImageLoader;
import common.widget.emoji.type.EmojiItem;
import common.widget.inputbox.InputBoxListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

public class EmojiNormalLayout extends EmojiBaseLayout {
    private ViewPager pager;
    private int pkgId;
    private ViewGroup pointLayout;
    private List<EmojiItem> emojiItems;
    private List<EmojiBaseLayout> pages;
    private Context context;
    /**
     * Written on the worker thread and on the main thread, so volatile keeps both threads reading
     * the latest value.
     */
    private volatile boolean loading;

    /**
     * Loading starts only in onAttachedToWindow, so pkgId is in place before any load even though
     * it is assigned after initView.
     */
    public EmojiNormalLayout(Context context, int pkgId, InputBoxListener emojiSelectCallbackListener) {
        super(context);
        this.messageInput = emojiSelectCallbackListener;
        initView(context, null);
        this.pkgId = pkgId;
    }

    private void initView(Context context, AttributeSet attributeSet) {
        this.context = context;
        View root = LayoutInflater.from(context).inflate(R.layout.view_emoji_normal, this);
        setOrientation(LinearLayout.VERTICAL);
        bindViews(root);
    }

    private void bindViews(View root) {
        pager = (ViewPager) root.findViewById(R.id.view_pager);
        pointLayout = (ViewGroup) root.findViewById(R.id.emoji_point_layout);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach; loadEmojis itself decides whether any work is needed.
        loadEmojis();
    }

    private void loadEmojis() {
        // A set adapter means pages were already built, so re-attaching after a detach reuses them
        // instead of reading the file again.
        if (pager.getAdapter() != null || loading) {
            return;
        }
        loading = true;
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                // Both lists are created on the worker thread and only read on the main thread
                // after the post below, so fillPages sees them fully built.
                emojiItems = new ArrayList<>();
                pages = new ArrayList<>();
                String emojiDat = StorageUtil.readText(PathUtil.getEmojiDataPath(pkgId));
                try {
                    JSONArray array = new JSONArray(emojiDat);
                    emojiItems.addAll(EmojiImageLoader.parseEmojiList(pkgId, array));
                    // Sorts ascending by sort order, for example items with orders 3, 1, 2 end up
                    // as 1, 2, 3.
                    Collections.sort(emojiItems, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareEmojis((EmojiItem) o1, (EmojiItem) o2);
                        }

                        public int compareEmojis(EmojiItem lho, EmojiItem rho) {
                            return lho.getSortOrder() - rho.getSortOrder();
                        }
                    });

                    // Views must be built on the main thread, so page creation is handed over with
                    // post.
                    post(() -> fillPagesOnMainThread());
                } catch (Exception e) {
                    e.printStackTrace();

                    // emojiItems was created before the try, so size() is available here even when
                    // parsing failed.
                    AppLogger.e("EmojiNormalLayout", "mPkgId="+pkgId+"size="+emojiItems.size());
                    // Clearing the flag leaves the adapter null, so the next attach tries the load
                    // again.
                    loading = false;
                }
            }

            private void fillPagesOnMainThread() {
                fillPages();
                // The flag is cleared only after the adapter is set, so from here on the adapter
                // check blocks reloads.
                loading = false;
            }
        });

    }

    /**
     * Page count is ceiling division by 8: 20 items give 20 / 8 = 2 plus 1 for the remainder of 4,
     * so 3 pages of 8, 8 and 4. An empty list gives 0 pages and an adapter with no pages.
     */
    private void fillPages() {
        int maxNumber = 8;
        int pageCount = emojiItems.size() / maxNumber;

        if (emojiItems.size() % maxNumber != 0) {
            pageCount++;
        }
        int start = 0;
        int count = emojiItems.size();
        for (int i = 0; i < pageCount; i++) {
            int end = start + maxNumber;
            if (end > count) {
                end = count;
            }
            // Copying the sub-list gives each page its own list, separate from emojiItems.
            ArrayList<EmojiItem> pageEmoji = new ArrayList<>(emojiItems.subList(start, end));
            EmojiFaceLayout emojiFaceLayout = new EmojiFaceLayout(context, pageEmoji);
            emojiFaceLayout.setUpdateToHistory(true);
            emojiFaceLayout.setIMessageInput(messageInput);
            pages.add(emojiFaceLayout);
            start = end;
        }
        EmojiNormalAdapter adapter = new EmojiNormalAdapter(pages);
        pager.setAdapter(adapter);
        // One dot per page; the listener below moves the highlight when the user pages.
        showPoints(pointLayout, pageCount);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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
        });
    }
}
