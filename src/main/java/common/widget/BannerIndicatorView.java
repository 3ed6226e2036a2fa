/*
 * Draws a horizontally centred row of dots whose diameter equals the view's height. bindPager
 * reads the page count once and subscribes to page changes. Each selected position, from the bind
 * call or from the listener, goes through setCurrent, which maps it to a dot index and redraws.
 * The loop flag, pageCount and current are shared between binding, selection and drawing.
 */
package common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per banner page, the current one filled. In loop mode the pager holds a copy of the last
 * page before the first and of the first after the last, which get no dot.
 */
public class BannerIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageCount;
    private int current;
    private boolean loop;
    private ViewPager pager;

    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setCurrent(position);
        }
    };

    public BannerIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindPager(ViewPager pager, int currentItem, boolean loop) {
        // Detaches from the previously bound pager so that pager's page changes stop moving these
        // dots.
        if (this.pager != null)
            this.pager.removeOnPageChangeListener(pageListener);
        this.pager = pager;
        this.loop = loop;
        int count = pager.getAdapter() != null ? pager.getAdapter().getCount() : 0;
        // The two copy pages get no dot, so 7 adapter pages give 5 dots. The clamp keeps a looping
        // adapter with fewer than 2 pages at zero dots.
        pageCount = loop ? Math.max(count - 2, 0) : count;
        pager.addOnPageChangeListener(pageListener);
        setCurrent(currentItem);
    }

    private void setCurrent(int position) {
        // With no dots there is nothing to select, and returning here also avoids a modulo by
        // zero.
        if (pageCount <= 0)
            return;
        int index = loop ? position - 1 : position;
        // The double modulo wraps negative values. With 5 dots in loop mode, position 0 gives -1
        // and becomes 4, and position 6 gives 5 and becomes 0.
        current = (index % pageCount + pageCount) % pageCount;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount <= 1)
            return;
        // A height of 10 gives a radius of 5 and a gap of 10, so 3 dots need 50 px. In a 100 px
        // wide view the first centre sits at 25 + 5 = 30.
        float radius = getHeight() / 2f;
        float gap = radius * 2;
        float width = pageCount * radius * 2 + (pageCount - 1) * gap;
        float x = (getWidth() - width) / 2 + radius;
        for (int i = 0; i < pageCount; i++) {
            paint.setColor(i == current ? Color.WHITE : 0x80FFFFFF);
            canvas.drawCircle(x, radius, radius, paint);
            x += radius * 2 + gap;
        }
    }
}
