package chatroom.expression.model;

/**
 * An expression as listed in the expression panel.
 */
public class ExpressionItem extends SeatExpression {

    public ExpressionItem(ExpressionInfo info) {
        super(info);
    }
}
