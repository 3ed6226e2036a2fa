package chatroom.expression.widget;

public class ExpressionTabIndicator {
}
