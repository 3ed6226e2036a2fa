/*
 * Grid adapter for glide menu cells. getView casts each item and binds it through getItemView,
 * which inflates a cell only when there is no recycled view and keeps the child views in a holder
 * stored in the tag. It sets the item's name and icon resources and sends cell clicks, with the
 * item and position, to the listener set by setItemClickListener.
 */
package common.widget.glidemenu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvedor.music.R;

import common.ui.BaseListAdapter;
import common.widget.glidemenu.model.GlideMenuItem;
import common.widget.glidemenu.model.GlideMenuListener;

import java.util.List;

public class GlideMenuAdapter extends BaseListAdapter {

    private GlideMenuListener itemClickListener;

    @Override
    public View getView(Object item, int pos, View convertView, ViewGroup parent) {
        return getItemView((GlideMenuItem) item, pos, convertView, parent);
    }

    public GlideMenuAdapter(Context context, List itemList) {
        super(context, itemList);
    }

    public View getItemView(GlideMenuItem item, int pos, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled view already carries its holder in the tag, so findViewById runs only once
        // per inflated cell.
        if (convertView == null){
            convertView = getLayoutInflater().inflate(R.layout.item_yw_glide_menu_recycle, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        else viewHolder = (ViewHolder) convertView.getTag();

        viewHolder.nameText.setText(item.getNameRes());
        viewHolder.iconView.setImageResource(item.getIconRes());
        // Effectively final copy of convertView so the lambda can capture it.
        View itemView = convertView;
        // The listener is replaced on every bind, so a recycled cell reports the item and position
        // it shows now, not the ones it showed before.
        convertView.setOnClickListener(
                view -> onItemClick(item, itemView, pos, view));

        return convertView;
    }

    private void onItemClick(GlideMenuItem item, View convertView, int pos, View view) {
        // Not null-checked, so setItemClickListener must be called before any cell can be clicked.
        itemClickListener.onMenuItemClick(item, convertView, pos);
    }

    /**
     * 设置item点击事件监听器
     * @param itemClickListener 事件监听器
     */
    public void setItemClickListener(GlideMenuListener<GlideMenuItem> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private static class ViewHolder {
        TextView nameText;
        ImageView iconView;
        ViewHolder(View v){
            nameText = v.findViewById(R.id.share_name);
            iconView = v.findViewById(R.id.share_icon);
        }
    }
}
