package chatroom.expression.adapter;

public class ViewPagerAdapter {
}
