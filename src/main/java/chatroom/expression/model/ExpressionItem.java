package chatroom.expression.model;

public class ExpressionItem {
}
