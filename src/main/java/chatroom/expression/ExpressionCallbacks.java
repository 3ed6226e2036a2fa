/*
 * Holds the callback interface that reports a chosen expression by its integer id.
 */
package chatroom.expression;

public class ExpressionCallbacks {
    public interface OnExpressionSelectedListener {
        void onSelected(int id);
    }
}
