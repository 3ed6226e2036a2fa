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
import booter.WorkerBooter;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import login.account.LoginManager;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OfficialChatUITest {

    @Test
    public void feedbackTypedToTheOfficialAccountIsStored() {
        for (int i = 0; i < 6 && !WorkerBooter.isToolsMode(); i++) {
            try {
                Jobs.waitFor("worker boot", WorkerBooter::isToolsMode);
            } catch (AssertionError busyMachine) {
                // keep waiting
            }
        }
        assertTrue(WorkerBooter.isToolsMode());
        LoginManager.loginInBackground("13800000008", 4, "secret1", true);
        Jobs.waitFor("login", MasterManager::isUserOnline);
        OfficialChatUI ui = Robolectric.buildActivity(OfficialChatUI.class,
                new Intent(RuntimeEnvironment.getApplication(), OfficialChatUI.class)).setup().get();
        ((EditText) ui.findViewById(R.id.edit_text)).setText("the app is great");
        ui.findViewById(R.id.send).performClick();
        MessageTable table = DatabaseManager.getDataTable(FunctionDatabase.class, MessageTable.class);
        Jobs.waitFor("stored feedback", () -> table.loadLatestMessage(10004) != null);
        assertEquals("the app is great", table.loadLatestMessage(10004).getText().toString());
    }
}
