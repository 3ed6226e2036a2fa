/*
 * Shows a fixed list of MusicItem titles, each with a check box that is checked when the item's
 * song id is in the set passed to the constructor. The set is read on every bind, so changes to it
 * appear once the list is redrawn.
 */
package common.music.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torvedor.music.R;

import common.music.model.MusicItem;
import common.ui.BaseListAdapter;

import java.util.List;
import java.util.Set;

/**
 * 音乐列表适配
 */
public class MusicListAdapter extends BaseListAdapter {
    private Set<String> selectedPaths; // 已选的歌曲id

    public MusicListAdapter(Context context, List<MusicItem> musicItems, Set<String> selectedSongIds) {
        super(context, musicItems);
        this.selectedPaths = selectedSongIds;
    }

    @Override
    public View getView(Object obj, int position, View convertView, ViewGroup parent) {
        return bindView((MusicItem) obj, position, convertView, parent);
    }

    public View bindView(MusicItem musicItem, int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_music_list, null);
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.item_music_list_name);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.item_music_list_checkbox);
            // The already-selected marker is hidden once, when the row is inflated; this adapter
            // never shows it.
            convertView.findViewById(R.id.item_music_list_oldselect).setVisibility(View.GONE);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.nameView.setText(musicItem.getTitle());
        // Song ids are file paths when items come from MusicScanner, so the set holds paths.
        viewHolder.checkBox.setChecked(selectedPaths.contains(musicItem.getSongId()));
        return convertView;
    }

    private static class ViewHolder {
        TextView nameView;
        CheckBox checkBox;
    }
}
