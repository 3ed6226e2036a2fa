package chatroom.expression.manager;

public class ExpressionStore {
}
