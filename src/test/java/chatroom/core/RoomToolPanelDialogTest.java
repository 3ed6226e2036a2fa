package chatroom.core;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import chatroom.core.widget.TimeLimitDialog2;
import com.torvedor.music.R;
import common.ui.BaseActivity;
import testing.Jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The room tools panel (as the room's function bar opens it): its time-limit tile closes the panel and opens the timed speaking choices. */
@RunWith(RobolectricTestRunner.class)
public class RoomToolPanelDialogTest {

    static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the grid tile whose label is the text (the tile's own view carries the click). */
    public static void tapTile(Dialog dialog, String label) {
        Jobs.waitFor("tile " + label, () -> findText(dialog.getWindow().getDecorView(), label) != null);
        View v = findText(dialog.getWindow().getDecorView(), label);
        while (v != null && !v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    @Test
    public void theTimeLimitTileOpensTheTimedSpeakingChoices() {
        Jobs.waitForBoot();
        BaseActivity host = Robolectric.buildActivity(RoomManagerUI.class).setup().get();
        RoomToolPanelDialog panel = new RoomToolPanelDialog(host);
        panel.show();
        tapTile(panel, host.getString(R.string.chat_room_time_limit_speak));
        Jobs.waitFor("timed speaking dialog", () -> ShadowDialog.getLatestDialog() instanceof TimeLimitDialog2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(panel.isShowing());
    }
}
