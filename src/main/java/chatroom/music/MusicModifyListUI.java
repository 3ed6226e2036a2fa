/*
 * Activity that lists song titles as plain text rows. When the start intent carries a nonzero
 * collection id, it shows that collection's songs from the cache; otherwise it shows the room's
 * play list. The header shows the passed label, or a default play-list title when there is none.
 * After the views are built, it registers two message ids and rebuilds the whole list on every
 * message it handles, so the list follows cache loads and play-list changes.
 */
package chatroom.music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import chatroom.music.control.MusicPlaylistManager;
import chatroom.music.model.MusicItem;
import common.music.scan.MusicCache;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import com.torvedor.music.R;

/**
 * The songs of a music collection (or, without one, of the room's play list), by name.
 */
public class MusicModifyListUI extends BaseActivity {
    private static final String EXTRA_COLLECT_ID = "extra_collect_id";
    private static final String EXTRA_LABEL = "extra_label";

    private ArrayAdapter<String> adapter;

    public static void start(Context context) {
        // A collection id of 0 makes refresh read the room's play list instead of a collection.
        start(context, 0, null);
    }

    public static void start(Context context, int collectId, String label) {
        Intent intent = new Intent(context, MusicModifyListUI.class);
        intent.putExtra(EXTRA_COLLECT_ID, collectId);
        intent.putExtra(EXTRA_LABEL, label);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity fails.
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_music_modify_list);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        String label = getIntent().getStringExtra(EXTRA_LABEL);
        if (label != null) {
            getHeader().getTitleText().setText(label);
        } else {
            getHeader().getTitleText().setText(R.string.chat_room_music_play_list);
        }
        ListView listView = findViewById(R.id.music_modify_list);
        // The list starts empty and refresh fills it, so refresh must not run before onInitView
        // has created the adapter.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
    }

    @Override
    protected void onInitData() {
        registerMessages(40121057, 40121001);
        refresh();
    }

    @Override
    protected boolean handleMessage(Message message) {
        refresh();
        return false;
    }

    private void refresh() {
        List<String> names = new ArrayList<>();
        int collectId = getIntent().getIntExtra(EXTRA_COLLECT_ID, 0);
        if (collectId != 0) {
            // The collection's songs are cached once loaded; 40121001 refreshes after the load.
            List<common.music.model.MusicItem> songs = MusicCache.musicListById.get(collectId);
            // A collection not yet in the cache shows an empty list until a later message runs
            // refresh again.
            if (songs != null) {
                for (common.music.model.MusicItem item : songs) {
                    names.add(item.getTitle());
                }
            }
        } else {
            for (MusicItem item : MusicPlaylistManager.getAllPlayMusicList()) {
                names.add(item.getTitle());
            }
        }
        // The old contents are replaced rather than merged, so titles that left the source
        // disappear.
        adapter.clear();
        adapter.addAll(names);
        adapter.notifyDataSetChanged();
    }
}
