/*
 * Renders a file-browser row for each File item, with a folder icon and arrow for directories and
 * a check box whose state comes from the static FileSelector selection. Files whose paths are in
 * the explorer's selected paths show a marker and a disabled check box. Directories already
 * scanned have their check box disabled through FileSelector.isExcluded. Tapping the check box
 * area toggles the box and adds or removes the file in FileSelector, so the row and the shared
 * selection change together.
 */
package common.music.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvedor.music.R;

import common.music.MusicExplorerUI;
import common.music.scan.FileSelector;
import common.ui.BaseListAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * 文件列表适配器
 */
public class FileListAdapter extends BaseListAdapter {
    /**
     * Source of the already chosen paths, consulted on every bind so recycled rows reflect the
     * current set.
     */
    private MusicExplorerUI explorer;

    public FileListAdapter(MusicExplorerUI explorer) {
        super(explorer, new ArrayList<File>());
        this.explorer = explorer;
    }

    @Override
    public View getView(Object obj, int position, View convertView, ViewGroup parent) {
        return bindView((File) obj, position, convertView, parent);
    }

    /**
     * A recycled row reuses its holder, so every visibility and enabled flag is set explicitly on
     * each call; otherwise the previous item's state would remain on the row.
     */
    public View bindView(final File file, int position, View convertView, ViewGroup parent) {
        final FileViewHolder viewHolder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_music_all_file, null);
            viewHolder = new FileViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.file_name);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.file_icon);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.file_checkbox);
            viewHolder.checkboxLayout = convertView.findViewById(R.id.file_checkbox_layout);
            viewHolder.arrowView = convertView.findViewById(R.id.file_arrow);
            viewHolder.oldSelectView = convertView.findViewById(R.id.file_oldselect);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FileViewHolder) convertView.getTag();
        }

        if (file.isDirectory()) {
            viewHolder.iconView.setVisibility(View.VISIBLE);
            viewHolder.nameView.setText(file.getName());
            viewHolder.arrowView.setVisibility(View.VISIBLE);
            viewHolder.oldSelectView.setVisibility(View.GONE);
        } else {
            viewHolder.nameView.setText(file.getName());
            viewHolder.iconView.setVisibility(View.GONE);
            viewHolder.arrowView.setVisibility(View.GONE);
        }

        // A path already in the explorer's selection cannot be picked again. Plain files use that
        // check, while directories use the scanned-before check instead.
        if (file.isFile()) {
            if (explorer.getSelectedPaths().contains(file.getPath())) {
                viewHolder.checkBox.setEnabled(false);
                viewHolder.iconView.setSelected(false);
                viewHolder.oldSelectView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.oldSelectView.setVisibility(View.GONE);
                viewHolder.checkBox.setEnabled(true);
                viewHolder.iconView.setSelected(true);
            }
        } else {
            boolean isExcludedFile = FileSelector.isExcluded(file);
            viewHolder.checkBox.setEnabled(!isExcludedFile);
        }
        // Checked is true for the file itself or for any selected ancestor directory, so choosing
        // a folder shows all of its children checked.
        viewHolder.checkBox.setChecked(FileSelector.isSelected(file));
        viewHolder.iconView.setSelected(FileSelector.isSelected(file));

        // The listener is replaced on every bind so it captures this row's current file and
        // holder, not the ones the view was first created for.
        viewHolder.checkboxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!viewHolder.checkBox.isEnabled()) {
                    return;
                }

                if (viewHolder.checkBox.isChecked()) {
                    viewHolder.checkBox.setChecked(false);
                    viewHolder.iconView.setSelected(false);
                    FileSelector.removeFile(file);   //取消选择文件
                    return;
                }
                viewHolder.checkBox.setChecked(true);
                viewHolder.iconView.setSelected(true);
                FileSelector.addFile(file);  //添加文件
            }
        });
        return convertView;
    }

    private static class FileViewHolder {
        TextView nameView;
        ImageView iconView;
        CheckBox checkBox;
        View oldSelectView;
        View checkboxLayout;
        View arrowView;
    }
}
