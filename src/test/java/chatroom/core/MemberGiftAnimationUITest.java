package chatroom.core;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import chatroom.core.model.GiftRecord;
import cn.velmeria.common.torvedor.base.manager.UserCardManager;
import com.torvedor.music.R;
import common.cache.UserCardLoader;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Gift showcase on a seat: the seat's gift opens its animation, captioned with the giver the server names. */
@RunWith(RobolectricTestRunner.class)
public class MemberGiftAnimationUITest {

    @Test
    public void theSeatsGiftIsShownWithItsGiver() {
        Jobs.waitForBoot();
        Jobs.enterRoom(4242);
        // the server's card of the giver, known from the room (the client stand-in only echoes a card request)
        UserCardManager.onQueryUserCard(0, "{\"_beQueryID\":31,\"_property\":\"{\\\"name\\\":\\\"Ann\\\"}\"}");
        Jobs.waitFor("the giver's card", () -> UserCardLoader.getCachedCard(31) != null);
        GiftRecord record = new GiftRecord();
        record.setGiverId(31);
        record.setReceiverId(32);
        record.setProductId(999); // not in the gift shop here
        Activity seat = Robolectric.buildActivity(Activity.class).setup().get();
        MemberGiftAnimationUI.launch(seat, record);
        Intent intent = shadowOf(seat).getNextStartedActivity();
        MemberGiftAnimationUI ui = Robolectric.buildActivity(MemberGiftAnimationUI.class, intent).setup().get();
        TextView caption = ui.findViewById(R.id.gift_anim_info);
        Jobs.waitFor("the caption", () -> caption.getText().length() > 0);
        assertEquals("Ann" + ui.getString(R.string.gift_anim_info_give_other) + ui.getString(R.string.gift_default_gift_name),
                caption.getText().toString());
    }
}
