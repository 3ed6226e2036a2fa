/*
 * Lists MusicItems for choosing local songs, separating items chosen earlier from items picked in
 * this session. Items whose song id is in selectedPaths are locked as checked and show a marker.
 * The rest are checked when their id is a key in musicMap. Both collections are held by reference,
 * so the caller updates them and refreshes the list. selectedPaths stays null until
 * setSelectedPaths is called.
 */
package common.music.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.velmeria.lmkit.utils.StorageUtil;

import com.torvedor.music.R;

import common.music.model.MusicItem;
import common.ui.BaseListAdapter;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * 已选的本地歌曲 适配
 */
public class SelectedMusicAdapter extends BaseListAdapter {
    private Set<String> selectedPaths; // 已选的歌曲id
    /**
     * Map from song id to item, held by reference; its keys decide the check state of items not
     * already chosen.
     */
    private Map<String, MusicItem> musicMap;

    public SelectedMusicAdapter(Context context, Map<String, MusicItem> musicMap) {
        super(context);
        this.musicMap = musicMap;
        setItems(new ArrayList<MusicItem>());
    }

    @Override
    public View getView(Object obj, int position, View convertView, ViewGroup parent) {
        return bindView((MusicItem) obj, position, convertView, parent);
    }

    public View bindView(MusicItem musicItem, int position, View convertView, ViewGroup parent) {
        SelectedMusicViewHolder viewHolder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_music_list, null);
            viewHolder = new SelectedMusicViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.item_music_list_name);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.item_music_list_checkbox);
            viewHolder.oldSelectView = convertView.findViewById(R.id.item_music_list_oldselect);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SelectedMusicViewHolder) convertView.getTag();
        }
        String title = musicItem.getTitle();
        // With an empty title, the name shown is the file name derived from the song id, since
        // song ids built by MusicScanner are file paths.
        String name = TextUtils.isEmpty(title) ? StorageUtil.getFileName(musicItem.getSongId()) : title;

        viewHolder.nameView.setText(name);

        // Items already selected get a disabled check box and the marker, and their check box
        // is shown as checked.
        if (isSelected(musicItem)) {
            viewHolder.checkBox.setEnabled(false);
            viewHolder.checkBox.setChecked(true);
            viewHolder.oldSelectView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.oldSelectView.setVisibility(View.GONE);
            viewHolder.checkBox.setEnabled(true);
            // The enabled and marker flags are reset here too, because a recycled row may still
            // carry the locked state.
            viewHolder.checkBox.setChecked(isInMap(musicItem));
        }
        return convertView;
    }

    public boolean isSelected(MusicItem musicItem) {
        // Before setSelectedPaths is called, no item counts as already chosen.
        if (selectedPaths == null) {
            return false;
        }
        return selectedPaths.contains(musicItem.getSongId());
    }

    public boolean isInMap(MusicItem musicItem) {
        return musicMap.containsKey(musicItem.getSongId());
    }

    public void setSelectedPaths(Set<String> selectedPaths) {
        this.selectedPaths = selectedPaths;
    }

    private static class SelectedMusicViewHolder {
        TextView nameView;
        CheckBox checkBox;
        View oldSelectView;
    }
}
