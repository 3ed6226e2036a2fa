/*
 * Lays out a fixed number of seat views in one row or column, or in several rows or columns of
 * nested LinearLayouts, without knowing how a seat looks. readAttributes takes counts, direction
 * and spacing from XML attributes. initSeats must then be called with the seat view class; it
 * builds the views, tags each with its seat id, and records it in seatViews and seatViewList. The
 * refresh methods look up seat members and data in the music manager by those ids, and the other
 * bulk methods forward one lifecycle hook to every seat.
 */
package chatroom.seatview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.model.RoomMember;

import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.pengpeng.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用View填充显示
 * 只管理数量 位置摆放 宽高间隔等通用属性
 * 不过问任何有关麦位表现的细节
 */
public class SeatViewLinearLayout extends LinearLayout {

    // 列数
    private int columnCount;
    // 行数
    private final int defaultRowCount;
    /**
     * Number of seats to build; defaults to 8 and can be overridden from XML.
     */
    private int seatCount;
    private final int defaultSeatCount;
    // 是否垂直摆放
    private boolean vertical;
    // 是否含有主麦位
    private boolean hasHostSeat;
    // 横向间隔
    private int horizontalSpacing;
    // 纵向间隔
    private int verticalSpacing;

    /**
     * Seat views keyed by seat id, rebuilt by initSeats and null before the first call to it.
     */
    private SparseArray<BaseSeatView> seatViews;
    private ImageOptions imageOptions;
    /**
     * The same views in creation order, walked by refreshAllSeats.
     */
    private List<BaseSeatView> seatViewList;

    public SeatViewLinearLayout(Context context) {
        this(context, null);
    }

    public SeatViewLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeatViewLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.defaultSeatCount = 8;
        this.defaultRowCount = 1;
        this.seatCount = defaultSeatCount;
        this.vertical = false;
        this.hasHostSeat = false;
        this.columnCount = 1;
        readAttributes(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        this.seatViewList = new ArrayList<>();
        // The case numbers are indices into the SeatViewLinearLayout styleable array. Values are
        // read as strings and parsed, so a count or spacing must be a plain integer or
        // Integer.parseInt throws NumberFormatException.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SeatViewLinearLayout, defStyle, 0);
        int count = typedArray.getIndexCount();

        for (int i = 0; i < count; i++) {
            int attr = typedArray.getIndex(i);

            switch (attr) {
                case 0:
                    String horizontalSpacing = typedArray.getString(attr);
                    if (!horizontalSpacing.isEmpty())
                        this.horizontalSpacing = Integer.parseInt(horizontalSpacing);
                    break;
                case 4:
                    String verticalSpacing = typedArray.getString(attr);
                    if (!verticalSpacing.isEmpty())
                        this.verticalSpacing = Integer.parseInt(verticalSpacing);
                    break;
                case 3:
                    String vertical = typedArray.getString(attr);
                    if (!vertical.isEmpty())
                        this.vertical = Boolean.parseBoolean(vertical);
                    break;
                case 1:
                    String seatCount = typedArray.getString(attr);
                    if (!seatCount.isEmpty())
                        this.seatCount = Integer.parseInt(seatCount);
                    break;
                case 2:
                    String columnCount = typedArray.getString(attr);
                    if (!columnCount.isEmpty())
                        this.columnCount = Integer.parseInt(columnCount);
                    break;
            }
        }
        typedArray.recycle();
    }

    public void setImageOptions(ImageOptions imageOptions) {
        this.imageOptions = imageOptions;
    }

    public <T extends BaseSeatView> void initSeats(Class<T> cls) {
        removeAllViews();
        seatViewList.clear();
        // 如果存在主麦 从id = 1开始, 否则从id = 2开始
        int position;
        // isAssignableFrom is true when cls is MusicRoomSeatView or one of its supertypes. That
        // case gets a host seat and starts at id 1; every other class starts at id 2.
        if (cls.isAssignableFrom(MusicRoomSeatView.class)) {
            hasHostSeat = true;
            position = 1;
        } else {
            hasHostSeat = false;
            position = 2;
        }

        this.seatViews = new SparseArray<>();

        // A seat count of 0 or less leaves the layout empty.
        if(seatCount > 0){
            if(vertical){
                if(columnCount == 1) {
                    setOrientation(LinearLayout.VERTICAL);
                    fillSeats(this, position, seatCount, 1, cls);
                }
                else {
                    setOrientation(LinearLayout.HORIZONTAL);

                    // Each nested column gets seatCount / columnCount seats by integer division: 8
                    // seats in 2 columns give 4 per column.
                    int oneCount = seatCount / columnCount;
                    for (int i = 1; i < columnCount + 1; i++) {
                        LinearLayout layout = new LinearLayout(getContext());
                        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                        layoutParams.setMargins(3,3,3,5);
                        layout.setClipChildren(false);
                        layout.setClipToPadding(false);
                        layout.setLayoutParams(layoutParams);
                        layout.setOrientation(VERTICAL);

                        // Each column starts where the previous one ended: without a host seat, 8
                        // seats in 2 columns give ids 2 to 5, then 6 to 9.
                        fillSeats(layout, position + oneCount * (i-1), oneCount, i, cls);
                        addView(layout);
                    }
                }
            }
            else{
                if (columnCount == 1) {
                    setOrientation(LinearLayout.HORIZONTAL);
                    fillSeats(this, position, seatCount, 1, cls);
                }
                else{
                    // In horizontal mode columnCount counts stacked rows, each one a horizontal
                    // LinearLayout.
                    setOrientation(LinearLayout.VERTICAL);
                    int oneCount = seatCount / columnCount;
                    for (int i = 1; i < columnCount + 1; i++) {
                        LinearLayout layout = new LinearLayout(getContext());
                        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(5,5,5,5);
                        layout.setClipChildren(false);
                        layout.setClipToPadding(false);
                        layout.setLayoutParams(layoutParams);
                        layout.setOrientation(HORIZONTAL);

                        fillSeats(layout, position + oneCount * (i-1), oneCount, i, cls);
                        addView(layout);
                    }
                }
            }
        }

        requestLayout();
    }

    private <T extends BaseSeatView> void fillSeats(LinearLayout layout, int startId, int seatCount, int columnCount, Class<T> clz) {
        // Width 0 with weight 1, against a weight sum equal to the seat count, splits the space
        // evenly. Each side gets half the spacing, so neighbouring seats end up a full spacing
        // apart.
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(horizontalSpacing / 2, verticalSpacing / 2, horizontalSpacing / 2, verticalSpacing / 2);
        layout.setWeightSum(seatCount);
        // 结束id = 每列数量 * 列序号 + 起始偏移(有主麦为1, 否则为2)
        int offset = seatCount * columnCount + 2;
        if (hasHostSeat) {
            offset = seatCount * columnCount + 1;
        }
        for (int i = startId; i < offset; i++) {
            BaseSeatView seatView = null;
            if(clz.isAssignableFrom(MusicRoomSeatView.class)) {
                seatView = new MusicRoomSeatView(getContext());
            }
            else if(clz.isAssignableFrom(NormalSeatView.class)) {
                seatView = new NormalSeatView(getContext());
            }
            // The tag carries the seat id that refreshAllSeats reads back.
            seatView.setTag(i);
            layout.addView(seatView, params);

            seatViews.put(i, seatView);
            seatViewList.add(seatView);
        }
    }

    public void refreshAllSeats() {
        if(!seatViewList.isEmpty()) {
            // 通过麦位状态刷新麦位 覆盖刷新状态&人员
            for (View view : seatViewList) {
                if(view != null) {
                    // The tag is the Integer seat id set in fillSeats. A seat holding a member is
                    // bound with bindMember; otherwise the seat's data is bound.
                    int seatStatus = (int)view.getTag();
                    RoomMember member = ChatRoomManagers.getMusicManager().getSeatMember(seatStatus);
                    if(member != null) {
                      ((BaseSeatView)view).bindMember(member, imageOptions);
                    } 
                    else
                        ((BaseSeatView)view).bindData(ChatRoomManagers.getMusicManager().getSeatData(seatStatus), imageOptions);
                }
            }
        }
    }

    public void refreshSeat(int seatId) {
        // Only ids above 1 are handled, so the host seat with id 1 is not refreshed through this
        // method.
        if (seatId > 1) {
            BaseSeatView seatView = seatViews.get(seatId);
            if (seatView != null) {
                RoomMember member = ChatRoomManagers.getMusicManager().getSeatMember(seatId);
                if(member != null)
                    seatView.bindMember(member, imageOptions);
                else
                    seatView.bindData(ChatRoomManagers.getMusicManager().getSeatData(seatId), imageOptions);
            }
        }
    }

    public View getSeatView(int seatId) {
        return seatViews.get(seatId);
    }

    public SparseArray<BaseSeatView> getAllView() {
        return seatViews;
    }

    public void bindAllSeats() {
        if(seatViews != null && seatViews.size() > 0) {
            for (int i = 0; i < seatViews.size(); i++) {
                seatViews.valueAt(i).onBind();
            }
        }
    }

    /**
     * Calls onHide on each seat, in ascending seat-id order.
     */
    public void resumeAllSeats() {
        if(seatViews != null && seatViews.size() > 0) {
            for (int i = 0; i < seatViews.size(); i++) {
                seatViews.valueAt(i).onHide();
            }
        }
    }

    /**
     * Calls onRefresh on each seat, in ascending seat-id order.
     */
    public void destroyAllSeats() {
        if(seatViews != null && seatViews.size() > 0) {
            for (int i = 0; i < seatViews.size(); i++) {
                seatViews.valueAt(i).onRefresh();
            }
        }
    }

     /**
      * Seat ids with no view are ignored.
      */
     public void showSeat(int seatId){
        BaseSeatView seatView = (BaseSeatView) getSeatView(seatId);
         if(seatView != null) {
             seatView.onShow();
          }
     }

    public View getSeatItem(int seatId) {
        return getSeatView(seatId);
    }

    /**
     * Delegates to refreshAllSeats, which rebinds every seat.
     */
    public void refreshSeats() {
        refreshAllSeats();
    }
}
