package message;

import android.content.Intent;

import com.torvedor.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import login.LoginDialogUI;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatUserSettingUITest {

    @Test
    public void blacklistingWithNobodyLoggedInAsksForALogin() {
        Jobs.waitForBoot();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatUserSettingUI.class)
                .putExtra("chat_user_setting_user_id", 1006);
        ChatUserSettingUI ui = Robolectric.buildActivity(ChatUserSettingUI.class, intent).setup().get();
        ui.findViewById(R.id.chat_setting_add_black).performClick();
        Intent next = shadowOf(ui).getNextStartedActivity();
        assertEquals(LoginDialogUI.class.getName(), next.getComponent().getClassName());
    }
}
