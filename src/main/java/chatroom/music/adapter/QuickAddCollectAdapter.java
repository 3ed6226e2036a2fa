/*
 * Lists SongStat collections for quick adding. One special entry is drawn as the new-collection
 * row, and every other entry shows its label, a count line and the collection icon. getView casts
 * each item and forwards to bindView, which reuses row views through a holder kept in the tag.
 */
package chatroom.music.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvedor.music.R;

import common.music.model.SongStat;
import common.ui.BaseListAdapter;

import java.util.ArrayList;

/**
 * 音乐列表快捷添加至 歌集列表 适配器
 */

public class QuickAddCollectAdapter extends BaseListAdapter {

    public QuickAddCollectAdapter(Context context) {
        super(context, new ArrayList<>());
    }

    @Override
    public View getView(Object item, int pos, View convertView, ViewGroup parent) {
        return bindView((SongStat) item, pos, convertView, parent);
    }

    public View bindView(SongStat item, int pos, View convertView, ViewGroup parent) {
        QuickAddViewHolder holder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.quick_add_collect_item, parent, false);
            holder = new QuickAddViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.collect_name);
            holder.countText = (TextView) convertView.findViewById(R.id.music_count);
            holder.iconView = (ImageView) convertView.findViewById(R.id.collect_icon);

            convertView.setTag(holder);
        } else {
            holder = (QuickAddViewHolder) convertView.getTag();
        }
        if (item != null) {
            // -999 marks the "new collection" entry
            if (item.getCount() == -999){
                holder.nameText.setText(R.string.chat_room_music_new_collect_list);
                holder.iconView.setImageResource(R.drawable.quick_add_collect_add);
                holder.countText.setVisibility(View.GONE);
            } else {
                holder.nameText.setText(item.getLabel());
                holder.countText.setText(String.format(getContext().getResources().getString(R.string.chat_room_music_collect_music_count), item.getLimit()));
                holder.iconView.setImageResource(R.drawable.music_collect_icon);
                // Text, icon and visibility are set in both branches, so a row recycled from the
                // new-collection entry gets its count line back, and the reverse.
                holder.countText.setVisibility(View.VISIBLE);
            }

        }
        return convertView;
    }

    protected static class QuickAddViewHolder {
        TextView nameText;
        TextView countText;
        ImageView iconView;
    }

}
