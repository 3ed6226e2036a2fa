/*
 * ViewPager whose height is its tallest page multiplied by a row count. The row count is set once
 * at construction from how many tool items the current room offers. Party and solo rooms use
 * room-specific lists; other rooms use the host list for the owner and a simple list for everyone
 * else. More than four items means two rows, otherwise one.
 */
package chatroom.core.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.RoomTools;

import cn.velmeria.common.torvedor.base.manager.MasterManager;

/**
 * 聊天室工具面板viewpager,需要根据不同p parent调整高度
 */
public class RoomToolPanelViewPager extends ViewPager {

    /**
     * 行数
     */
    private int rowCount = 1;

    public RoomToolPanelViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Evaluated only here, so a change of room or owner after creation does not alter the row
        // count.
        updateRowCount();
    }

    public RoomToolPanelViewPager(Context context) {
        this(context, null);
    }

    private void updateRowCount() {
        boolean isOwner = ChatRoomManager.isRoomOwner(MasterManager.getMasterId());

        List<?> items;

        // Room type is checked before ownership, so an owner in a party or solo room still gets
        // that room's list.
        if (ChatRoomManager.isPartyRoom()) {
            items = RoomTools.getAudienceToolItems((int) ChatRoomManager.getRoomData().getRoomId());
        } else if (ChatRoomManager.isSoloRoom()) {
            items = RoomTools.getMinimalToolItems((int) ChatRoomManager.getRoomData().getRoomId());
        } else if (isOwner) {
            items = RoomTools.getHostToolItems();
        } else {
            items = RoomTools.getSimpleToolItems();
        }

        // Example: five items give two rows, while exactly four give one.
        if (items.size() > 4) {
            rowCount = 2;
        } else {
            rowCount = 1;
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int maxHeight = 0;

        //测量所有的子view,找出其中高度最高的
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            // Each child is measured with an unconstrained height to get its natural height, using
            // the pager's own width spec.
            childView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            int childHeight = childView.getMeasuredHeight();
            if (childHeight > maxHeight) {
                maxHeight = childHeight;
            }
        }
        // Example: a tallest page of 120 px with two rows gives an exact height of 250 px. The
        // extra 10 is in pixels, regardless of screen density.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight * rowCount + 10, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
