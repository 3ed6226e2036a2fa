/*
 * Builds the eight seat cells shown on the public screen. refreshSeats reads the seat members from
 * the music manager. fillSeats rebuilds the list by first laying placeholder entries from the
 * online count, then putting each member over its slot, then calling notifyDataSetChanged. getView
 * creates NoticeSeatView cells and binds them with the shared Handler and ImageOptions.
 */
package chatroom.core.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.model.RoomMember;
import chatroom.core.model.SeatData;
import chatroom.core.widget.NoticeSeatView;

import cn.velmeria.lmkit.graphics.ImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 公屏麦位adapter
 */
public class NoticeSeatAdapter extends BaseAdapter {
    private Context context;
    private List<SeatData> seats;
    private Handler handler;
    /**
     * Collects each NoticeSeatView that getView has bound, adding each one once.
     */
    private List<NoticeSeatView> seatViews;
    private ImageOptions imageOptions;

    public NoticeSeatAdapter(Context context, Handler handler, ImageOptions imageOptions) {
        this.context = context;
        this.handler = handler;
        this.imageOptions = imageOptions;
        seats = new ArrayList<>(8);
        seatViews = new ArrayList<>(8);
    }

    public void refreshSeats() {
        // A null member list leaves the previous seats in place and skips the notify.
        List<RoomMember> seatStatus = ChatRoomManagers.getMusicManager().getSeatMembers();

        if (seatStatus != null) {
            fillSeats(seatStatus);
        }
    }

    private void fillSeats(List<RoomMember> onlineMemberList) {
        seats.clear();

        // Slots below max become Occupied, slot max becomes Reserved and the rest become Empty.
        // For example, an online count of 4 gives max 3, so slots 0–2 are Occupied, slot 3 is
        // Reserved and slots 4–7 are Empty. An online count of 0 gives max -1, so all eight slots
        // are Empty.
        int max = ChatRoomManager.getOnlineCount() - 1;

        for (int i = 0; i < 8; ++i) {
            if (i < max) {
                seats.add(new SeatData.Occupied());
            } else if (i == max){
                seats.add(new SeatData.Reserved());
            } else {
                seats.add(new SeatData.Empty());
            }
        }

        for (RoomMember memberStatus : onlineMemberList) {
            // Only seat indexes 2 through 9 map onto the eight slots, at index minus two, so index
            // 5 replaces slot 3. Other indexes are skipped. When two members share an index, the
            // later one overwrites the earlier.
            if (memberStatus.getSeatIndex() <= 1 || memberStatus.getSeatIndex() > 9) {
                continue;
            }

            seats.set(memberStatus.getSeatIndex() - 2, memberStatus);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return seats != null ? seats.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return seats != null ? seats.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = new NoticeSeatView(context);
        }

        // A cell is bound only when the parent holds exactly i children, that is, while the cell
        // for position i is being appended. Other calls return the view without rebinding it.
        if (viewGroup.getChildCount() == i) {
            NoticeSeatView seatView = (NoticeSeatView) view;
            seatView.bindSeat(seats.get(i), handler, imageOptions);

            if (!seatViews.contains(seatView)) {
                seatViews.add(seatView);
            }
        }

        return view;
    }
}
