package invitation.ui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;

public class ItemRecycler extends PagerSnapHelper {

    public void recycleItem(Context context, int position, RecyclerView.LayoutManager recycler){
        RecyclerView.SmoothScroller holder=createScroller(recycler);
        // When createScroller returns null, the method returns without passing anything to recycler.
        if (holder==null){
            return;
        }

        holder.setTargetPosition(position);
        recycler.startSmoothScroll(holder);
    }

}
