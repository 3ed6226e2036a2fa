package chatroom.expression.widget;

public class ExpressionViewPager {
}
