package chatroom.expression.widget;

public class ExpressionAnimView {
}
