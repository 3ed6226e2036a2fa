package profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.PopupWindow;

import com.torvedor.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import common.cache.UserCardLoader;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModifyProfileUITest {

    @Test
    public void nicknameRowOpensTheNicknameEditorWithTheShownName() {
        ModifyProfileUI ui = Robolectric.buildActivity(ModifyProfileUI.class).setup().get();
        ui.findViewById(R.id.layout_nickname).performClick();
        Intent next = shadowOf(ui).getNextStartedActivity();
        assertEquals(SetupEditTextUI.class.getName(), next.getComponent().getClassName());
        assertEquals(32765, next.getIntExtra("extraType", 0));
    }

    @Test
    public void confirmedGenderChangeIsSentAndLocksTheRow() {
        List<Message> got = Jobs.record(40500001, 40500002);
        ModifyProfileUI ui = Robolectric.buildActivity(ModifyProfileUI.class).setup().get();
        Jobs.waitForMessage(got, 40500001);
        View row = ui.findViewById(R.id.layout_modify_gender);
        assertEquals(View.VISIBLE, row.getVisibility());

        row.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        popup.getContentView().findViewById(R.id.choose_gender_complete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Message changed = Jobs.waitForMessage(got, 40500002);
        assertEquals(0, changed.arg1);
        Jobs.waitFor("row locked", () -> !row.isEnabled());
        assertEquals(ui.getString(R.string.chang_gender_success), ShadowToast.getTextOfLatestToast());
        assertEquals(changed.arg2, UserCardLoader.getMasterCard().getGenderType());
        assertFalse(popup.isShowing());
    }
}
