/*
 * Checks how content shared into the app and group invites are handled once the app has booted and
 * a user is signed in. The shared helper sends an ACTION_SEND intent to a share entry activity,
 * checks that the entry finishes, and unwraps the screen the router is asked to open. The tests
 * then check which picker that is and what text it carries. The invite tests open the group invite
 * screen for room 3001 and find its third-party entries by their display names.
 */
package share;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import booter.Router;
import chatroom.invite.widget.InviteEntryView;
import com.torvedor.music.R;
import friend.FriendSelectorUI;
import group.GroupInviteUI;
import group.GroupSelectorUI;
import share.provider.ShareToFriend;
import share.provider.ShareToGroup;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    @Before
    public void bootAndLogIn() {
        Jobs.waitForBoot();
        // Every test runs signed in, and shared relies on this to find the router as the first
        // started activity.
        Jobs.signIn("13800000000", "secret1");
    }

    /** Shares "a link" of the type from another app to the share entry; returns the screen it has the router open. */
    private static Intent shared(Class<? extends Activity> entry, String type) {
        Intent send = new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_TEXT, "a link");
        // An explicit class makes the intent reach the given entry directly instead of being
        // resolved against the manifest.
        send.setClass(RuntimeEnvironment.getApplication(), entry);
        Activity ui = Robolectric.buildActivity(entry, send).setup().get();
        // The entry is expected to finish at once, whether or not it forwards anything.
        assertEquals(true, ui.isFinishing());
        // Booted and signed in, the share needs no start screen: it goes straight to the router.
        Intent router = shadowOf(ui).getNextStartedActivity();
        // No started activity means the share was dropped, so callers get null, as the text/html
        // case expects.
        if (router == null) return null;
        assertEquals(Router.class.getName(), router.getComponent().getClassName());
        // The screen to open travels inside the router intent as a parcelable extra under
        // EXTRA_INTENT.
        return router.getParcelableExtra(Router.EXTRA_INTENT);
    }

    @Test
    public void textSharedFromAnotherAppOpensTheFriendPicker() {
        Intent picker = shared(ShareToFriend.class, "text/plain");
        assertEquals(FriendSelectorUI.class.getName(), picker.getComponent().getClassName());
        assertEquals("a link", picker.getStringExtra(FriendSelectorUI.SelectorParams.EXTRA_SHARE_TEXT));
    }

    @Test
    public void plainTextSharedToAGroupOpensTheGroupPickerOtherTextNothing() {
        Intent picker = shared(ShareToGroup.class, "text/plain");
        assertEquals(GroupSelectorUI.class.getName(), picker.getComponent().getClassName());
        // The group picker's extra key is given here as a literal string, not a shared constant.
        assertEquals("a link", picker.getStringExtra("extra_share_text"));
        // Only text/plain is forwarded to groups; text/html yields null.
        assertNull(shared(ShareToGroup.class, "text/html"));
    }

    /**
     * Returns the first direct child of layout that is an InviteEntryView whose model name equals
     * name, or null; nested views are not searched.
     */
    private static InviteEntryView entry(ViewGroup layout, String name) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            if (v instanceof InviteEntryView && name.equals(((InviteEntryView) v).getModel().getName())) {
                return (InviteEntryView) v;
            }
        }
        return null;
    }

    @Test
    public void groupInviteWithoutWeChatOrQqInstalledOffersNoWeChatAndQqEndsWithTheToast() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupInviteUI.class).putExtra("GROUP_ROOM_ID", 3001);
        GroupInviteUI ui = Robolectric.buildActivity(GroupInviteUI.class, intent).setup().get();
        ViewGroup third = ui.findViewById(R.id.thrid_invite_layout);
        // The test environment has no WeChat installed, and the assertions below depend on that.
        assertFalse(ShareHelper.isWeChatInstalled());
        // With WeChat missing its entry is left out of the row, while the QQ entry stays.
        assertNull(entry(third, ui.getString(R.string.share_wechat_friend)));
        InviteEntryView qq = entry(third, ui.getString(R.string.share_qq_friend));
        assertNotNull(qq);
        qq.performClick();
        // The QQ answer arrives asynchronously, so the test polls until any toast appears and then
        // checks that it is the failure text.
        Jobs.waitFor("the QQ answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(ui.getString(R.string.share_invite_toast_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void groupInviteBySmsSendsTheInviteTextWithTheGroupLink() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupInviteUI.class).putExtra("GROUP_ROOM_ID", 3001);
        GroupInviteUI ui = Robolectric.buildActivity(GroupInviteUI.class, intent).setup().get();
        entry(ui.findViewById(R.id.thrid_invite_layout), ui.getString(R.string.share_invite_sms)).performClick();
        // The SMS entry starts an ACTION_SEND intent whose text begins with the invite title
        // between # marks and contains the room id, here 3001.
        Intent sms = shadowOf(ui).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        String text = sms.getStringExtra(Intent.EXTRA_TEXT);
        assertEquals(true, text.startsWith("#" + ShareHelper.getInviteFriendTitle() + "#"));
        assertEquals(true, text.contains("3001"));
    }
}
