/*
 * Custom RelativeLayout that inflates a ViewPager and a page indicator into itself and keeps the
 * indicator on the selected page. All three constructors lead to the three-argument one, so the
 * views are built however the layout is created.
 */
package share;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import chatroom.core.widget.YWViewPagerIndicatorLayout;

import com.torvedor.music.R;

public class ViewPagerShareView extends RelativeLayout {
    
    private ViewPager pager;
    private YWViewPagerIndicatorLayout indicator;
    private ShareItemClickListener itemClickListener;

    public ViewPagerShareView(Context context) {
        this(context, null);
    }

    public ViewPagerShareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPagerShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        // Inflating with this as the root attaches the layout's views directly to this
        // RelativeLayout, so findViewById finds them straight away.
        inflater.inflate(R.layout.view_share_to_three_viewpager, this);
        this.pager = (ViewPager)this.findViewById(R.id.viewpager);
        this.indicator = (YWViewPagerIndicatorLayout)this.findViewById(R.id.indicator_view);
        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only selection changes update the indicator; scroll progress and scroll state
                // changes are ignored.
                ViewPagerShareView.this.indicator.setSelectedPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void setShareItemClickListener(ViewPagerShareView.ShareItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface ShareItemClickListener {
    }
}
