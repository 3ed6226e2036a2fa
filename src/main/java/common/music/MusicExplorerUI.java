/*
 * Keeps one file list in step with the folder being browsed. Every move, whether a tap on a folder
 * row or a back press, goes through show, which replaces the adapter's items and the header title.
 * root is fixed to external storage when the data is set up, and current tracks the folder on
 * screen so back can step up until it reaches root.
 */
package common.music;

import android.os.Environment;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ListView;

import com.torvedor.music.R;

import common.music.adapter.FileListAdapter;
import common.music.scan.FileSelector;
import common.music.scan.MusicCache;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 * Browses the storage folders and their music files: a tap opens a folder, back goes up a level, and
 * the check boxes choose files and folders to import. Files already imported are marked.
 */
public class MusicExplorerUI extends BaseActivity {
    private FileListAdapter adapter;
    private File root;
    private File current;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_music_explorer);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        ListView listView = (ListView) findViewById(R.id.music_explorer_list);
        adapter = new FileListAdapter(this);
        listView.setAdapter(adapter);
        // Only folder rows open; a tap on a file row, or a position that gives a null item, does
        // nothing here.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            File file = (File) adapter.getItem(position);
            if (file != null && file.isDirectory())
                show(file);
        });
    }

    @Override
    protected void onInitData() {
        root = Environment.getExternalStorageDirectory();
        show(root);
    }

    /** The paths of the music already imported. */
    public Set<String> getSelectedPaths() {
        // Returns MusicCache's static set itself, so changes made through it reach that cache.
        return MusicCache.pathSet;
    }

    private void show(File dir) {
        current = dir;
        getHeader().getTitleText().setText(dir.getName());
        // Clears in place before refilling, so a null listing from FileSelector leaves the list
        // empty rather than showing the previous folder.
        adapter.getItems().clear();
        List<File> files = FileSelector.listSortedFiles(dir);
        if (files != null)
            adapter.getItems().addAll(files);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // At root, or where there is no parent folder, back falls through to the default handling
        // instead of stepping up.
        if (keyCode == KeyEvent.KEYCODE_BACK && current != null && root != null && !current.equals(root) && current.getParentFile() != null) {
            show(current.getParentFile());
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }
}
