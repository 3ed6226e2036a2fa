/*
 * Flow layout for the user's labels. Each label becomes a rounded, colored TextView and is placed
 * into horizontal row LinearLayouts added to this view, and a new row starts when the next label
 * would pass maxWidth. currentRow tracks the row being filled and is reset whenever all views are
 * removed. Each label view carries its LabelInfo as its tag, which onClick hands to the registered
 * LabelClickListener.
 */
package profile.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.ViewHelper;

import java.util.List;

import common.display.ScreenHelper;
import profile.data.LabelInfo;
import profile.label2.LabelManager;

public class LabelLayout extends LinearLayout implements View.OnClickListener {

    private static final int[] SPACING_ATTRS = new int[]{android.R.attr.horizontalSpacing, android.R.attr.verticalSpacing};

    private int horizontalSpacing;
    private int verticalSpacing;
    private int maxWidth = 0;

    private LinearLayout currentRow = null;
    private LabelClickListener clickListener;

    public LabelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelLayout(Context context, AttributeSet attrs,
                       int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, SPACING_ATTRS);
        // Both spacings fall back to 13 px when the attribute is not set.
        horizontalSpacing = a.getDimensionPixelSize(0, 13);
        verticalSpacing = a.getDimensionPixelSize(1, 13);
        a.recycle();

        // The screen width minus 44dp; on a 1080 px screen at density 3.0 this gives 1080 - 132 =
        // 948 px.
        maxWidth = ScreenHelper.getScreenWidth() - ViewHelper.dp2px(context, 44);
    }

    /**
     * Always rebuilds from scratch: removeAllViews resets currentRow, so the first label opens a
     * new row. A null list leaves the layout visible but empty, and null entries are skipped.
     */
    public void setLabels(int type) {
        setVisibility(VISIBLE);
        removeAllViews();
        requestLayout();

        List<LabelInfo> labelInfoList = LabelManager.getUserLabels(type);
        if (labelInfoList == null) {
            return;
        }
        for (int i = 0; i < labelInfoList.size(); i++) {
            LabelInfo labelInfo = labelInfoList.get(i);
            if (labelInfo != null) {
                TextView textView = new TextView(getContext());
                textView.setSingleLine();
                ShapeDrawable roundDrawable = new ShapeDrawable(new RoundRectShape(
                        LabelManager.buildCornerRadii(getContext(), 11), null, null));
                // The fill color comes from the label's category.
                roundDrawable.getPaint().setColor(labelInfo.getCategoryColor());
                textView.setText(labelInfo.getLabelName());
                textView.setTextSize(12);
                textView.setTextColor(Color.WHITE);
                textView.setGravity(Gravity.CENTER);
                textView.setMinWidth(ViewHelper.dp2px(getContext(), 45));
                textView.setPadding(8, 5, 8, 5);
                textView.setBackgroundDrawable(roundDrawable);
                // The tag is the LabelInfo that onClick reads back.
                textView.setTag(labelInfo);
                textView.setOnClickListener(this);
                addLabelView(textView);
            }
        }
        requestLayout();
    }

    public void addLabelView(View view) {
        LinearLayout.LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Half the spacing on each side gives horizontalSpacing between neighbours, the same
        // amount added in the width check below.
        layoutParams.setMargins(horizontalSpacing / 2, 0, horizontalSpacing / 2, 0);
        view.setLayoutParams(layoutParams);

        if (currentRow == null) {
            startNewRow();
        }
        measureChild(currentRow, getMeasuredWidth(), getMeasuredHeight());
        ViewHelper.measureView(currentRow, view);
        // Wraps when the row plus the new label plus one spacing would pass maxWidth; with
        // maxWidth 948, a row 850 wide and a 90 px label, 850 + 90 + 13 = 953 > 948 starts a new
        // row. The label is added in either case, even when it is wider than maxWidth on its own.
        if (currentRow.getMeasuredWidth() + view.getMeasuredWidth() + horizontalSpacing > maxWidth) {
            AppLogger.d("bgslabelLayout:", "width=" + maxWidth + "-===== " + getWidth());
            startNewRow();
        }
        currentRow.addView(view);
    }

    private void startNewRow() {
        LinearLayout.LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Each row gets verticalSpacing below it, which separates consecutive rows.
        layoutParams.setMargins(0, 0, 0, verticalSpacing);

        currentRow = new LinearLayout(getContext());
        currentRow.setLayoutParams(layoutParams);
        currentRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(currentRow);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Adopts the view's own width only when the constructor left maxWidth at 0.
        if (maxWidth == 0 && w > 0) {
            maxWidth = w;
            AppLogger.d("bgslabelLayout:", "onSizeChanged=" + maxWidth + "-===== " + getWidth());
        }
    }

    public void setOnLabelClickListener(LabelClickListener clickListener) {
        this.clickListener = clickListener;
    }





    @Override
    public void removeAllViews() {
        super.removeAllViews();
        // Dropping the row reference makes the next addLabelView start a fresh row instead of
        // adding to a detached one.
        currentRow = null;
    }

    public interface LabelClickListener {
        void onLabelClick(LabelInfo labelInfo);
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // Every view that has this listener is a label TextView whose tag is a LabelInfo.
            LabelInfo labelInfo = (LabelInfo) v.getTag();
            clickListener.onLabelClick(labelInfo);
        }
    }
}
