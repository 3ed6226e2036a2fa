package message;

import android.content.Intent;
import android.widget.EditText;

import com.torvedor.music.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.database.FunctionDatabase;
import app.db.tables.MessageTable;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import message.content.ChatMessage;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ChatUITest {

    @Before
    public void bootAndLogIn() {
        Jobs.waitForBoot();
        Jobs.signIn("13800000000", "secret1");
    }

    private ChatUI open(int userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatUI.class).putExtra("userId", userId);
        return Robolectric.buildActivity(ChatUI.class, intent).setup().get();
    }

    @Test
    public void typedTextIsSavedAndMarkedSentByTheReply() {
        ChatUI chat = open(1001);
        ((EditText) chat.findViewById(R.id.chat_input_box_edit_text)).setText("hello there");
        chat.findViewById(R.id.chat_input_send_msg).performClick();
        MessageTable table = DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class);
        Jobs.waitFor("the row marked sent by the sendMsg reply", () -> {
            ChatMessage row = table.loadLatestMessage(1001);
            return row != null && row.getState() == 2;
        });
        assertEquals("hello there", table.loadLatestMessage(1001).getText().toString());
    }

    @Test
    public void blankTextIsRefusedWithAToastAndNothingIsStored() {
        ChatUI chat = open(1005);
        ((EditText) chat.findViewById(R.id.chat_input_box_edit_text)).setText("   ");
        chat.findViewById(R.id.chat_input_send_msg).performClick();
        assertEquals(chat.getString(R.string.message_toast_content_empty), ShadowToast.getTextOfLatestToast());
        assertNull(DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class).loadLatestMessage(1005));
    }
}
