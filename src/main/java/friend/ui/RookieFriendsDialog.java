/*
 * Dialog that lists recommended users as checkable tiles and submits the ones left checked. The
 * constructor adds one RecommendItemView per id, shows the id count, wires the submit and exit
 * buttons, and disables back and outside-tap closing. With the network available, submit collects
 * the ids of checked tiles, passes them to FriendRequest.buildUserIdList, and closes the dialog.
 * Every dismissal re-enables the task pop queue and asks it to show the next pop.
 */
package friend.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.cpp.request.FriendRequest;

import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.ui.OnSingleClickListener;

import com.torvedor.music.R;

import common.widget.BaseDialog;

import java.util.ArrayList;
import java.util.List;

import task.manager.TaskPopQueue;

/**
 * 新手期推荐好友弹窗
 */
public class RookieFriendsDialog extends BaseDialog {

    private Context context;

    private LinearLayout contentLayout;
    private ImageView submitButton;

    private ImageView exitButton;

    private List<RecommendItemView> recommendItems;
    public RookieFriendsDialog(Context context, List<Integer> recommendNumbers) {
        super(context, R.style.RecommendDialogStyle);
        this.context = context;
        setContentView(R.layout.dialog_rookie_friends);
        contentLayout = (LinearLayout) findViewById(R.id.content);
        submitButton = (ImageView) findViewById(R.id.rookie_submit);
        exitButton = (ImageView) findViewById(R.id.rookie_exit);
        ((TextView) findViewById(R.id.recommend_count)).setText(context.getString(R.string.friend_apply_4_tutor, recommendNumbers.size()));

        recommendItems = new ArrayList<>();

        // Only the first four ids get tiles because addItem caps the list, while the count text
        // uses the full input size.
        for (int number : recommendNumbers) {
            RecommendItemView.addItem(contentLayout, number, recommendItems);
        }

        submitButton.setOnClickListener(new OnSingleClickListener(500) {
            @Override
            public void onSingleClick(View v) {
                // When the helper returns true, the handler stops here, the dialog stays open and
                // nothing is submitted.
                if (NetworkHelper.showNetworkUnavailableIfNeed(RookieFriendsDialog.this.context))
                {
                    return;
                }

                List<Integer> selectedIdList = new ArrayList<>();
                for (RecommendItemView recommendItemView : recommendItems) {
                    if (recommendItemView.isChecked()) {
                        selectedIdList.add(recommendItemView.getUserId());
                    }
                }

                FriendRequest.buildUserIdList(selectedIdList);

                RookieFriendsDialog.this.dismiss();
            }
        });
        // With both turned off, only the exit and submit buttons close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RookieFriendsDialog.this.dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        // Runs on every close path, so the pop queue is re-enabled whether the user submitted or
        // exited.
        super.dismiss();
        TaskPopQueue.setPopEnabled(true);
        TaskPopQueue.tryShowPop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
