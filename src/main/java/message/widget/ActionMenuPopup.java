/*
 * Shows a popup list of chat menu titles. setItems copies each item's title into the adapter and
 * installs a click handler. That handler maps the clicked row back to the same list by position,
 * passes the item to the registered listener and closes the popup. showAbove places the popup
 * above the anchor, estimating its height from the item count, so setItems must have run before
 * showAbove.
 */
package message.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import common.config.model.ChatMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单PopWindow，里边包含指定item
 */

public class ActionMenuPopup extends PopupWindow {
    /**
     * Holds the same list whose titles fill the adapter, in the same order, so a row position is
     * also an index here; showAbove also reads its size.
     */
    private List<ChatMenuItem> items;
    private Context context;
    private ListView listView;
    ArrayAdapter<String> adapter;
    private ItemSelectListener itemSelectListener;

    public ActionMenuPopup(Context context, int width) {
        super(context);
        this.context = context;

        initLayout(width);

    }

    private void initLayout(int width) {
        View popView = View.inflate(context, R.layout.view_oficical_action_menu, null);
        listView = (ListView) popView.findViewById(R.id.listView);
        // A fully transparent selector, so pressed rows get no highlight.
        listView.setSelector(new ColorDrawable(Color.parseColor("#00000000")));
        adapter = new ArrayAdapter<>(context, R.layout.item_official_chat_menu, R.id.menu_title);
        listView.setAdapter(adapter);
        setContentView(popView);
        this.setWidth(width);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        ViewHelper.disableOverScrollMode(listView);

        // The popup takes focus and receives touches outside its bounds, with the transparent
        // background set just below.
        setFocusable(true);
        setOutsideTouchable(true);
        super.setBackgroundDrawable(new ColorDrawable(0));
    }

    public ActionMenuPopup(Context context, List<ChatMenuItem> items, int width) {
        this(context, width);
        setItems(items);

    }

    /**
     * Expects a non-null list: an empty list just clears the adapter, while a null list fails in
     * the loop before the adapter changes.
     */
    public void setItems(final List<ChatMenuItem> items) {
        this.items = items;
        List<String> arrayList = new ArrayList<>();
        for (ChatMenuItem menuItem : items) {
            arrayList.add(menuItem.getTitle());
        }
        adapter.clear();
        adapter.addAll(arrayList);

        // A new listener replaces the previous one on each call, and it captures this call's list,
        // so rows always map to the latest items.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //判断点击的是哪一个item
                try {
                    // A position past the end of the list throws, and the exception is only
                    // printed; when no listener is set, nothing happens and the menu stays open.
                    ChatMenuItem item = items.get(position);
                    if (null != item && null != itemSelectListener) {
                        //调用接口，在里面定义选中item逻辑
                        itemSelectListener.onItemSelected(item);
                        dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public void showAbove(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        // The y offset subtracts a dp estimate of the popup height: rows of 44dp, dividers of
        // 0.75dp between rows and 13.3dp more. For 3 items that is 2*0.75 + 3*44 + 13.3 = 146.8dp
        // above the anchor's top, each term converted to px separately.
        showAtLocation(anchor,
                Gravity.NO_GRAVITY,//不指定重心
                location[0],
                location[1] - (items.size() - 1) * ViewHelper.dp2px(context, 0.75f) - items.size() * ViewHelper.dp2px(context, 44f) - ViewHelper.dp2px(context, 13.3f)
        );
    }

    //item选中时的回调接口
    public interface ItemSelectListener {
        void onItemSelected(ChatMenuItem menuItem);
    }

    //设置item选中回调
    public void setItemSelectListener(ItemSelectListener listener) {
        this.itemSelectListener = listener;
    }

}
