package chatroom.expression.model;

public class SeatExpression {
}
