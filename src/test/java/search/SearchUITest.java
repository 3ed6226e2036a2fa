/*
 * Covers the search screen's hand-off to the results screen and the stored search history. The
 * first test types a padded word in the rooms-tab entry (extra_from 3) and triggers the keyboard's
 * search action. It then follows the launched intent into SearchResultUI, checking the trimmed
 * word, tab type 2, the failed reply under id 40330001 and the history row. The second test drives
 * SearchHistoryStore directly and relies on it dropping repeated and empty words.
 */
package search;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.torvedor.music.R;
import search.manager.SearchHistoryStore;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchUITest {

    @Before
    public void bootAndLogIn() {
        Jobs.waitForBoot();
        Jobs.signIn("13800000000", "secret1");
    }

    @Test
    public void searchingAKeywordFromTheRoomsTabOpensTheRoomResultsAndKeepsTheWord() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchUI.class).putExtra("extra_from", 3);
        SearchUI ui = Robolectric.buildActivity(SearchUI.class, intent).setup().get();
        EditText edit = ui.findViewById(R.id.search_edit_text);
        // Leading and trailing spaces are typed on purpose; the next intent must carry piano
        // trimmed.
        edit.setText("  piano ");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent next = shadowOf(ui).getNextStartedActivity();
        assertEquals(SearchResultUI.class.getName(), next.getComponent().getClassName());
        assertEquals("piano", next.getStringExtra("extra_search_word"));
        // Entry point 3 must map to result tab 2; the 0 default makes a missing extra fail.
        assertEquals(2, next.getIntExtra("extra_search_tab_type", 0));
        // Recording begins before the results screen is built, since building it starts the
        // search.
        java.util.List<android.os.Message> got = Jobs.record(40330001);
        SearchResultUI results = Robolectric.buildActivity(SearchResultUI.class, next).setup().get();
        assertEquals("piano", ((EditText) results.findViewById(R.id.search_edit_text)).getText().toString());
        // the search goes over HTTP, which fails here: its answer comes and the screen stays with the word
        assertEquals(Boolean.FALSE, Jobs.waitForMessage(got, 40330001).obj);
        // Drains pending main-thread work so any reaction to the failed reply runs before
        // isFinishing is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(results.isFinishing());
        // The history write lands later, so the test polls until the list is not empty, then reads
        // row 0.
        Jobs.waitFor("history row", () -> !SearchHistoryStore.getHistory().isEmpty());
        assertEquals("piano", SearchHistoryStore.getHistory().get(0).getText());
    }

    @Test
    public void historyKeepsOneRowPerWordAndClears() {
        // Cleared first so rows left by other tests do not count.
        SearchHistoryStore.clearHistory();
        SearchHistoryStore.addHistory("a");
        SearchHistoryStore.addHistory("b");
        SearchHistoryStore.addHistory("a");
        SearchHistoryStore.addHistory("");
        // Expects two rows: the repeated a and the empty string add none; polled because the
        // writes land later.
        Jobs.waitFor("two rows", () -> SearchHistoryStore.getHistory().size() == 2);
        SearchHistoryStore.clearHistory();
        assertTrue(SearchHistoryStore.getHistory().isEmpty());
    }
}
