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
        Jobs.waitFor("stored feedback", () -> table.loadLatestMessage(10004) != null);
        assertEquals("the app is great", table.loadLatestMessage(10004).getText().toString());

        // Clear, confirmed, empties the list and the stored messages
        android.widget.ListView list = ((cn.velmeria.lmkit.widget.ultraptr.PtrWithListView) ui.findViewById(R.id.list_message)).getListView();
        Jobs.waitFor("the sent line", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() > 0);
        ui.onHeaderRightButtonClick(null);
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.waitFor("an empty list", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 0
                && table.loadLatestMessage(10004) == null);
    }

    @Test
    public void feedbackOpensTheInputBoxAndItsBackClosesIt() {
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
}
