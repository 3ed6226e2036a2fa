/*
 * Shows a list of SongStat rows, each with its label and a count line built from its getLimit
 * value. The adapter starts from an empty list and relies on BaseListAdapter to hand each item to
 * getView, which casts it and forwards to bindView, where rows are reused through a holder stored
 * in the view tag.
 */
package chatroom.music.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvedor.music.R;

import common.music.model.SongStat;
import common.ui.BaseListAdapter;

import java.util.ArrayList;

public class MusicCollectListAdapter extends BaseListAdapter {

    public MusicCollectListAdapter(Context context) {
        super(context, new ArrayList<>());
    }

    @Override
    public View getView(Object item, int pos, View convertView, ViewGroup parent) {
        return bindView((SongStat) item, pos, convertView, parent);
    }

    /**
     * Row views are recycled. The first call for a row inflates the layout and caches its child
     * views in the tag, and later calls read them back, so findViewById runs once per row view.
     */
    public View bindView(SongStat item, int pos, View convertView, ViewGroup parent) {
        CollectViewHolder holder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_chat_room_music_collect_list, null, false);

            holder = new CollectViewHolder();
            holder.collectLayout = (RelativeLayout) convertView.findViewById(R.id.item_music_collect_layout);
            holder.collectName = (TextView) convertView.findViewById(R.id.music_collect_name);
            holder.musicCount = (TextView) convertView.findViewById(R.id.music_num);

            convertView.setTag(holder);
        } else {
            holder = (CollectViewHolder) convertView.getTag();
        }

        // A null item leaves the recycled row showing whatever text it had last.
        if (item != null) {
            holder.collectName.setText(item.getLabel());
            holder.musicCount.setText(String.format(getContext().getResources().getString(R.string.chat_room_music_collect_music_count), item.getLimit()));
        }

        return convertView;
    }

    protected static class CollectViewHolder {
        TextView collectName;
        TextView musicCount;
        RelativeLayout collectLayout;
    }
}
