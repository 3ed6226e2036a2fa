/*
 * Tests the blacklist row of the chat user settings screen. With nobody logged in, a tap starts
 * the login dialog screen. With a signed-in user, the screen is reached from the chat header, and
 * the row first adds user 1007 and then removes it, each time through a confirmed dialog. The
 * label text, the toast and the printed server requests are checked at each step.
 */
package message;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.torvedor.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Supplier;

import login.LoginDialogUI;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatUserSettingUITest {

    @Test
    public void blacklistingWithNobodyLoggedInAsksForALogin() {
        Jobs.waitForBoot();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatUserSettingUI.class)
                .putExtra("chat_user_setting_user_id", 1006);
        ChatUserSettingUI ui = Robolectric.buildActivity(ChatUserSettingUI.class, intent).setup().get();
        // There is no sign-in in this test, so the blacklist tap must start LoginDialogUI instead
        // of asking for confirmation.
        ui.findViewById(R.id.chat_setting_add_black).performClick();
        Intent next = shadowOf(ui).getNextStartedActivity();
        assertEquals(LoginDialogUI.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void blacklistTogglesFromTheChatHeaderThroughTheServer() {
        Jobs.waitForBoot();
        Jobs.signIn("13800000000", "secret1");
        Supplier<String> printed = Jobs.readPrinted();
        Intent chat = new Intent(RuntimeEnvironment.getApplication(), ChatUI.class).putExtra("userId", 1007);
        ChatUI chatUi = Robolectric.buildActivity(ChatUI.class, chat).setup().get();
        // The header's right icon starts the settings screen. Its intent is reused, so the
        // settings screen gets the chat's user id.
        chatUi.findViewById(R.id.header_right_icon).performClick();
        Intent next = shadowOf(chatUi).getNextStartedActivity();
        ChatUserSettingUI ui = Robolectric.buildActivity(ChatUserSettingUI.class, next).setup().get();
        TextView label = ui.findViewById(R.id.chat_setting_add_black_view);

        ui.findViewById(R.id.chat_setting_add_black).performClick();
        // Only the confirm button of the alert sends the request; after that, the label switches
        // to the removal text.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Jobs.waitFor("the row turned to removal", () -> label.getText().toString().equals(ui.getString(R.string.profile_friend_menu_remove_blacklist)));
        assertTrue(printed.get().contains("[server] addBlackList {\"_peerID\":1007}"));
        assertEquals(ui.getString(R.string.friends_toast_add_blacklist_success), ShadowToast.getTextOfLatestToast());

        // A second tap on the same row, now in its removal state, sends delBlackList and restores
        // the add label.
        ui.findViewById(R.id.chat_setting_add_black).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Jobs.waitFor("the row turned back", () -> label.getText().toString().equals(ui.getString(R.string.chat_user_setting_add_black)));
        assertTrue(printed.get().contains("[server] delBlackList {\"_peerID\":1007}"));
    }
}
