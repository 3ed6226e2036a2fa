package group;

import android.content.Intent;
import android.os.Message;
import android.widget.EditText;

import com.torvedor.music.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import api.cpp.response.GroupResponse;
import app.database.FunctionDatabase;
import app.db.tables.GroupMessageTable;
import booter.WorkerBooter;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import login.account.LoginManager;
import message.content.GroupMessage;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupChatUITest {

    @Before
    public void bootAndLogIn() {
        for (int i = 0; i < 6 && !WorkerBooter.isToolsMode(); i++) {
            try {
                Jobs.waitFor("worker boot", WorkerBooter::isToolsMode);
            } catch (AssertionError busyMachine) {
                // keep waiting
            }
        }
        LoginManager.loginInBackground("13800000001", 4, "secret1", true);
        Jobs.waitFor("login", MasterManager::isUserOnline);
    }

    @Test
    public void typedTextGoesToTheGroupAndIsStored() {
        List<Message> got = Jobs.record(40130019);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupChatUI.class).putExtra("group_id", 5001);
        GroupChatUI ui = Robolectric.buildActivity(GroupChatUI.class, intent).setup().get();
        Jobs.waitFor("chat fragment", () -> ui.findViewById(R.id.chat_input_box_edit_text) != null);
        ((EditText) ui.findViewById(R.id.chat_input_box_edit_text)).setText("hi all");
        ui.findViewById(R.id.chat_input_send_msg).performClick();
        assertEquals(5001, Jobs.waitForMessage(got, 40130019).arg1);
        GroupMessageTable table = DatabaseManager.getDataTable(FunctionDatabase.class, GroupMessageTable.class);
        Jobs.waitFor("stored row", () -> !table.getMessagesBefore(5001, Long.MAX_VALUE, Integer.MAX_VALUE, 10).isEmpty());
        GroupMessage row = table.getMessagesBefore(5001, Long.MAX_VALUE, Integer.MAX_VALUE, 10).get(0);
        assertEquals("hi all", row.getText().toString());
    }

    @Test
    public void theServerSeatingThePersonInTheGroupVoiceOpensTheVoiceRoom() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupChatUI.class).putExtra("group_id", 5010);
        GroupChatUI ui = Robolectric.buildActivity(GroupChatUI.class, intent).setup().get();
        GroupResponse.onSelfJoinGroupVoice(0, "{\"_groupID\":5010,\"_roomId\":88,"
                + "\"_mapSeatMemberInfo\":[{\"_userId\":3002,\"_userSeat\":1}]}");
        Jobs.waitFor("voice room", () -> shadowOf(ui).peekNextStartedActivity() != null);
        Intent next = shadowOf(ui).getNextStartedActivity();
        assertEquals(GroupVoiceChatUI.class.getName(), next.getComponent().getClassName());
        assertEquals(5010, next.getIntExtra("group_id", 0));
    }
}
