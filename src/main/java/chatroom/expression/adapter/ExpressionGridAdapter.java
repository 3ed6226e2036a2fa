package chatroom.expression.adapter;

public class ExpressionGridAdapter {
}
