/*
 * Robolectric test of the red-packet form as a room starts it. The form's fields are found by
 * their hint or text through find, which walks the fragment's view tree, rather than by view ids.
 * The test sends one total that is too small and one that is valid. It checks the toast, the
 * request's recorded reply and that the form closes.
 */
package gift.spreadgift;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import com.torvedor.music.R;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Red packet from a room (as the room's function bar starts it): a total below one flower each is refused, a valid one is sent and closes the form. */
@RunWith(RobolectricTestRunner.class)
public class SpreadGiftSetUITest {

    /**
     * find searches depth first and returns the first view of the type whose hint or text equals
     * the string. A missing hint becomes "null" through String.valueOf, so such views are matched
     * by their text.
     */
    private static <T extends TextView> T find(View v, Class<T> type, String text) {
        if (type.isInstance(v) && (text.contentEquals(String.valueOf(((TextView) v).getHint()))
                || text.contentEquals(((TextView) v).getText()))) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aRandomRedPacketNeedsOneFlowerEachAndIsSentFromTheRoom() {
        Jobs.waitForBoot();
        List<Message> got = Jobs.record(40150013);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpreadGiftSetUI.class)
                .putExtra("extra_from", 1).putExtra("extra_room_id", 4343).putExtra("extra_is_in_chat_room", true);
        SpreadGiftSetUI ui = Robolectric.buildActivity(SpreadGiftSetUI.class, intent).setup().get();
        // The form lives in the first fragment, so the search starts at that fragment's view.
        View page = ui.getSupportFragmentManager().getFragments().get(0).getView();
        EditText count = find(page, EditText.class, ui.getString(R.string.spread_gift_count_hint));
        EditText persons = find(page, EditText.class, ui.getString(R.string.spread_gift_person_hint));
        Button send = find(page, Button.class, ui.getString(R.string.spread_gift_send));

        // 3 flowers among 5 persons is under one each, so sending only shows
        // spread_gift_input_invalid and the form stays open.
        count.setText("3");
        persons.setText("5");
        send.performClick();
        assertEquals(ui.getString(R.string.spread_gift_input_invalid), ShadowToast.getTextOfLatestToast());
        assertFalse(ui.isFinishing());

        // The person count stays at 5, so 10 flowers gives two each, and this send is accepted.
        count.setText("10");
        send.performClick();
        // Result 0 on the recorded message shows the request was answered without error.
        assertEquals(0, Jobs.waitForMessage(got, 40150013).arg1);
        // The form finishes only after the reply, so the test polls rather than checking at once.
        Jobs.waitFor("form closes", ui::isFinishing);
        assertEquals(ui.getString(R.string.spread_gift_sent), ShadowToast.getTextOfLatestToast());
    }
}
