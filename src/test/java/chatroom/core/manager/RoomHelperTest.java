/*
 * Tests that call RoomHelper's static entry points on a RoomManagerUI host after boot. Results are
 * read from the messages recorded by Jobs.record. The blacklist prompt is confirmed and its answer
 * checked, a kick's answer carries the kicked member, and a kick lowers the online count.
 * Confirming the audio-mix tip turns mixing on both in the room audio and in the stored user
 * setting.
 */
package chatroom.core.manager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import chatroom.core.RoomManagerUI;
import chatroom.core.model.RoomMember;
import com.torvedor.music.R;
import common.audio.AudioSessions;
import common.settings.UserSettings;
import common.ui.BaseActivity;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Room blacklist and kick as the audience list and member menu call them: the prompt, the request, and the answer's message; and the audio-mix tip. */
@RunWith(RobolectricTestRunner.class)
public class RoomHelperTest {

    @Test
    public void confirmingTheBlacklistPromptBlacklistsTheUserAndKickingSendsTheKick() {
        Jobs.waitForBoot();
        // Recording starts before the actions, so both answers are kept whichever comes first.
        List<Message> got = Jobs.record(40120023, 40120006);
        BaseActivity host = Robolectric.buildActivity(RoomManagerUI.class).setup().get();
        RoomHelper.showBlacklistDialog(host, 77, 1);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.getString(R.string.chat_room_add_blacklist_tips), shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Message black = Jobs.waitForMessage(got, 40120023);
        // arg1 0 is the expected result, and arg2 carries the blacklisted user id.
        assertEquals(0, black.arg1);
        assertEquals(77, black.arg2);

        RoomHelper.kickUser(host, 78);
        Message kick = Jobs.waitForMessage(got, 40120006);
        assertEquals(0, kick.arg1);
        // The kick answer's obj is the kicked member, not a bare id.
        assertEquals(78, ((RoomMember) kick.obj).getUserId());
    }

    @Test
    public void kickingAMemberTakesOneFromThoseInTheRoom() {
        Jobs.waitForBoot();
        List<Message> got = Jobs.record(40120006);
        BaseActivity host = Robolectric.buildActivity(RoomManagerUI.class).setup().get();
        ChatRoomManager.getRoomData().setMaxUsers(50);
        ChatRoomManager.getRoomData().setOnlineCount(5);
        RoomHelper.kickUser(host, 79);
        assertEquals(0, Jobs.waitForMessage(got, 40120006).arg1);
        // Five online minus the one kicked member leaves 4.
        assertEquals(4, ChatRoomManager.getOnlineCount());
    }

    @Test
    public void confirmingTheAudioMixTipTurnsMixOnAndKeepsTheSetting() {
        Jobs.waitForBoot();
        BaseActivity host = Robolectric.buildActivity(RoomManagerUI.class).setup().get();
        RoomHelper.toggleAudioMix(host);
        // the tip's title heads it and its text sits below
        assertEquals(host.getString(R.string.chat_room_audio_mix_tips),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
        assertEquals(host.getString(R.string.chat_room_audio_mix),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // Both the live room audio and the saved setting must change, so the choice holds beyond
        // this session.
        assertTrue(AudioSessions.getRoomAudio().isAudioMixEnabled());
        assertTrue(UserSettings.isOpenAudioMix());
    }
}
