package chatroom.core;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.widget.ChatRoomLimitDialog;
import chatroom.core.widget.CreatePwdDialog;
import chatroom.core.widget.RoomTimeLimitDialog;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.PpcpResponseMapper;
import com.torvedor.music.R;
import common.ui.BaseActivity;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The room tools panel of one's own room (as the room's function bar opens it) and the tool dialogs its tiles open. */
@RunWith(RobolectricTestRunner.class)
public class RoomToolPanelDialogTest {

    /** What went to the server: the client stand-in echoes each request under "on" + its action. */
    public static class Sent {
        static final AtomicReference<String> timeLimit = new AtomicReference<>();
        static final AtomicReference<String> enterLimit = new AtomicReference<>();

        public static void onSetTimeLimitSpeakState(int result, String json) {
            timeLimit.set(json);
        }

        public static void onSetEnterLimit(int result, String json) {
            enterLimit.compareAndSet(null, json); // the first only
        }
    }

    private BaseActivity host;
    private RoomToolPanelDialog panel;

    /** Clicks the grid tile whose label is the text (the tile's own view carries the click). */
    public static void tapTile(Dialog dialog, String label) {
        Jobs.waitFor("tile " + label, () -> Jobs.findText(dialog.getWindow().getDecorView(), label) != null);
        View v = Jobs.findText(dialog.getWindow().getDecorView(), label);
        while (v != null && !v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    @Before
    public void openThePanelInOwnRoom() {
        Jobs.waitForBoot();
        Sent.enterLimit.set(null);
        MasterManager.getMaster().setUserId(4242); // signed in as 4242
        Jobs.enterRoom(4242);
        PpcpResponseMapper.register(Sent.class, Executors.newSingleThreadExecutor());
        host = Robolectric.buildActivity(RoomManagerUI.class).setup().get();
        panel = new RoomToolPanelDialog(host);
        panel.show();
    }

    /** Timed speaking: the time-limit tile closes the panel; picking the first duration sets it on the server. */
    @Test
    public void theTimeLimitTileSetsTheChosenSpeakingTime() {
        tapTile(panel, host.getString(R.string.chat_room_time_limit_speak));
        Jobs.waitFor("timed speaking dialog", () -> ShadowDialog.getLatestDialog() instanceof RoomTimeLimitDialog);
        Dialog choices = ShadowDialog.getLatestDialog();
        assertTrue(choices.isShowing());
        assertFalse(panel.isShowing());
        shadowOf((ListView) choices.findViewById(R.id.times_list)).performItemClick(0);
        Jobs.waitFor("time limit sent", () -> Sent.timeLimit.get() != null);
        int first = host.getResources().getIntArray(R.array.time_limit_speak_duration)[0];
        assertTrue(Sent.timeLimit.get(), Sent.timeLimit.get().contains("\"_opType\":1"));
        assertTrue(Sent.timeLimit.get(), Sent.timeLimit.get().contains("\"_duration\":" + first));
    }

    /** Entry limit: the room-limit tile's password choice sends the password's hash, never the text. */
    @Test
    public void theRoomLimitTileLocksTheRoomWithAPassword() {
        tapTile(panel, host.getString(R.string.chat_room_tools_limit));
        Jobs.waitFor("limit dialog", () -> ShadowDialog.getLatestDialog() instanceof ChatRoomLimitDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.limit_text_password).performClick();
        CreatePwdDialog password = (CreatePwdDialog) ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.chat_room_lock_edit)).setText("1234");
        password.findViewById(R.id.chat_room_lock_ok).performClick();
        Jobs.waitFor("entry limit sent", () -> Sent.enterLimit.get() != null);
        assertTrue(Sent.enterLimit.get(), Sent.enterLimit.get().contains("\"_limitType\":1"));
        assertTrue(Sent.enterLimit.get(), Sent.enterLimit.get().contains("\"_reservInfo\":\"81dc9bdb52d04dc20036dbd8313ed055\""));
    }

    /** Entry limit rules: picking the limit in force asks nothing of the server, and only the owner may set a password. */
    @Test
    public void onlyTheOwnerSetsAPasswordAndTheCurrentLimitIsNotSentAgain() {
        ChatRoomLimitDialog limits = new ChatRoomLimitDialog(host);
        limits.show();
        limits.findViewById(R.id.limit_text_all).performClick(); // everyone may enter already
        assertFalse(limits.isShowing());
        ChatRoomManager.getRoomData().setOwnerId(99); // another's room, where I manage
        limits = new ChatRoomLimitDialog(host);
        limits.show();
        limits.findViewById(R.id.limit_text_password).performClick();
        assertEquals(limits, ShadowDialog.getLatestDialog());
        limits = new ChatRoomLimitDialog(host);
        limits.show();
        limits.findViewById(R.id.limit_text_friend).performClick();
        Jobs.waitFor("entry limit sent", () -> Sent.enterLimit.get() != null);
        assertTrue(Sent.enterLimit.get(), Sent.enterLimit.get().contains("\"_limitType\":3")); // the first request sent
    }
}
