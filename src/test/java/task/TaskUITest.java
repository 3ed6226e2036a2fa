/*
 * Robolectric tests of the task centre and related pages. The sign-in tests feed SignInResponse
 * replies: OPEN as the query answer and ATTEND as the sign-in answer. They then check the button's
 * text and enabled state, the toast, the reward line, the recorded message and SignInManager's
 * state. The other tests check the apprentice page's empty text when loading fails. They also
 * check that an invite task from a written config table shows as a row that opens InviteTaskUI.
 */
package task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torvedor.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import api.cpp.response.TaskResponse;
import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.signin.manager.SignInManager;
import cn.velmeria.signin.manager.SignInResponse;
import common.config.ConfigTableProvider;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskUITest {

    /**
     * Query reply, with its data as a JSON string inside _attendInfo. After it the button is
     * enabled and still reads task_sign.
     */
    private static final String OPEN = "{\"_attendInfo\":\"{\\\"ad\\\":3,\\\"lst\\\":1699900000,\\\"rc\\\":30,"
            + "\\\"rh\\\":\\\"h\\\",\\\"rsc\\\":1,\\\"msc\\\":7}\"}";
    /**
     * Sign-in reply. The asserts below expect 30 coins and 4 days from it, the rc and ad values
     * here.
     */
    private static final String ATTEND = "{\"_attendInfo\":\"{\\\"ad\\\":4,\\\"lst\\\":1700000000,\\\"rc\\\":30,"
            + "\\\"rh\\\":\\\"h\\\",\\\"rsc\\\":0,\\\"msc\\\":7,\\\"rct\\\":40,\\\"rht\\\":\\\"t\\\"}\"}";

    @Test
    public void signingInFromTheTaskCentreShowsTheRewardAndClosesTheButton() {
        // Recorded before setup so that a message sent during the sign-in cannot slip past.
        List<Message> got = Jobs.record(40090008);
        TaskUI ui = Robolectric.buildActivity(TaskUI.class).setup().get();
        TextView button = ui.findViewById(R.id.sign_in_btn);
        assertEquals(ui.getString(R.string.task_sign), button.getText().toString());
        // Rewards come only from the real server's tables (the stand-in answers 0); its reply bodies go to the code's own parser.
        SignInResponse.onQuerySignIn(0, OPEN);
        Jobs.waitFor("sign-in button ready", button::isEnabled);
        assertEquals(ui.getString(R.string.task_sign), button.getText().toString());

        button.performClick();
        // The tap disables the button at once, before any reply arrives.
        assertFalse(button.isEnabled());
        SignInResponse.onDailySignIn(0, ATTEND);
        // arg1 of the first 40090008 message carries the coins, 30 here.
        assertEquals(30, Jobs.waitForMessage(got, 40090008).arg1);
        Jobs.waitFor("button shows today's sign-in",
                () -> ui.getString(R.string.task_sign_in_today_finish).equals(button.getText().toString()));
        assertFalse(button.isEnabled());
        assertEquals(ui.getString(R.string.task_sign_in_success_toast, 30), ShadowToast.getTextOfLatestToast());
        assertEquals(ui.getString(R.string.task_sign_in_continue_day, 4),
                ((TextView) ui.findViewById(R.id.sign_in_reward_info)).getText().toString());
        // The manager's state follows the reply too: canSignIn is false and the day count is 4.
        assertFalse(SignInManager.canSignIn());
        assertEquals(4, SignInManager.getSignInDays());
    }

    /** Without a network a sign-in tap sends nothing, so the button stays usable for another try. */
    @Test
    public void aSignInTapWithoutNetworkLeavesTheButtonUsable() {
        TaskUI ui = Robolectric.buildActivity(TaskUI.class).setup().get();
        TextView button = ui.findViewById(R.id.sign_in_btn);
        SignInResponse.onQuerySignIn(0, OPEN);
        Jobs.waitFor("sign-in button ready", button::isEnabled);
        // A null active network makes the app see no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        button.performClick();
        assertEquals(ui.getString(R.string.common_network_unavailable), ShadowToast.getTextOfLatestToast());
        // Nothing was sent, so the button was never disabled.
        assertTrue(button.isEnabled());
    }

    /** The apprentice list (nothing opens it yet) says there are none when the task server cannot be reached. */
    @Test
    public void apprenticeListWithoutTheServerSaysThereAreNone() {
        ApprenticeUI ui = Robolectric.buildActivity(ApprenticeUI.class).setup().get();
        TextView empty = ui.findViewById(R.id.apprentice_text);
        // The looper runs until the failed load puts invitation_empty in the text.
        Jobs.waitFor("the failed load", () -> ui.getString(R.string.invitation_empty).equals(empty.getText().toString()));
    }

    /** An invite task has no status from the server; its row shows in the list, and a tap on it opens the invite page. */
    @Test
    public void anInviteTaskRowShowsAndOpensTheInvitePage() throws Exception {
        Jobs.waitForBoot();
        // Writes a config table holding one group with a single type-4 task, whose name the row
        // must show.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), ConfigTableManager.CONFIG_TABLES_FILE).toPath(),
                ("<tables><ui-tasks><group id=\"4\" name=\"Invite\">"
                        + "<task id=\"1\" type=\"4\" order=\"1\" name=\"Invite friends\"/></group></ui-tasks></tables>")
                        .getBytes(StandardCharsets.UTF_8));
        // Reloads the tables so that the task centre reads the written file.
        ConfigTableManager.init(ConfigTableProvider.getConfigTables());
        TaskUI ui = Robolectric.buildActivity(TaskUI.class).setup().get();
        // An empty task list, so the server gives the invite task no status.
        TaskResponse.onQueryUserTaskList(0, "{\"_list\":[]}");
        ListView list = ui.findViewById(R.id.new_task_list);
        // The list is expected to hold two children, the invite row being the second.
        Jobs.waitFor("the invite task row", () -> list.getChildCount() == 2);
        View row = list.getChildAt(1);
        assertEquals("Invite friends", ((TextView) row.findViewById(R.id.item_task_content_title)).getText().toString());
        assertEquals(ui.getString(R.string.task_to_time_limit_task),
                ((TextView) row.findViewById(R.id.item_task_content_but)).getText().toString());

        // Taps position 1 with id 0; the next started activity must be InviteTaskUI.
        list.performItemClick(row, 1, 0);
        assertEquals(InviteTaskUI.class.getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
    }
}
