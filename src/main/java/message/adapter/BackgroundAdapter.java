/*
 * Shows each BackgroundItem as a fixed-height tile filled with the item's colour and labelled with
 * its name. Callers set the background in use and the one picked so far. getView compares every
 * item with both through same(). A match with the picked one wins over the in-use one, so an item
 * that is both gets the thick border.
 */
package message.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import common.ui.BaseListAdapter;

import message.content.BackgroundItem;

/**
 * The chat backgrounds to choose from, each a swatch of its colour with its name. The chosen
 * background has a thick border, the one in use a thin one.
 */
public class BackgroundAdapter extends BaseListAdapter<BackgroundItem> {

    private BackgroundItem currentBackground;
    private BackgroundItem selectedBackground;

    public BackgroundAdapter(Context context) {
        super(context);
    }

    public void setCurrentBackground(BackgroundItem item) {
        this.currentBackground = item;
    }

    public void setSelectedBackground(BackgroundItem item) {
        this.selectedBackground = item;
    }

    /**
     * Two items match when their styles are equal and their data strings are equal and non-null;
     * names are ignored, and null on either side never matches.
     */
    private static boolean same(BackgroundItem a, BackgroundItem b) {
        return a != null && b != null && a.getStyle() == b.getStyle() && a.getData() != null && a.getData().equals(b.getData());
    }

    @Override
    public View getView(BackgroundItem item, int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
        // 80 dp converted to pixels, e.g. 160 px at density 2.0.
        int size = (int) (80 * getResources().getDisplayMetrics().density);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setText(item.getName());
        // A new drawable is made on every call, so a recycled view never keeps the previous item's
        // border.
        GradientDrawable swatch = new GradientDrawable();
        int colour = Color.LTGRAY;
        // Only style 1 carries a colour; other styles, and colour strings that Color.parseColor
        // rejects, fall back to light grey.
        if (item.getStyle() == 1) {
            try {
                colour = Color.parseColor(item.getData());
            } catch (IllegalArgumentException e) {
                colour = Color.LTGRAY;
            }
        }
        swatch.setColor(colour);
        if (same(item, selectedBackground)) {
            // Both stroke widths are raw pixels, not scaled by density.
            swatch.setStroke(6, Color.DKGRAY);
        } else if (same(item, currentBackground)) {
            swatch.setStroke(2, Color.DKGRAY);
        }
        view.setBackground(swatch);
        return view;
    }
}
