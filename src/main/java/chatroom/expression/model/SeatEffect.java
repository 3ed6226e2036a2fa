package chatroom.expression.model;

public class SeatEffect {
}
