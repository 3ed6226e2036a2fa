package chatroom.core.widget;

public class BezierEvaluator {
}
