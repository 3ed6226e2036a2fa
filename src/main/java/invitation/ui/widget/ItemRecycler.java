package invitation.ui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.al;

public class ItemRecycler extends al {

    public void recycleItem(Context context, int position, RecyclerView.i recycler){
        RecyclerView.s holder=c(recycler);
        // When c returns null, the method returns without passing anything to recycler.
        if (holder==null){
            return;
        }

        holder.d(position);
        recycler.a(holder);
    }

}
