/*
 * Robolectric tests of the group chat screen and of the group message tables beneath it. Before
 * each test the app boots and signs in. Some tests drive GroupChatUI by typing, long-pressing or
 * feeding GroupResponse and GroupChatManager. Others write rows into GroupMessageTable and read
 * them back. The order of rows in getMessagesBefore, newest first, is what both the stored-text
 * check and the paging test rest on.
 */
package group;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.torvedor.music.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import api.cpp.response.GroupResponse;
import app.database.FunctionDatabase;
import app.db.tables.GroupMessageTable;
import app.db.tables.GroupSmsTable;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import message.MessageForwardUI;
import group.chat.GroupChatManager;
import message.content.AtMessage;
import message.content.GroupMessage;
import message.content.TextData;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupChatUITest {

    @Before
    public void bootAndLogIn() {
        Jobs.waitForBoot();
        Jobs.signIn("13800000001", "secret1");
    }

    @Test
    public void typedTextGoesToTheGroupAndIsStored() {
        // On the recorded send message, arg1 carries the group id, 5001.
        List<Message> got = Jobs.record(40130019);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupChatUI.class).putExtra("group_id", 5001);
        GroupChatUI ui = Robolectric.buildActivity(GroupChatUI.class, intent).setup().get();
        // The input box belongs to a chat fragment that appears after setup, so the test waits
        // until it exists.
        Jobs.waitFor("chat fragment", () -> ui.findViewById(R.id.chat_input_box_edit_text) != null);
        ((EditText) ui.findViewById(R.id.chat_input_box_edit_text)).setText("hi all");
        ui.findViewById(R.id.chat_input_send_msg).performClick();
        assertEquals(5001, Jobs.waitForMessage(got, 40130019).arg1);
        GroupMessageTable table = DatabaseManager.getDataTable(FunctionDatabase.class, GroupMessageTable.class);
        // The maximum bounds take the newest rows of the group, up to 10. The row is written
        // asynchronously, so the test polls for it.
        Jobs.waitFor("stored row", () -> !table.getMessagesBefore(5001, Long.MAX_VALUE, Integer.MAX_VALUE, 10).isEmpty());
        GroupMessage row = table.getMessagesBefore(5001, Long.MAX_VALUE, Integer.MAX_VALUE, 10).get(0);
        assertEquals("hi all", row.getText().toString());
    }

    /** Forward a group message: the message menu's Forward opens the forward screen, whose answer the chat awaits. */
    @Test
    public void theMessageMenusForwardOpensTheForwardScreen() {
        GroupMessage received = new GroupMessage();
        received.setGroupId(5002);
        received.setUserId(3003);
        received.setDirection(1);
        received.setContent(new TextData("pass it on"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupChatUI.class).putExtra("group_id", 5002);
        GroupChatUI ui = Robolectric.buildActivity(GroupChatUI.class, intent).setup().get();
        Jobs.waitFor("chat fragment", () -> ui.findViewById(R.id.chat_input_box_edit_text) != null);
        // The message is pushed through the manager only once the chat is showing, so it lands in
        // the open screen's list.
        GroupChatManager.handleGroupMessages(5002, new ArrayList<>(Collections.singletonList(received)));
        Jobs.waitFor("message row", () -> Jobs.findText(ui.getWindow().getDecorView(), "pass it on") != null);
        View bubble = Jobs.findText(ui.getWindow().getDecorView(), "pass it on");
        while (!bubble.isLongClickable()) bubble = (View) bubble.getParent();
        // The long press goes to the nearest long-clickable ancestor of the text, found by the
        // loop above.
        bubble.performLongClick();
        ListView menu = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Every menu item whose text equals common_forward is clicked.
        for (int i = 0; i < menu.getCount(); i++)
            if (ui.getString(R.string.common_forward).contentEquals((CharSequence) menu.getItemAtPosition(i))) menu.performItemClick(null, i, i);
        // The forward screen is started for a result, with request code 110.
        ShadowActivity.IntentForResult forward = shadowOf(ui).getNextStartedActivityForResult();
        assertEquals(MessageForwardUI.class.getName(), forward.intent.getComponent().getClassName());
        assertEquals(110, forward.requestCode);
    }

    /** Older history stored after newer messages is still reached when paging back. */
    @Test
    public void historyStoredAfterNewerMessagesIsPagedBackTo() {
        GroupMessageTable table = DatabaseManager.getDataTable(FunctionDatabase.class, GroupMessageTable.class);
        // Newer rows 301 and 302 are inserted before the older rows 101 and 102.
        for (long smsId : new long[]{301, 302, 101, 102}) {
            GroupMessage msg = new GroupMessage();
            msg.setGroupId(5020);
            msg.setSmsId(smsId);
            msg.setContent(new TextData("message " + smsId));
            table.insertMessage(msg);
        }
        // Rows come newest first, as older.get(0) being 102 requires. The newest two are therefore
        // 302 and 301, and 301 becomes the paging cursor.
        List<GroupMessage> newest = table.getMessagesBefore(5020, Long.MAX_VALUE, Integer.MAX_VALUE, 2);
        GroupMessage top = newest.get(1);
        // The cursor pairs the sms id with the vice sms id. Paging below 301 yields 102 and then
        // 101.
        List<GroupMessage> older = table.getMessagesBefore(5020, top.getSmsId(), top.getViceSmsId(), 20);
        assertEquals(2, older.size());
        assertEquals(102, older.get(0).getSmsId());
    }

    /** A mention whose sms id is past the int range is found again when the group's mention is reloaded. */
    @Test
    public void aMentionWithALargeSmsIdIsReloaded() {
        GroupMessage mention = new GroupMessage();
        mention.setGroupId(5030);
        // 5_000_000_001 is above Integer.MAX_VALUE (2_147_483_647), so the reload must keep the
        // full long.
        mention.setSmsId(5_000_000_001L);
        mention.setContent(new TextData("look here"));
        AtMessage at = new AtMessage();
        AtMessage.AtTarget self = new AtMessage.AtTarget();
        // The mention targets the signed-in user's own id.
        self.userId = MasterManager.getMasterId();
        at.addTarget(self);
        mention.addContent(at);
        DatabaseManager.getDataTable(FunctionDatabase.class, GroupMessageTable.class).insertMessage(mention);
        // The sms id is stored for group 5030 alongside the message before the reload reads it
        // back.
        DatabaseManager.getDataTable(FunctionDatabase.class, GroupSmsTable.class).saveSmsId(5030, mention.getSmsId());
        GroupChatManager.reloadGroupMessage(5030);
        assertEquals(5_000_000_001L, GroupChatManager.getTempMessage(5030).getSmsId());
    }

    /**
     * Searches depth first and returns the first ListView. The loop condition re-checks ViewGroup,
     * so a leaf view that is not a list yields null.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void theServerSeatingThePersonInTheGroupVoiceOpensTheVoiceRoom() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupChatUI.class).putExtra("group_id", 5010);
        GroupChatUI ui = Robolectric.buildActivity(GroupChatUI.class, intent).setup().get();
        // A successful reply seats a member in group 5010's voice room 88, and the screen then
        // starts GroupVoiceChatUI with that group id.
        GroupResponse.onSelfJoinGroupVoice(0, "{\"_groupID\":5010,\"_roomId\":88,"
                + "\"_mapSeatMemberInfo\":[{\"_userId\":3002,\"_userSeat\":1}]}");
        // peekNextStartedActivity leaves the intent for getNextStartedActivity on the next line.
        Jobs.waitFor("voice room", () -> shadowOf(ui).peekNextStartedActivity() != null);
        Intent next = shadowOf(ui).getNextStartedActivity();
        assertEquals(GroupVoiceChatUI.class.getName(), next.getComponent().getClassName());
        assertEquals(5010, next.getIntExtra("group_id", 0));
    }
}
