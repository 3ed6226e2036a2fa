/*
 * Shows a list of Ornament entries in a RecyclerView and opens a detail dialog for the tapped one.
 * setData copies the caller's list into the adapter's own list, and each row binds an
 * OrnamentItemView from item_ornament_frame. A tap first records the choice with OrnamentManager.
 * It then shows MyOtherDialog for types 10000 and 4 or MyOrnamentDialog for the rest, replacing
 * any fragment tagged "dialog". The last dialog shown is kept so dismissDialog can close it.
 */
package ornament.adapter;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvedor.music.R;

import java.util.ArrayList;
import java.util.List;

import ornament.MyOrnamentDialog;
import ornament.MyOtherDialog;
import ornament.core.OrnamentManager;
import ornament.model.Ornament;
import ornament.widget.OrnamentItemView;

public class OrnamentAdapter extends RecyclerView.Adapter {

    private List<Ornament> ornaments;
    private Activity activity;
    private DialogFragment dialog;

    /**
     * The context is cast to Activity because the dialogs and the fragment manager need one; any
     * other Context fails here with ClassCastException.
     */
    public OrnamentAdapter(Context context) {
        ornaments = new ArrayList<>();
        activity = (Activity) context;
    }

    /**
     * A null list is ignored and the current rows stay; otherwise the contents are copied, so
     * later changes to the caller's list do not reach the adapter.
     */
    public void setData(List data) {
        if (data == null) {
            return;
        }
        ornaments.clear();
        ornaments.addAll(data);
        notifyDataSetChanged();
    }

    public void dismissDialog() {
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    /**
     * The position argument receives the view type from onCreateViewHolder and is not used.
     */
    public OrnamentViewHolder createItemView(ViewGroup itemView, int position) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_ornament_frame, null);
        return new OrnamentViewHolder(view);
    }

    @Override
    public long getItemId(int i) {
        return super.getItemId(i);
    }

    public void bindItem(OrnamentViewHolder holder, int position) {
        Ornament data = ornaments.get(position);
        // Selection state comes from the model on each bind, so a reused row never keeps another
        // item's highlight.
        holder.itemView.bind(data, 0);
        holder.itemView.setSelected(data.isSelected());
        holder.itemView.setOnClickListener((view) -> {
            onItemClick(data, view);
        });
    }

    private void onItemClick(Ornament ornament, View view) {
        OrnamentManager.getManager().select(ornament.getType(), ornament);
        // Both branches build the same transaction: remove the old "dialog" fragment, add to the
        // back stack, then show, which commits it.
        if (ornament.getType() == 10000 || ornament.getType() == 4) {
            MyOtherDialog dialog = new MyOtherDialog(activity,ornament);
            FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
            Fragment prev = activity.getFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            dialog.show(ft, "dialog");
            // Only the newest dialog is remembered for dismissDialog.
            this.dialog = dialog;
        } else {
            MyOrnamentDialog dialog = new MyOrnamentDialog(ornament);
            FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
            Fragment prev = activity.getFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            dialog.show(ft, "dialog");
            this.dialog = dialog;
        }
    }

    @Override
    public int getItemCount() {
        if (ornaments != null) return ornaments.size();
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem(((OrnamentViewHolder) holder), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    class OrnamentViewHolder extends RecyclerView.ViewHolder {

        private OrnamentItemView itemView;

        public OrnamentViewHolder(View view) {
            super(view);
            itemView = (OrnamentItemView) view.findViewById(R.id.item_ornamentitemview);
        }
    }
}
