/*
 * Shows a row of dot indicators for a paging RecyclerView, with one dot per page and the current
 * page highlighted. The constructor reads the styled attributes, and init supplies plain circle
 * bitmaps for any missing drawable and takes the dot size from the normal bitmap. setViewPager
 * only stores the count, position and loop flag and then invalidates. dispatchDraw builds the dot
 * ImageViews on the first draw after a count is set, and only while the view has no children.
 * setIndicatorState swaps the selected and normal bitmaps, and in loop mode it first shifts the
 * adapter position to skip the leading duplicate item.
 */
package invitation.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.pengpeng.R;

/**
 * 提供适合RecyclerView使用的指示器，可实现循环滚动指示器效果
 * 请使用{@link #setViewPager}或{@link #setViewPagerPosition}控制指示器状态
 */
public class BannerIndicatorRecyclerView extends LinearLayout {
    /**
     * indicatorCount stays 0 until setViewPager is called, so no dots are measured or built
     * before then.
     */
    private int indicatorCount = 0,currentPosition = 0;
    /**
     * Every dot view shares these two bitmaps, and setIndicatorState only swaps which one a dot
     * shows.
     */
    private Bitmap normalBitmap,selectedBitmap;
    private int indicatorMargin,indicatorRadius;
    /**
     * ARGB color ints: a translucent white and an opaque white, used only when a circle has to be
     * drawn and the attribute is absent.
     */
    private int normalColor = 0x40FFFFFF,selectedColor = 0xFFFFFFFF;
    /**
     * Dot size taken from normalBitmap in init, and used by onMeasure when the size is not exact.
     */
    private int itemWidth,itemHeight;

    /**
     * When true, the RecyclerView list holds one extra copy at each end, so there are two fewer
     * dots than items.
     */
    private boolean loop = false;

    public BannerIndicatorRecyclerView(Context context) {
        this(context, null);
    }

    public BannerIndicatorRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerIndicatorRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by index: 0 margin, 1 radius, 2 normal color, 3 normal drawable, 4
        // selected color, 5 selected drawable.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BannerIndicatorView);
        // A missing drawable gives null here, and init then draws a plain circle in the matching
        // color instead.
        normalBitmap = drawableToBitmap(ta.getDrawable(3));
        selectedBitmap = drawableToBitmap(ta.getDrawable(5));
        indicatorMargin = ta.getDimensionPixelOffset(0, ViewHelper.dp2px(context, 8));
        normalColor = ta.getColor(2, normalColor);
        selectedColor = ta.getColor(4,selectedColor);
        // The radius must be read before init, because createCircleBitmap sizes its bitmap from
        // it: a 7 px radius gives a 14×14 bitmap.
        indicatorRadius = ta.getDimensionPixelOffset(1,ViewHelper.dp2px(context,3.5f));
        ta.recycle();
        // Must run after every attribute is read, since the fallback circles use the colors and
        // the radius.
        init();
    }

    /**
     * Only the normal bitmap sets itemWidth and itemHeight, so the selected bitmap is shown inside
     * views sized for the normal one.
     */
    private void init(){
        if (normalBitmap == null) normalBitmap = createCircleBitmap(normalColor);
        if (selectedBitmap == null) selectedBitmap = createCircleBitmap(selectedColor);
        itemWidth = normalBitmap.getWidth();
        itemHeight = normalBitmap.getHeight();
        AppLogger.d("BannerIndicatorView","init() ==> mWidth:"+itemWidth+" mHeight:"+itemHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int width,height;
        // Without an exact width the row is (dot + margin) × count, so 14 px dots, an 8 px margin
        // and 5 dots give 110 px, including the last dot's trailing margin; AT_MOST gets the same
        // value as UNSPECIFIED.
        width = (modeWidth == MeasureSpec.EXACTLY)?sizeWidth:(itemWidth+indicatorMargin) * indicatorCount;
        height = (modeHeight == MeasureSpec.EXACTLY)?sizeHeight: itemHeight;
        setMeasuredDimension(width,height);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Dots are created once, on the first draw after setViewPager; while any child exists, a
        // later call with another count neither adds nor removes dots.
        if (getChildCount() < indicatorCount && getChildCount() == 0) {
            for (int i = 0; i < indicatorCount; i ++) addView(createIndicatorView());
            // Applies the position stored by setViewPager as soon as the dots exist.
            setIndicatorState(currentPosition);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * @param count RecyclerView列表条数
     * @param postion 当前展示位置
     * @param loop 是否循环滚动，此处设置需要与RecyclerView的列表配置一致
     */
    public void setViewPager(int count,int postion,boolean loop){
        this.loop = loop;
        // With loop on, 7 list items give 5 dots.
        indicatorCount = this.loop?count-2:count;
        this.currentPosition = postion;
        AppLogger.d("BannerIndicatorView","setViewPager() ==> childViewCount:"+indicatorCount+" mCurrentPostion:"+currentPosition);
        // The redraw this schedules is what creates the dots in dispatchDraw.
        invalidate();
    }

    /**
     * @param count RecyclerView列表条数
     * @param loop 是否循环滚动，此处设置需要与RecyclerView的列表配置一致
     */
    public void setViewPagerPosition(int count,boolean loop){
        // In loop mode position 0 is the leading copy, so with 5 dots setIndicatorState(0) selects
        // the last dot, index 4.
        setViewPager(count, 0, loop);
    }

    private View createIndicatorView(){
        ImageView iv = new ImageView(getContext());
        // The MATCH_PARENT values are overwritten just below with the bitmap's pixel size.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        params.width = normalBitmap.getWidth();
        params.height = normalBitmap.getHeight();
        // Every dot gets a right margin, which is why onMeasure counts one margin per dot.
        params.rightMargin = indicatorMargin;
        iv.setImageBitmap(normalBitmap);
        iv.setLayoutParams(params);
        return iv;
    }

    private Bitmap createCircleBitmap(int color){
        // The bitmap is twice the radius on each side, and ARGB_8888 keeps the corners outside the
        // circle transparent.
        Bitmap bitmap = Bitmap.createBitmap(indicatorRadius*2, indicatorRadius*2, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(indicatorRadius,indicatorRadius,indicatorRadius,paint);
        return bitmap;
    }

    private Bitmap drawableToBitmap(Drawable drawable){
        if (drawable == null) return null;
        if (drawable instanceof BitmapDrawable){
            return (((BitmapDrawable) drawable).getBitmap());
        }else {
            // Any other drawable is drawn into a new bitmap at its intrinsic size.
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0,0,width, height);
            drawable.draw(canvas);
            return bitmap;
        }
    }

    /**
     * @param position 当前RecyclerView的滚动位置
     */
    public void setIndicatorState(int position){
        // In loop mode, adapter positions 1..count map to dots 0..count-1 after the decrement;
        // position 0 wraps to the last dot and position count+1 wraps to dot 0. With 5 dots,
        // position 6 becomes 5, which is above 4, so dot 0 is selected.
        if (loop){
            if (--position < 0){ position = indicatorCount -1; }
            else if (position > indicatorCount -1) position = 0;
        }

        // Works on the children that exist, so it changes nothing before the dots are built, and a
        // position outside 0..count-1 leaves every dot unselected.
        for (int i = 0; i < getChildCount(); i++) {
            if (i == position) ((ImageView)getChildAt(i)).setImageBitmap(selectedBitmap);
            else ((ImageView)getChildAt(i)).setImageBitmap(normalBitmap);
        }
    }
}
