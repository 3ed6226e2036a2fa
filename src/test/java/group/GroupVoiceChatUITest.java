/*
 * Signs in, opens the voice chat for group 5015, and taps exit. The room stays open until the
 * self-exit reply is handed to the response handler, after which it must finish.
 */
package group;

import android.content.Intent;

import com.torvedor.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.cpp.response.GroupResponse;
import testing.Jobs;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class GroupVoiceChatUITest {

    @Test
    public void leavingTheVoiceRoomClosesItWhenTheServerConfirms() {
        Jobs.waitForBoot();
        Jobs.signIn("13800000013", "secret1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupVoiceChatUI.class).putExtra("group_id", 5015);
        GroupVoiceChatUI ui = Robolectric.buildActivity(GroupVoiceChatUI.class, intent).setup().get();
        ui.findViewById(R.id.button_exit_voice_mode).performClick();
        // Right after the tap the room is still open, because closing waits on the server's
        // confirmation and not on the tap.
        assertFalse(ui.isFinishing());
        GroupResponse.onSelfExitGroupVoice(0, "{}");
        Jobs.waitFor("the voice room closes", ui::isFinishing);
    }
}
