package chatroom.debug;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import chatroom.debug.info.RoomDebugData;
import cn.velmeria.common.torvedor.utils.PpcpResponseMapper;
import com.torvedor.music.R;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Room debug panel (as repeated taps on the room title start it): a picked pitch goes to the voice engine and shows. */
@RunWith(RobolectricTestRunner.class)
public class RoomDebugInfoUITest {

    /** What went to the native client: the stand-in echoes each request under "on" + its action. */
    public static class Sent {
        static final AtomicReference<String> pitch = new AtomicReference<>();

        public static void onSetSoundPitch(int result, String json) {
            pitch.set(json);
        }
    }

    @Test
    public void aPickedPitchIsSetAndShown() {
        Jobs.waitForBoot();
        PpcpResponseMapper.register(Sent.class, Executors.newSingleThreadExecutor());
        RoomDebugInfoUI ui = Robolectric.buildActivity(RoomDebugInfoUI.class).setup().get();
        ViewGroup pitch = ui.findViewById(R.id.room_debug_sound_pitch);
        pitch.performClick();
        // the choices are the list view that AlertDialogEx puts in the dialog
        ListView choices = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
        shadowOf(choices).performItemClick(2);
        Jobs.waitFor("pitch sent", () -> Sent.pitch.get() != null);
        assertTrue(Sent.pitch.get(), Sent.pitch.get().contains("\"pitch\":2"));
        assertEquals(RoomDebugData.getPitchNames()[2], ((TextView) pitch.getChildAt(1)).getText().toString());
    }
}
