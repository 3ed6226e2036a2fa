package chatroom.seatview.widget;

public class NormalSeatView {
}
