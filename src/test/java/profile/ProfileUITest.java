package profile;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.torvedor.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import friend.FriendHomeUI;
import task.detail.GradeDetailDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileUITest {

    private static FriendHomeUI home(int userId, int queryResult) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendHomeUI.class)
                .putExtra("userId", userId).putExtra("userCardFrom", 1).putExtra("extra_query_result", queryResult);
        return Robolectric.buildActivity(FriendHomeUI.class, intent).setup().get();
    }

    @Test
    public void homePageHostsTheUsersCard() {
        FriendHomeUI ui = home(23456, 0);
        Fragment shown = ui.getSupportFragmentManager().findFragmentById(R.id.custom_fragment);
        assertTrue(shown instanceof ProfileUI);
        assertEquals("23456", ((TextView) ui.findViewById(R.id.user_id_or_name_first)).getText().toString());
    }

    @Test
    public void aBannedUserGoesToTheBanPage() {
        FriendHomeUI ui = home(23456, 1020028);
        assertEquals(ProfileBanUI.class.getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ui.isFinishing());
        ProfileBanUI ban = Robolectric.buildActivity(ProfileBanUI.class).setup().get();
        assertEquals(ban.getString(R.string.profile_other_profile), ban.getHeader().getTitleView().getText().toString());
    }

    @Test
    public void ownPraiseOpensThePraiseList() {
        FriendHomeUI ui = home(MasterManager.getMasterId(), 0);
        ui.findViewById(R.id.profile_user_praise_layout).performClick();
        assertEquals(ProfilePraiseUI.class.getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ownGradeOpensTheGradeDetailDialog() {
        FriendHomeUI ui = home(MasterManager.getMasterId(), 0);
        ui.findViewById(R.id.grade_layout).performClick();
        Dialog grade = ShadowDialog.getLatestDialog();
        assertTrue(grade instanceof GradeDetailDialog && grade.isShowing());
    }
}
