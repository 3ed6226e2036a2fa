package chatroom.expression.manager;

public class ExpressionManager {
}
