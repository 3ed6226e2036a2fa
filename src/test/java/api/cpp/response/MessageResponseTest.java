/*
 * Feeds private-message pushes straight into MessageResponse.onRecvMsg and onGetMsgCache and
 * checks what lands in the signed-in user's MessageTable. Each test signs in first so the table
 * belongs to a user, and polls loadLatestMessage because storing is asynchronous.
 */
package api.cpp.response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.database.FunctionDatabase;
import app.db.tables.MessageTable;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import message.content.ChatMessage;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Private messages pushed by the chat server, given to the app's own reply handler. */
@RunWith(RobolectricTestRunner.class)
public class MessageResponseTest {
    private MessageTable table;

    @Before
    public void boot() {
        Jobs.waitForBoot();
        Jobs.signIn("13800000003", "secret1");
        table = DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class);
    }

    /**
     * Builds one push as JSON; _smsID is 900000 plus the sender, so each sender gets its own id,
     * and _exInfo is nested as a string, not as an object.
     */
    private static String push(int sender, int smsType, int mediaType, String text, JSONObject exInfo) throws Exception {
        return new JSONObject().put("_smsID", 900000L + sender).put("_leaveDT", 1700000000).put("_senderID", sender)
                .put("_senderName", "u" + sender).put("_exInfo", exInfo.toString()).put("_smsType", smsType)
                .put("_mediaType", mediaType).put("_smsContent", text).toString();
    }

    @Test
    public void aReceivedTextIsStoredUnderItsSender() throws Exception {
        MessageResponse.onRecvMsg(0, push(2001, 0, 0, "good morning", new JSONObject()));
        Jobs.waitFor("stored message", () -> table.loadLatestMessage(2001) != null);
        ChatMessage row = table.loadLatestMessage(2001);
        assertEquals("good morning", row.getText().toString());
        assertEquals(2001, row.getSenderId());
    }

    @Test
    public void otherSmsTypesAndForeignRoomInvitesAreDropped() throws Exception {
        MessageResponse.onRecvMsg(0, push(2002, 5, 0, "not a chat message", new JSONObject()));
        // A room invite for room 77 with type 2 in _exInfo, which the test expects to be dropped.
        MessageResponse.onRecvMsg(0, push(2003, 0, 0, "join my room", new JSONObject().put("ri", 77).put("rt", 2)));
        // This last push is the one waited on; the test relies on pushes being handled in the
        // order sent, so once it is stored the two earlier ones can be checked as absent.
        MessageResponse.onRecvMsg(0, push(2004, 0, 0, "sent last", new JSONObject()));
        Jobs.waitFor("the last message stored", () -> table.loadLatestMessage(2004) != null);
        assertNull(table.loadLatestMessage(2002));
        assertNull(table.loadLatestMessage(2003));
    }

    @Test
    public void everyMessageOfTheCacheReplyIsStored() throws Exception {
        String list = new JSONArray().put(new JSONObject(push(2005, 0, 0, "first", new JSONObject())))
                .put(new JSONObject(push(2006, 0, 0, "second", new JSONObject()))).toString();
        // The cache reply carries _list as a JSON array string inside the object, with _count 2
        // matching its length.
        MessageResponse.onGetMsgCache(0, new JSONObject().put("_count", 2).put("_list", list).toString());
        Jobs.waitFor("second cached message stored", () -> table.loadLatestMessage(2006) != null);
        assertEquals("first", table.loadLatestMessage(2005).getText().toString());
        assertEquals("second", table.loadLatestMessage(2006).getText().toString());
    }
}
