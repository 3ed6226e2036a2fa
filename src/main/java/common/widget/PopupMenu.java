/*
 * Drop-down menu in a PopupWindow that lists text items in a ListView, with an optional dot flag
 * for each item. setItems replaces the whole item list in the adapter and hands over the current
 * dot array. Tapping a row reports the menu and the row's position to the listener, then dismisses
 * the menu. showAsDropDown shifts the popup left when the anchor sits too close to the right edge
 * of the screen.
 */
package common.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.velmeria.lmkit.device.ScreenHelper;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import common.ui.BaseListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PopupMenu extends PopupWindow {
    private Context context;

    /**
     * When not null, this needs an entry for every item position, because createItemView indexes
     * it by position.
     */
    private boolean[] redDots;

    private ListView listView;
    private View contentView;
    private PopupMenuAdapter adapter;
    private OnPopupItemClickListener itemClickListener;

    public PopupMenu(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public PopupMenu(Context context, CharSequence[] items) {
        this(context, items, null);
    }

    public PopupMenu(Context context, CharSequence[] items, boolean[] redDots) {
        this(context);

        // Must be assigned before setItems, because setItems passes this array on to the adapter.
        this.redDots = redDots;

        setItems(items);
    }

    private void initView() {
        adapter = new PopupMenuAdapter(context, new ArrayList<CharSequence>());
        contentView = LayoutInflater.from(context).inflate(R.layout.custom_popup_menu, null, false);
        listView = (ListView) contentView.findViewById(R.id.popup_menu_listview);
        // A transparent selector means pressed rows get no list highlight.
        listView.setSelector(new ColorDrawable(0));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(PopupMenu.this, position);
                }
                // The menu is dismissed after every row tap, whether or not a listener is set.
                dismiss();
            }
        });

        ViewHelper.disableOverScrollMode(listView);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable, together with the background set below, lets a tap
        // outside close the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        setSoftInputMode(512);
        // 实例化一个透明的ColorDrawable
        ColorDrawable bgDrawable = new ColorDrawable(0);
        // 自定义背景
        super.setBackgroundDrawable(bgDrawable);
    }

    public void setItems(CharSequence[] items) {
        adapter.getItems().clear();
        adapter.getItems().addAll(Arrays.asList(items));
        adapter.setRedDots(redDots);
    }

    public void setOnItemClickListener(OnPopupItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // Calls made before initView has built the content view are ignored.
        if (contentView != null) {
            contentView.setBackgroundDrawable(background);
        }
    }

    /**
     * Assumes the popup is 143 dp wide instead of measuring it. Example with width 429 px, screen
     * width 1080 and anchor x 900: rightEdgeX is 180, which is less than 429, so offsetX becomes
     * -(429 - 180) = -249. The popup then ends at the right edge of the screen.
     */
    @Override
    public void showAsDropDown(View anchor) {
        Point point = ViewHelper.getLocationOnScreen(anchor);
        int width = ViewHelper.dp2px(context, 143f);
        int rightEdgeX = ScreenHelper.getWidth(context) - point.x;
        int offsetX = 0;
        // 右边贴着屏幕时通过偏移调整位置
        if (rightEdgeX < width) {
            offsetX -= width - rightEdgeX;
        } else {
            offsetX = 0;
        }

        // Moves the popup up by 2 dp so that it overlaps the anchor's bottom edge slightly.
        int offsetY = -ViewHelper.dp2px(context, 2f);

        showAsDropDown(anchor, offsetX, offsetY);
    }

    public interface OnPopupItemClickListener {
        void onItemClick(PopupMenu popupMenu, int index);
    }

    private static class PopupMenuAdapter extends BaseListAdapter {
        private boolean[] redDots;

        public PopupMenuAdapter(Context context, List<CharSequence> items) {
            this(context, items, null);
        }

        public PopupMenuAdapter(Context context, List<CharSequence> items, boolean[] redDots) {
            super(context, items);
            this.redDots = redDots;
        }

        @Override
        public View getView(Object object, int position, View convertView, ViewGroup parent) {
            return createItemView(((CharSequence) object), position, convertView, parent);
        }

        public View createItemView(CharSequence item, int position, View convertView, ViewGroup parent) {
            // A fresh row view is inflated on every call, and its text comes from
            // getItem(position).
            View view = getLayoutInflater().inflate(R.layout.item_popupmenu_v5, null);
            ((TextView) view.findViewById(R.id.item_popupmenu_text)).setText((CharSequence) getItem(position));
            if (redDots != null) {
                ((RedDotView) view.findViewById(R.id.item_red_dot)).setVisibility(redDots[position] ? View.VISIBLE : View.GONE);
            }
            return view;
        }

        public void setRedDots(boolean[] redDots) {
            this.redDots = redDots;
        }
    }
}
