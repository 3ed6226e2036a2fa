package renlalia;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import booter.WorkerBooter;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import com.torvedor.music.R;
import login.account.LoginManager;
import testing.Jobs;

@RunWith(RobolectricTestRunner.class)
public class RenlaliaSearchUITest {

    @Before
    public void bootAndLogIn() {
        Jobs.waitFor("worker boot", WorkerBooter::isToolsMode);
        LoginManager.loginInBackground("13800000000", 4, "secret1", true);
        Jobs.waitFor("login", MasterManager::isUserOnline);
    }

    @Test
    public void aNameSearchPassesTheWordCheckThenShowsNoOneWhenTheUserServiceCannotBeReached() {
        RenlaliaSearchUI ui = Robolectric.buildActivity(RenlaliaSearchUI.class,
                new Intent(RuntimeEnvironment.getApplication(), RenlaliaSearchUI.class).putExtra("from", 2)).setup().get();
        View tip = ui.findViewById(R.id.search_friend_no_data_tip);
        Jobs.waitFor("the label panel", () -> tip.getVisibility() == View.GONE);
        ((EditText) ui.findViewById(R.id.et_search_new)).setText("alice");
        ui.findViewById(R.id.friend_search_new).performClick();
        Jobs.waitFor("the no-result tip", () -> tip.getVisibility() == View.VISIBLE);
    }
}
