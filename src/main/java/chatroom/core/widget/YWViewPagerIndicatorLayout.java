package chatroom.core.widget;

public class YWViewPagerIndicatorLayout {
}
