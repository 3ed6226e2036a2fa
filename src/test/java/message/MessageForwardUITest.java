/*
 * Forwards a text message to a group. The forward screen opens with a ChatMessage extra, and its
 * my-group row starts GroupSelectorUI for a result. The returned id list, holding group 5011,
 * makes the screen finish with RESULT_OK. The text must then be stored as a group message for
 * 5011.
 */
package message;

import android.app.Activity;
import android.content.Intent;

import com.torvedor.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.database.FunctionDatabase;
import app.db.tables.GroupMessageTable;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import group.GroupSelectorUI;
import message.content.ChatMessage;
import message.content.TextData;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageForwardUITest {

    @Test
    public void aMessageForwardedToAChosenGroupIsSentThere() {
        Jobs.waitForBoot();
        Jobs.signIn("13800000009", "secret1");
        ChatMessage message = new ChatMessage();
        // Type 0 with TextData content gives a plain text message to forward.
        message.setType(0);
        message.setContent(new TextData("pass it on"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageForwardUI.class).putExtra("extra_message", message);
        MessageForwardUI ui = Robolectric.buildActivity(MessageForwardUI.class, intent).setup().get();

        ui.findViewById(R.id.my_group_layout).performClick();
        ShadowActivity.IntentForResult selector = shadowOf(ui).getNextStartedActivityForResult();
        assertEquals(GroupSelectorUI.class.getName(), selector.intent.getComponent().getClassName());
        // The result is delivered with the same intent as the pending request, so it matches the
        // selector start.
        shadowOf(ui).receiveResult(selector.intent, Activity.RESULT_OK,
                new Intent().putExtra("friend_selector_userid_list", new int[]{5011}));

        assertTrue(ui.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ui).getResultCode());
        GroupMessageTable table = DatabaseManager.getDataTable(FunctionDatabase.class, GroupMessageTable.class);
        // The forwarded row is stored asynchronously, so the test waits for a non-empty result
        // before reading the first row's text.
        Jobs.waitFor("forwarded row", () -> !table.getMessagesBefore(5011, Long.MAX_VALUE, Integer.MAX_VALUE, 10).isEmpty());
        assertEquals("pass it on", table.getMessagesBefore(5011, Long.MAX_VALUE, Integer.MAX_VALUE, 10).get(0).getText().toString());
    }
}
