/*
 * Static helpers that inflate empty-state views and attach them to lists. One factory builds an
 * image-plus-text layout; two more build text-only layouts from two different layout files. Each
 * factory sets the text resource, the color and the size in sp. setEmptyView moves a view into the
 * list's parent and registers it as the list's empty view.
 */
package common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.lmkit.ui.ViewExtension;

import com.torvedor.music.R;

public class EmptyViews {

    /**
     * 创建带图片的空页面
     */

    public static View createImageEmptyView(Context context, int textRes, boolean isShowIcon) {
        // Uses a grey text color and a size of 14 sp by default.
        return EmptyViews.createImageEmptyViewWithColor(context, textRes, isShowIcon, Color.parseColor("#909090"), 14);
    }

    public static View createImageEmptyViewWithColor(Context context, int textRes, boolean isShowIcon, int textColor, int textSize) {
        // The layout is inflated with no root, so the view comes back with no layout params of its
        // own.
        final View emptyView = LayoutInflater.from(context).inflate(R.layout.custom_empty_view_image, null);

        ImageView imageView = emptyView.findViewById(R.id.layout_empty_image);
        // The no-data picture is only applied when isShowIcon is true; otherwise the ImageView
        // keeps whatever the layout gives it.
        if (isShowIcon == true) {
            ViewExtension.setImageResource(imageView, R.drawable.common_icon_no_data_girl);
        }

        TextView tv = (TextView) emptyView.findViewById(R.id.empty_view_text);
        tv.setText(textRes);
        tv.setTextColor(textColor);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        return emptyView;
    }


    /**
     * 创建不带图片的空页面
     */
    public static View createTextEmptyView(Context context, int textRes, int textColor, int textSize) {
        // Forwards the call with 14 passed as paddingTop.
        return EmptyViews.createTextEmptyViewWithSize(context, textRes, textColor, textSize, 14);
    }

    /**
     * 创建可设置字体大小的空页面
     */
    public static View createTextEmptyViewWithSize(Context context, int textRes, int textColor, int textSize, int paddingTop) {
        final View emptyView = LayoutInflater.from(context).inflate(R.layout.custom_empty_view_text, null);
        TextView tv = (TextView) emptyView.findViewById(R.id.empty_view_text);
        tv.setText(textRes);
        tv.setTextColor(textColor);
        // textSize is read as sp, so 14 means 14 sp and scales with the user's font setting.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        return emptyView;
    }

    /**
     * 创建不带图片的空页面
     */
    public static View createTextEmptyViewNew(Context context, int textRes, int textColor, int textSize) {
        // Same as createTextEmptyView, but inflates the custom_empty_view_text_new layout.
        return EmptyViews.createTextEmptyViewNewWithSize(context, textRes, textColor, textSize, 14);
    }

    public static View createTextEmptyViewNewWithSize(Context context, int textRes, int textColor, int textSize, int paddingTop) {
        final View emptyView = LayoutInflater.from(context).inflate(R.layout.custom_empty_view_text_new, null);
        TextView tv = (TextView) emptyView.findViewById(R.id.empty_view_text);
        tv.setText(textRes);
        tv.setTextColor(textColor);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        return emptyView;
    }

    public static void setEmptyView(AbsListView absListView, View view) {
        // When view is non-null, the list must already sit inside a ViewGroup so the empty view
        // can be added next to it.
        ViewGroup root = (ViewGroup) absListView.getParent();
        if (view != null) {
            // Being clickable, the empty view takes the touches inside its own bounds instead of
            // letting them reach the views below.
            view.setClickable(true);
            ViewParent parent = view.getParent();
            // A View can have only one parent, and addView throws if it already has one, so the
            // view is detached first.
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
            // Keeps any layout params the view already carries. A view from the factories above
            // has none, so the parent's default params are used.
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp != null) {
                root.addView(view, lp);
            } else {
                root.addView(view);
            }
        }
        // Passing null adds nothing and clears the list's empty view.
        absListView.setEmptyView(view);
    }
}
