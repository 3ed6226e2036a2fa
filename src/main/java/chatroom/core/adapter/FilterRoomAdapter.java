/*
 * Renders room filter labels as pill-shaped list rows. Each item is a RadarUserItem whose
 * TopicLabel supplies the text and colour, and whose selected flag picks the background. getView
 * casts the item and hands it to getFilterItemView, which reuses a FilterRoomHolder kept in the
 * view tag; bindFilterItem then sets the text, the activated state and a left-to-right gradient.
 * The adapter starts with an empty list, so its rows come through BaseListAdapter.
 */
package chatroom.core.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ShapeDrawableUtils;

import com.torvedor.music.R;

import common.config.model.TopicLabel;
import common.ui.BaseListAdapter;

import home.radar.RadarUserItem;

import java.util.ArrayList;

/**
 * 房间筛选标签adapter
 */

public class FilterRoomAdapter extends BaseListAdapter {
    /**
     * Passed unchanged as the corner radius of every background that setGradientBackground builds.
     */
    int cornerRadius=360;
    public FilterRoomAdapter(Context context) {
        super(context, new ArrayList());
        ViewHelper.dp2px(context, cornerRadius);

    }

    @Override
    public View getView(Object data, int position, View convertView, ViewGroup parent) {
        // The data must be a RadarUserItem; any other type throws ClassCastException here.
        return getFilterItemView((RadarUserItem) data, position, convertView, parent);
    }

    //对不同的item展示不同的样式
    public View getFilterItemView(RadarUserItem data, int position, View convertView, ViewGroup parent) {
        FilterRoomHolder holder;
        // Only a fresh view is inflated and has its holder stored in the tag; a recycled view
        // reads the holder back, so findViewById runs once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filte_room, parent, false);
            holder = new FilterRoomHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FilterRoomHolder) convertView.getTag();
        }

        bindFilterItem(data, holder);
        return convertView;
    }

    public static class FilterRoomHolder {
        TextView labelText;
        View itemView, arrowView;

        public FilterRoomHolder(View convertView) {
            itemView = convertView;
            labelText = (TextView) convertView.findViewById(R.id.tv);
            arrowView = convertView.findViewById(R.id.arrow);
        }
    }

    private void bindFilterItem(RadarUserItem userItem, FilterRoomHolder holder) {
        // A null item or a null label returns before any binding, so a recycled view keeps the
        // text and background of the row it last showed.
        if (userItem == null) {
            return;
        }
        TopicLabel user = userItem.getUser();
        if (user == null) {
            return;
        }

        boolean selected = userItem.isSelected();
        holder.labelText.setActivated(selected);
        holder.labelText.setText(user.getName());
        if (selected) {
            // A selected label with id 10000 gets a fixed three-stop gradient. Any other selected
            // label gets a flat fill, because its colour is passed as both stops. Unselected
            // labels are plain white.
            if(user.getId()==10000)
                setGradientBackground(holder.labelText,0xffae90f4,0xffcd8fc2,0xffe48d96);
            else
                setGradientBackground(holder.labelText,user.getColor(),user.getColor());

        } else {
            setGradientBackground(holder.labelText,Color.WHITE,Color.WHITE);
        }

    }

    /**
     * Both overloads build a horizontal rounded gradient with the shared corner radius; this one
     * takes three stops and the other takes two.
     */
    private void setGradientBackground(View view, int colorStart, int colorMid, int colorEnd) {
        view.setBackground(ShapeDrawableUtils.getRoundGradualchangeDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{colorStart, colorMid, colorEnd}, cornerRadius));

    }
    private void setGradientBackground(View view, int colorStart, int colorEnd) {
        view.setBackground(ShapeDrawableUtils.getRoundGradualchangeDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{colorStart, colorEnd}, cornerRadius));
    }

}
