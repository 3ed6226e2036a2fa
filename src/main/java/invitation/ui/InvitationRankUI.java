/*
 * Hosts the invitation leaderboard: it sets up an icon-and-title header and then adds a rank
 * fragment of type 1 to its container. The fragment is added only once, even after the activity is
 * recreated.
 */
package invitation.ui;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

public class InvitationRankUI extends BaseActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ui_invitation_rank);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.invitation_rank);
        addFragment();
    }

    private void addFragment() {
        // Skips the add when the container already holds a fragment, such as one restored after
        // recreation, so no second copy is stacked.
        if (getSupportFragmentManager().findFragmentById(R.id.invitation_rank_container) != null) {
            return;
        }
        // Type 1 selects the loader and listener slot the fragment uses.
        InvitationRankFragment fragment = InvitationRankFragment.newInstance(1);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.invitation_rank_container, fragment);
        // commitAllowingStateLoss does not throw after the state has been saved, but the add may
        // then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }
}
