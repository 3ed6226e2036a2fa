package chatroom.core;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.torvedor.music.R;

import testing.Jobs;

/** Room search: a typed keyword searches the rooms; the search fails here (no server) and the no-result page shows. */
@RunWith(RobolectricTestRunner.class)
public class RoomSearchAllUITest {

    @Test
    public void aFailedKeywordSearchShowsTheNoResultPage() {
        RoomSearchNewUI ui = Robolectric.buildActivity(RoomSearchNewUI.class).setup().get();
        EditText keyword = ui.findViewById(R.id.room_search_keyword);
        keyword.setText("blue");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Jobs.waitFor("no-result page", () -> !ui.findViewById(R.id.list_room_result).isShown()
                && ui.findViewById(R.id.room_search_no_result_page).isShown());
    }
}
