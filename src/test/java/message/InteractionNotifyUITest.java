/*
 * Checks that a profile praise pushed through MessageResponse before the interaction notice screen
 * opens is listed there as exactly one item.
 */
package message;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.torvedor.music.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.cpp.response.MessageResponse;
import testing.Jobs;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class InteractionNotifyUITest {

    @Test
    public void aProfilePraiseFromTheServerIsListed() throws Exception {
        Jobs.waitForBoot();
        Jobs.signIn("13800000005", "secret1");
        // The push comes before the screen is built, so the screen has to show a praise that
        // arrived while it was closed.
        MessageResponse.onNotifyCardPraise(0, new JSONObject().put("_praiseID", 3001).put("_praiseName", "Ann")
                .put("_praiseDT", 1700000000).toString());
        InteractionNotifyUI ui = Robolectric.buildActivity(InteractionNotifyUI.class,
                new Intent(RuntimeEnvironment.getApplication(), InteractionNotifyUI.class)).setup().get();
        RecyclerView list = (RecyclerView) ui.findViewById(R.id.list_interaction_notify);
        // The adapter can be set after setup, so the wait checks that it is non-null before
        // counting its items.
        Jobs.waitFor("the praise listed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
    }
}
