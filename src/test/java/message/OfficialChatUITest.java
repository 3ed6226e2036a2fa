/*
 * Tests the official account chat screen. Typed feedback is stored under id 10004, and a confirmed
 * clear empties both the list and the table. The feedback button swaps the action bar for the
 * input box, and back reverses the swap. An official message pushed before the screen opens is
 * listed, shows its extra article's title and opens BrowserUI with that article's url. rowOf finds
 * a message's adapter position by message id, because other items share the adapter.
 */
package message;

import android.content.Intent;
import android.widget.EditText;

import com.torvedor.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.FunctionDatabase;
import app.db.tables.MessageTable;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfficialChatUITest {

    @Test
    public void feedbackTypedToTheOfficialAccountIsStored() {
        Jobs.waitForBoot();
        Jobs.signIn("13800000008", "secret1");
        OfficialChatUI ui = Robolectric.buildActivity(OfficialChatUI.class,
                new Intent(RuntimeEnvironment.getApplication(), OfficialChatUI.class)).setup().get();
        ((EditText) ui.findViewById(R.id.edit_text)).setText("the app is great");
        ui.findViewById(R.id.send).performClick();
        MessageTable table = DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class);
        // Storing is asynchronous, so the text is read only after a row for 10004 exists.
        Jobs.waitFor("stored feedback", () -> table.loadLatestMessage(10004) != null);
        assertEquals("the app is great", table.loadLatestMessage(10004).getText().toString());

        // Clear, confirmed, empties the list and the stored messages
        android.widget.ListView list = ((cn.velmeria.lmkit.widget.ultraptr.PtrWithListView) ui.findViewById(R.id.list_message)).getListView();
        // The adapter's count includes header views, so they are subtracted to count message rows
        // only.
        Jobs.waitFor("the sent line", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() > 0);
        // Calling the header handler directly, with null for the view, opens the clear
        // confirmation.
        ui.onHeaderRightButtonClick(null);
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirmed clear must empty both the list and the table.
        Jobs.waitFor("an empty list", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 0
                && table.loadLatestMessage(10004) == null);
    }

    @Test
    public void feedbackOpensTheInputBoxAndItsBackClosesIt() {
        // Runs without a sign-in; only the visibility of the views is checked.
        Jobs.waitForBoot();
        OfficialChatUI ui = Robolectric.buildActivity(OfficialChatUI.class,
                new Intent(RuntimeEnvironment.getApplication(), OfficialChatUI.class)).setup().get();
        ui.findViewById(R.id.feedback).performClick();
        assertEquals(android.view.View.VISIBLE, ui.findViewById(R.id.message_input_box).getVisibility());
        assertEquals(android.view.View.GONE, ui.findViewById(R.id.action_layout).getVisibility());
        ui.findViewById(R.id.back).performClick();
        assertEquals(android.view.View.GONE, ui.findViewById(R.id.message_input_box).getVisibility());
        assertEquals(android.view.View.VISIBLE, ui.findViewById(R.id.action_layout).getVisibility());
    }

    /** An article of an official message that was stored shows its title and still opens its page from a reopened chat. */
    @Test
    public void aStoredArticleStillOpensItsPage() throws Exception {
        Jobs.waitForBoot();
        Jobs.signIn("13800000009", "secret1");
        // the real server's push: an official picture message with one more article
        org.json.JSONObject article = new org.json.JSONObject().put("url", "http://news.example/second").put("title", "Second story");
        // other_list holds the one extra article whose title and url the row must show and open.
        org.json.JSONObject exInfo = new org.json.JSONObject().put("f", "").put("p", "")
                .put("other_list", new org.json.JSONArray().put(article));
        // The push is delivered before the screen opens, so the row has to come from the stored
        // message.
        api.cpp.response.MessageResponse.onRecvMsg(0, new org.json.JSONObject().put("_smsID", 7001).put("_leaveDT", 1700000000)
                .put("_senderID", 10004).put("_senderName", "official").put("_exInfo", exInfo.toString())
                .put("_smsType", 0).put("_mediaType", 11).toString());
        MessageTable table = DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class);
        Jobs.waitFor("the stored message", () -> table.loadLatestMessage(10004) != null);
        OfficialChatUI ui = Robolectric.buildActivity(OfficialChatUI.class,
                new Intent(RuntimeEnvironment.getApplication(), OfficialChatUI.class)).setup().get();
        android.widget.ListView list = ((cn.velmeria.lmkit.widget.ultraptr.PtrWithListView) ui.findViewById(R.id.list_message)).getListView();
        // The row is looked up by message id 7001, because other items can come before it in the
        // adapter.
        Jobs.waitFor("the message's row", () -> rowOf(list, 7001) >= 0);
        android.widget.TextView title = list.getAdapter().getView(rowOf(list, 7001), null, list).findViewById(R.id.article_title);
        assertEquals("Second story", title.getText().toString());
        title.performClick();
        // The browser is started from the application context, so the next started activity is
        // read from the application's shadow.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the article's page opened", opened);
        assertEquals(common.ui.BrowserUI.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://news.example/second", opened.getStringExtra("url"));
    }

    /**
     * Scans the adapter in order and returns the first position whose item is a ChatMessage with
     * the given id, or -1 if there is none. Items that are not ChatMessage, such as headers, are
     * skipped.
     */
    private static int rowOf(android.widget.ListView list, long msgId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof message.content.ChatMessage && ((message.content.ChatMessage) item).getMsgId() == msgId) return i;
        }
        return -1;
    }
}
