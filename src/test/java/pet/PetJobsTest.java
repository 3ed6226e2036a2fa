/*
 * Exercises the pet card for one fixed pet id and the rules behind it. openPetCard builds a gift
 * screen as host, shows the card and waits until the show-id text reads the loaded value, so each
 * card test starts with its info in place. The tests hit the pet twice and expect the second hit
 * to be refused by a toast while only one reply is recorded. They also leave a message through a
 * second dialog, start the gift screen with the pet as receiver, try canBeckonPet's count and room
 * rules, and parse a resource package file, including a broken file and a missing one.
 */
package pet;

import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import com.torvedor.music.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import gift.MyGiftUI;
import gift.SendGiftUI;
import gift.model.GiftSource;
import pet.model.BeckonInfo;
import pet.res.PetResPackage;
import pet.res.PetResParser;
import pet.util.PetActions;
import pet.widget.PetInfoDialog;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pets: the pet card in a room (load, hit, leave a message), and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class PetJobsTest {
    /**
     * The pet id given to the card; it comes back as the hit reply's arg1 and as the gift screen's
     * user id extra.
     */
    private static final int PET = 2000000001;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void bootWorker() {
        Jobs.waitForBoot();
    }

    private static Dialog openPetCard() {
        MyGiftUI host = Robolectric.buildActivity(MyGiftUI.class, new Intent()).setup().get();
        PetActions.showPetDialog(host, PET, 10086, 1001);
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card instanceof PetInfoDialog);
        TextView showId = card.findViewById(R.id.pet_show_id);
        // The expected text is the show-id format filled with "0000"; the wait ends only once the
        // card shows that value.
        String loaded = host.getString(R.string.pet_show_id, "0000");
        Jobs.waitFor("pet info", () -> loaded.equals(String.valueOf(showId.getText())));
        return card;
    }

    @Test
    public void petCardLoadsTheInfoAndHitsThePetOnceInTenSeconds() {
        // Recording starts before the card opens, so the reply to the first hit cannot slip past.
        List<Message> got = Jobs.record(40320006);
        Dialog card = openPetCard();
        card.findViewById(R.id.pet_hit).performClick();
        assertFalse(card.isShowing());
        assertEquals(PET, Jobs.waitForMessage(got, 40320006).arg1);
        // The second card opens right after the first hit, well inside ten seconds, so its hit
        // only toasts the too-often text and the list stays at one reply.
        Dialog again = openPetCard();
        again.findViewById(R.id.pet_hit).performClick();
        assertEquals(again.getContext().getString(R.string.pet_hit_pet_too_often), ShadowToast.getTextOfLatestToast());
        assertEquals(1, got.size());
    }

    @Test
    public void leavingAMessageNeedsTextAndClosesWhenSent() {
        Dialog card = openPetCard();
        card.findViewById(R.id.pet_leave_word).performClick();
        Dialog leave = ShadowDialog.getLatestDialog();
        assertNotSame(card, leave);
        EditText input = leave.findViewById(R.id.dialog_edit_text);
        // Text made only of spaces keeps the positive button disabled, so a blank message cannot
        // be sent.
        input.setText("   ");
        assertFalse(leave.findViewById(R.id.dialog_positive_button).isEnabled());
        input.setText("hello pet");
        leave.findViewById(R.id.dialog_positive_button).performClick();
        assertFalse(leave.isShowing());
    }

    @Test
    public void petCardSendsAGiftToThePet() {
        Dialog card = openPetCard();
        card.findViewById(R.id.pet_send_gift).performClick();
        assertFalse(card.isShowing());
        // The start is read from the application's shadow because the card has already closed
        // itself.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SendGiftUI.class.getName(), next.getComponent().getClassName());
        assertEquals(PET, next.getIntExtra("extra_user_id", 0));
        assertEquals(GiftSource.FROM_PET, next.getSerializableExtra("extra_give_module"));
    }

    @Test
    public void beckonNeedsAFreeRoomAndBeckonsLeft() {
        BeckonInfo info = new BeckonInfo();
        info.setPetId(PET);
        info.setTotalCnt(3);
        info.setCurCnt(1);
        // With 1 of 3 beckons used, beckoning is allowed; at 3 of 3 it is refused.
        assertTrue(PetActions.canBeckonPet(info));
        info.setCurCnt(3);
        assertFalse(PetActions.canBeckonPet(info));
        // The failure toast is the max-count text formatted with the total, here 3.
        PetActions.showBeckonFailure(info);
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.pet_beckon_fail_max_count, 3),
                ShadowToast.getTextOfLatestToast());
        // The count is back to 0, but the room already holds another pet (PET + 1), so beckoning
        // is still refused: it needs a free room as well as beckons left.
        info.setCurCnt(0);
        info.setRoomPetId(PET + 1);
        assertFalse(PetActions.canBeckonPet(info));
    }

    @Test
    public void resourcePackageParsesItemsAndGroupsAndRejectsBadFiles() throws Exception {
        File config = folder.newFile("config.json");
        // The first group carries id 7, and the second has no id and is expected to be found under
        // key 1.
        Files.write(config.toPath(), ("{\"version\":3,\"items\":{\"idle\":\"idle.json\"},"
                + "\"groups\":[{\"id\":7,\"files\":[\"a.json\",\"b.json\"]},{\"files\":[\"c.json\"]}]}")
                .getBytes(StandardCharsets.UTF_8));
        PetResPackage pkg = PetResParser.parse(config.getPath());
        assertEquals(3, pkg.getVersion());
        assertEquals("idle.json", pkg.getItems().get("idle").getFileName());
        assertEquals(2, pkg.getGroups().get(7).getFileNames().size());
        assertEquals("c.json", pkg.getGroups().get(1).getFileNames().get(0));
        File broken = folder.newFile("broken.json");
        // A file cut off after "version" must make parse return null, and so must a path that does
        // not exist.
        Files.write(broken.toPath(), "{\"version\":".getBytes(StandardCharsets.UTF_8));
        assertNull(PetResParser.parse(broken.getPath()));
        assertNull(PetResParser.parse(new File(folder.getRoot(), "missing.json").getPath()));
    }
}
