/*
 * Shows the room's audience as a row of overlapping avatar icons, and opens MusicRoomAuditorListUI
 * when that row is tapped. The bound message calls refreshAudience. refreshAudience copies the
 * music manager's audience list and clears the layout. It then hides the layout when the list is
 * empty, or adds one avatar per member and makes it visible.
 */
package chatroom.musicroom.newpresenter;

import android.content.Intent;
import android.os.Message;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;

import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.model.RoomMember;
import chatroom.musicroom.MusicRoomAuditorListUI;
import chatroom.musicroom.MusicRoomNewUI;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;
import common.ui.MessageListener;
import common.ui.MessageRegistryBuilder;
import common.ui.SubPresenter;

import java.util.ArrayList;
import java.util.List;

public class MusicRoomAudiencePresenter extends SubPresenter<MusicRoomNewUI> {

    private RelativeLayout audienceView;
    private int iconSize;
    private int iconSpacing;

    public MusicRoomAudiencePresenter(MusicRoomNewUI ui) {
        super(ui);
        // Icons are 20dp square and are placed at 12dp steps, so neighbouring icons overlap by
        // 8dp.
        iconSize = ViewHelper.dp2px(AppUtils.getContext(), 20);
        iconSpacing = ViewHelper.dp2px(AppUtils.getContext(), 12);
        audienceView = findView(R.id.music_room_audience_view);

        audienceView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ui.startActivity(new Intent(ui.getActivity(), MusicRoomAuditorListUI.class));
            }
        });
    }

    @Override
    public List<Pair<Integer, MessageListener>> getBindings(MessageRegistryBuilder builder) {
        return builder.add(40121061, new MessageListener() {
            @Override
            public void handle(Message message) {
                handleAudienceChange(message);

            }

            public void handleAudienceChange(Message msg) {
                refreshAudience();
            }
        }).getPairs();
    }

    public void refreshAudience() {
        // The loop runs over a list built here from the manager's audience list, so its size and
        // order are fixed for this refresh.
        List<RoomMember> audienceList = new ArrayList<>();
        List<RoomMember> audienceDisplayList = ChatRoomManagers.getMusicManager().getAudienceList();
        audienceList.addAll(audienceDisplayList);
        // Old avatars are removed first, so each refresh rebuilds the row instead of appending
        // duplicates.
        audienceView.removeAllViews();
        if (audienceList.size() == 0) {
            audienceView.setVisibility(View.GONE);
        } else {
            int audienceListSize = audienceList.size();
            for (int i = 0; i < audienceList.size(); i++) {
                addAudienceAvatar(audienceListSize, i, audienceList.get(i).getUserId());
            }
            audienceView.setVisibility(View.VISIBLE);
        }
    }

    private void addAudienceAvatar(int audienceListSize, int i, int uid) {
        RecyclingImageView mAudienceAvatar = new RecyclingImageView(getContainer().getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iconSize, iconSize);
        // The first member gets the largest margin and the last member sits at the left edge. With
        // 3 members and 12dp spacing, i = 0 gets 24dp, i = 1 gets 12dp and i = 2 gets 0. Later
        // children draw on top, so icons further left cover those to their right.
        int leftMargin = (audienceListSize - i - 1) * iconSpacing;
        params.leftMargin = leftMargin;
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mAudienceAvatar.setLayoutParams(params);
        OrnamentAvatarLoader.loadAvatar(uid, mAudienceAvatar);
        audienceView.addView(mAudienceAvatar);
    }
}
