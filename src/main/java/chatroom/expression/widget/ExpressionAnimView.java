package chatroom.expression.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import chatroom.core.manager.ChatRoomManagers;
import chatroom.expression.model.SeatExpression;

/**
 * Shows the expression a seat has now (its name), or nothing.
 */
public class ExpressionAnimView extends AppCompatTextView {

    public ExpressionAnimView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public ExpressionAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /**
     * @param seat    the seat key the expression was set under
     * @param animate unused by this plain view
     */
    public void showExpression(int seat, boolean animate) {
        SeatExpression expression = ChatRoomManagers.getExpressionManager().getSeatExpression(seat);
        if (expression == null) {
            setText("");
            setVisibility(GONE);
        } else {
            setText(expression.getName());
            setVisibility(VISIBLE);
        }
    }
}
