package chatroom.seatview.widget;

import android.content.Context;

/**
 * A seat of a normal (non-music) room; it shows a member the way the music room's seat does.
 */
public class NormalSeatView extends MusicRoomSeatView {

    public NormalSeatView(Context context) {
        super(context);
    }
}
