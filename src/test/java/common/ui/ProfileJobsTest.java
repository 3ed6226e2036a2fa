/*
 * Tests the avatar viewer and the relation-remark editor, each started from a plain host activity
 * after boot and sign-in, then built from the intent that host started. The remark tests type
 * text, save through the header's right button and check two results of the server's answer. One
 * is the friend entry kept by FriendManager, now with the remark and relation type. The other is
 * the relation list stored in the user-card table under the signed-in user's id.
 */
package common.ui;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.velmeria.common.torvedor.base.db.DbCommon;
import cn.velmeria.common.torvedor.base.db.TableUserCard;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserRelationFriend;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import com.torvedor.music.R;
import friend.util.FriendManager;
import testing.Jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile screens of common.ui: the avatar viewer and a friend's relation remark. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * Plain activity that starts each screen under test; it is rebuilt before every test.
     */
    private Activity host;
    /**
     * The view handed to ShowAvatarUI.start as the avatar the viewer opens from; it is set as
     * content so it is attached to a window.
     */
    private ImageView avatar;

    @Before
    public void bootAndLogIn() {
        Jobs.waitForBoot();
        // Sign-in follows boot; the stored relations are later looked up under the id of this
        // signed-in user.
        Jobs.signIn("13800000000", "secret1");
        host = Robolectric.buildActivity(Activity.class).setup().get();
        avatar = new ImageView(host);
        host.setContentView(avatar);
    }

    /** Opened from an avatar as the room and group pages open it. */
    @Test
    public void theAvatarLoadsAndATapClosesIt() {
        // The ids 2001 and 2 are passed as the room and group pages would pass theirs.
        ShowAvatarUI.start(host, 2001, avatar, 2);
        ShowAvatarUI ui = Robolectric.buildActivity(ShowAvatarUI.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // the load ends at once here (no picture can be fetched): the spinner goes
        Jobs.waitFor("the load's end", () -> ui.findViewById(R.id.show_avatar_progressBar).getVisibility() == View.GONE);
        // A tap anywhere on the avatar container closes the viewer.
        ui.findViewById(R.id.avatar_container).performClick();
        Jobs.waitFor("the viewer closes", ui::isFinishing);
    }

    @Test
    public void aRelationRemarkGoesToTheServerAndTheAnswerUpdatesTheFriend() {
        // The friend is registered in FriendManager before the editor opens, so the answer has an
        // entry to update.
        Friend ann = new Friend(2009);
        ann.setUserName("Ann");
        FriendManager.addFriend(ann);
        // The relation type 2 passed here is the value the stored friend carries once the answer
        // arrives.
        RelationFriendEditUI.start(host, 2, ann);
        RelationFriendEditUI ui = Robolectric.buildActivity(RelationFriendEditUI.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ((EditText) ui.findViewById(R.id.relation_editText)).setText("buddy");
        // The save runs from the header callback and needs no view, hence null.
        ui.onHeaderRightButtonClick(null);
        // The wait reads FriendManager's copy, not the local object, so it passes only once the
        // answer has been applied there.
        Jobs.waitFor("the answer", () -> "buddy".equals(FriendManager.getFriend(2009).getRelationRemark()));
        assertEquals(2, FriendManager.getFriend(2009).getRelationType());
        assertEquals(true, ui.isFinishing());
    }

    /** The answer keeps the remark among the signed-in user's own stored relations. */
    @Test
    public void aRelationRemarkIsStoredWithTheOwnRelations() {
        // Recording starts before the save, so the answer's message cannot arrive unseen.
        List<Message> got = Jobs.record(40060011);
        Friend bob = new Friend(2011);
        FriendManager.addFriend(bob);
        RelationFriendEditUI.start(host, 2, bob);
        RelationFriendEditUI ui = Robolectric.buildActivity(RelationFriendEditUI.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ((EditText) ui.findViewById(R.id.relation_editText)).setText("pal");
        ui.onHeaderRightButtonClick(null);
        Jobs.waitForMessage(got, 40060011);
        UserCard stored = DatabaseManager.getDataTable(DbCommon.class, TableUserCard.class).loadUserCard(MasterManager.getMasterId());
        // The flag is ORed over every stored relation, so any entry with id 2011 and remark "pal"
        // passes, whatever its position.
        boolean kept = false;
        for (UserRelationFriend relation : stored.getUserRelationList()) {
            kept |= relation.getRelationId() == 2011 && "pal".equals(relation.getRelationRemark());
        }
        assertTrue(kept);
    }
}
