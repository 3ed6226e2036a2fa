/*
 * Binds MusicPlaylist folders to rows showing the name, the song count with the folder path, and a
 * chosen-count badge. The badge total adds the playlist's likes to the number of its songs flagged
 * as selected. A positive total activates the row and selects the icon. Zero clears the text and
 * resets both, which matters because rows are recycled.
 */
package common.music.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvedor.music.R;

import common.music.model.MusicItem;
import common.music.model.MusicPlaylist;
import common.ui.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌单文件夹适配器
 */
public class FolderAdapter extends BaseListAdapter {

    public FolderAdapter(Context context) {
        super(context, new ArrayList<MusicPlaylist>());
    }

    @Override
    public View getView(Object obj, int position, View convertView, ViewGroup parent) {
        return bindView((MusicPlaylist) obj, position, convertView, parent);
    }

    public View bindView(MusicPlaylist item, int position, View convertView, ViewGroup parent) {
        FolderViewHolder viewHolder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_music_folder, null);
            viewHolder = new FolderViewHolder();
            viewHolder.iconView = convertView.findViewById(R.id.folder_icon);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.folder_name);
            viewHolder.infoView = (TextView) convertView.findViewById(R.id.folder_info);
            viewHolder.countView = (TextView) convertView.findViewById(R.id.choose_count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FolderViewHolder) convertView.getTag();
        }

        viewHolder.nameView.setText(item.getName());
        // For playlists built by MusicScanner.addToFolder, the cover URL holds the folder path, so
        // the second format argument is the directory.
        viewHolder.infoView.setText(getContext().getString(R.string.chat_room_music_folder_info_label,
                String.valueOf(item.getSongs().size()), item.getCoverUrl()));

        // Selected songs are gathered again on every bind, so the cost grows with the playlist
        // size.
        List<MusicItem> chooseMusicList = new ArrayList<MusicItem>();
        for (MusicItem musicItem : item.getSongs()) {
            if (musicItem.isSelected()) {
                chooseMusicList.add(musicItem);
            }
        }
        // Example: 2 likes and 3 selected songs give 5, shown through the choose-music string. 0
        // likes and no selected songs give 0 and an empty badge.
        int count = item.getLikes() + chooseMusicList.size();
        if (count > 0) {
            viewHolder.countView.setText(getContext().getString(R.string.chat_room_music_choose_music, count));
            convertView.setActivated(true);
            viewHolder.iconView.setSelected(true);
        } else {
            viewHolder.countView.setText("");
            convertView.setActivated(false);
            viewHolder.iconView.setSelected(false);
        }
        return convertView;
    }

    private static class FolderViewHolder {
        View iconView;
        TextView nameView;
        TextView infoView;
        TextView countView;
    }
}
