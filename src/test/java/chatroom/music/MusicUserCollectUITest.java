/*
 * Tests two ways of creating a named music collection: through the header button and name dialog
 * of the collections screen, and directly from songs through the playlist manager. Each path is
 * checked by the message recorded for one id, whose obj carries the name, and then by the editor
 * screen opened for the new collection.
 */
package chatroom.music;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import chatroom.music.control.MusicPlaylistManager;
import com.torvedor.music.R;
import common.music.model.MusicItem;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Music collections: creating a named collection stores it and opens its song editor. */
@RunWith(RobolectricTestRunner.class)
public class MusicUserCollectUITest {

    @Test
    public void creatingACollectionStoresItAndOpensItsEditor() {
        // Permissions are granted before boot and login, which follow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Jobs.waitForBoot();
        Jobs.login("+8613812345678", "secret1");
        // Recording starts before the OK tap, so the creation message is caught.
        List<Message> got = Jobs.record(40121052);
        MusicUserCollectUI ui = Robolectric.buildActivity(MusicUserCollectUI.class,
                new Intent(RuntimeEnvironment.getApplication(), MusicUserCollectUI.class)).setup().get();
        // The header's right text opens the naming dialog, which is then fetched as the latest
        // dialog.
        ui.getHeader().getRightText().performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.music_collect_name_edit)).setText("Night songs");
        create.findViewById(R.id.music_collect_name_edit_ok).performClick();
        // The recorded message's obj holds the typed name.
        assertEquals("Night songs", Jobs.waitForMessage(got, 40121052).obj);
        // The editor may start after the message, so the test waits until a started activity
        // exists before reading it.
        Jobs.waitFor("editor", () -> shadowOf(ui).peekNextStartedActivity() != null);
        assertEquals(MusicModifyListUI.class.getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewCollectionMadeFromSongsHoldsThoseSongsAndItsEditorListsThem() {
        Jobs.signIn("+8613812345679", "secret1");
        List<Message> got = Jobs.record(40121052);
        MusicItem song = new MusicItem();
        song.setTitle("Evening");
        song.setSongId("/sdcard/music/evening.mp3");
        // Creates "Evening songs" holding one song whose song id is a file path.
        MusicPlaylistManager.addMusicToPlaylist("Evening songs", 0, Collections.singletonList(song));
        Message made = Jobs.waitForMessage(got, 40121052);
        // The message's arg1 and obj feed the editor's start call, and the intent it starts is
        // then built into the activity.
        MusicModifyListUI.start(RuntimeEnvironment.getApplication(), made.arg1, (String) made.obj);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MusicModifyListUI ui = Robolectric.buildActivity(MusicModifyListUI.class, open).setup().get();
        assertEquals("Evening songs", ui.getHeader().getTitleText().getText().toString());
        ListView list = ui.findViewById(R.id.music_modify_list);
        assertEquals(1, list.getAdapter().getCount());
        // The adapter's item is the song's title string, not a MusicItem.
        assertEquals("Evening", list.getAdapter().getItem(0));
    }
}
