/*
 * Shows Ornament entries as OrnamentItemView rows and toggles selection on tap. It renders the
 * caller's list itself, so edits to that list appear once the adapter is notified. Tapping an
 * unselected item selects it for its type through OrnamentManager. Tapping the selected one clears
 * that type's selection.
 */
package ornament.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvedor.music.R;

import java.util.List;

import ornament.core.OrnamentManager;
import ornament.model.Ornament;
import ornament.widget.OrnamentItemView;

public class OrnamentFrameAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Ornament> items;

    public OrnamentFrameAdapter(Context context, List items) {
        this.context = context;
        // Kept by reference, not copied; a null list gives zero rows through getItemCount.
        this.items = items;
    }

    public FrameViewHolder createItemView(ViewGroup itemView, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_ornament_frame, null);
        return new FrameViewHolder(view);
    }


    public void bindItem(FrameViewHolder holder, int position) {
        Ornament data = items.get(position);
        holder.itemView.bind(data, 0);
        // Highlight is read from the model on each bind, so reused rows do not keep a stale state.
        holder.itemView.setSelected(data.isSelected());
        holder.itemView.setOnClickListener((view) -> {
            onItemClick(data, view);
        });
    }

    /**
     * For example, tapping a selected item of type 2 calls select(2, null), while an unselected
     * one calls select(2, itself).
     */
    private static void onItemClick(Ornament ornament, View view) {
        if (!ornament.isSelected()) {
            OrnamentManager.getManager().select(ornament.getType(), ornament);
        } else {
            OrnamentManager.getManager().select(ornament.getType(), null);
        }
    }

    @Override
    public int getItemCount() {
        if (items != null) return items.size();
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem(((FrameViewHolder) holder), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    class FrameViewHolder extends RecyclerView.ViewHolder {

        private OrnamentItemView itemView;

        public FrameViewHolder(View view) {
            super(view);
            itemView = (OrnamentItemView) view.findViewById(R.id.item_ornamentitemview);
        }
    }
}
