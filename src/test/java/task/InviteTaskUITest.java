/*
 * Robolectric tests of the invite screens. Each test builds an activity, feeds server replies
 * straight into TaskResponse's handlers, and then checks views, the clipboard or toasts. The Jobs
 * helpers run the main looper until a condition holds. The copy-link test works on InviteTaskUI's
 * share grid. The other two work on InviteUserListUI's pull-to-refresh list, and each first waits
 * for the worker to boot.
 */
package task;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Message;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvedor.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import api.cpp.response.TaskResponse;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;
import share.InviteCopyShare;
import share.model.ShareItem;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteTaskUITest {

    @Test
    public void copyLinkChannelPutsTheInviteLinkOnTheClipboard() {
        InviteTaskUI ui = Robolectric.buildActivity(InviteTaskUI.class).setup().get();
        GridView grid = ui.findViewById(R.id.third_invite_layout);
        int copy = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Scans every share item. copy ends at the index of the last InviteCopyShare, or stays
            // -1 when there is none.
            if (((ShareItem) grid.getAdapter().getItem(i)).getAction() instanceof InviteCopyShare) copy = i;
        }
        assertTrue(copy >= 0);
        // Position and id are both the found index; no row view is passed.
        grid.performItemClick(null, copy, copy);
        ClipboardManager clipboard = (ClipboardManager) ui.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertFalse(link.isEmpty());
        assertTrue(ShadowToast.showedToast(ui.getString(R.string.task_invite_copy_success)));
    }

    /** Once an invitee's coins are collected, the invitee's row no longer offers them. */
    @Test
    public void collectedInviteCoinsAreNoLongerOffered() {
        Jobs.waitForBoot();
        // The list reply goes in before the page is built. Each _list entry is itself a JSON
        // string, here one invitee with 50 unfetched coins.
        TaskResponse.onGetInviteList(0, "{\"_list\":[\"{\\\"user_id\\\":200001,\\\"un_fetch_coin\\\":50}\"]}");
        InviteUserListUI ui = Robolectric.buildActivity(InviteUserListUI.class).setup().get();
        ListView list = ((PtrWithListView) ui.findViewById(R.id.invite_list)).getListView();
        // Runs the looper until that one invitee has a row.
        Jobs.waitFor("the invitee's row", () -> list.getChildCount() == 1);
        TextView info = list.getChildAt(0).findViewById(R.id.gain_info);
        assertEquals(ui.getString(R.string.task_invite_can_fetch_coin, 50), info.getText().toString());

        list.getChildAt(0).findViewById(R.id.gain_btn).performClick();
        // The reward reply names the same invitee and the same 50 coins as the listed row, so it
        // is that row's text that must clear.
        TaskResponse.onGetInviteReward(0, "{\"_beInvitedID\":200001,\"_rewardCoinCount\":50}");
        Jobs.waitFor("the collected toast", () -> ShadowToast.showedToast(ui.getString(R.string.task_growth_get_reward_success, 50)));
        assertEquals("", info.getText().toString());
    }

    /** A pull-to-refresh of the invitees that the server refuses still ends. */
    @Test
    public void aRefusedRefreshOfTheInviteesStillEnds() {
        Jobs.waitForBoot();
        TaskResponse.onGetInviteList(0, "{\"_list\":[\"{\\\"user_id\\\":200001}\"]}");
        InviteUserListUI ui = Robolectric.buildActivity(InviteUserListUI.class).setup().get();
        PtrFrameLayout frame = ((PtrWithListView) ui.findViewById(R.id.invite_list)).getPtrFrame();
        frame.autoRefresh();
        assertTrue(frame.isRefreshing());
        // Recording starts before the refused reply is fed, so its message cannot be missed.
        List<Message> got = Jobs.record(40140026);
        // A nonzero result with an empty list is the refusal.
        TaskResponse.onGetInviteList(1, "{\"_list\":[]}");
        Jobs.waitForMessage(got, 40140026);
        // Drains what handling the message posted before the refreshing state is checked.
        shadowOf(ui.getMainLooper()).idle();
        assertFalse(frame.isRefreshing());
    }
}
