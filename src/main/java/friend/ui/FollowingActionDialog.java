/*
 * Shows a bottom sheet at full window width for one peer and reuses the follow-menu layout. The
 * first row is relabeled as the add-to-blacklist action, the cancel-follow row is hidden, and the
 * cancel row only closes the sheet. A click on the blacklist row passes the peer's id to
 * FriendListManager.toggleBlacklist, and both clicks then dismiss the dialog.
 */
package friend.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.torvedor.music.R;

import common.ui.BaseMessageDialog;

import friend.model.PeerRecord;
import friend.util.FriendListManager;

/** The actions on one of the user's followers: put the follower in the blacklist, or cancel. */
public class FollowingActionDialog extends BaseMessageDialog implements View.OnClickListener {

    private final PeerRecord peer;

    public FollowingActionDialog(Context context, PeerRecord peer) {
        super(context, R.style.DimDialogStyle);
        this.peer = peer;
        setContentView(R.layout.dialog_my_focus);
        // Anchors the window at the bottom, then widens it to the parent's width while its height
        // follows the content.
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    @Override
    protected void setupViews() {
        TextView blacklist = (TextView) findView(R.id.close_focus_remind);
        blacklist.setText(R.string.profile_friend_menu_add_blacklist);
        blacklist.setOnClickListener(this);
        // The layout's cancel-follow row is hidden because it has no use for a follower.
        findView(R.id.cancel_focus).setVisibility(View.GONE);
        findView(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_focus_remind) {
            // Action 1 puts the user in the blacklist, asking first when the user is a star friend.
            FriendListManager.toggleBlacklist(getContext(), peer.getPeerId(), 1, 4);
        }
        // Runs for the cancel row too, so every handled click closes the dialog.
        dismiss();
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }
}
