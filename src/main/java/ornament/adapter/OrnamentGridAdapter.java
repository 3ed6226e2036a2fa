/*
 * Builds grid cells for a list of ornaments and turns a tap on a cell into a selection change. The
 * BaseListAdapter base calls getView with each data item. getView casts the item to Ornament and
 * passes it to bindView. bindView reuses a recycled row through a ViewHolder kept in the row's
 * tag, then redraws the item view with the ornament's own selected flag. A tap goes to
 * OrnamentManager, so the next bind shows the selection that results.
 */
package ornament.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.torvedor.music.R;

import common.ui.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

import ornament.core.OrnamentManager;
import ornament.model.Ornament;
import ornament.widget.OrnamentItemView;

public class OrnamentGridAdapter extends BaseListAdapter {
    private Context context;
    public OrnamentGridAdapter(Context context) {
        // The one-argument form starts with an empty ArrayList.
        this(context, new ArrayList<Ornament>());
        this.context=context;
    }
    public OrnamentGridAdapter(Context context, List<Ornament> list) {
        super(context, list);
        this.context=context;
    }
    public View bindView(Ornament ornament, int i, View rowView, ViewGroup viewGroup) {
        ViewHolder holder;
        // Only rows built in this branch carry a ViewHolder tag, and the else branch casts
        // whatever tag a recycled row has.
        if (rowView == null){
            holder=new ViewHolder();
            rowView=View.inflate(context, R.layout.item_ornament_frame,null);
            holder.itemView=rowView.findViewById(R.id.item_ornamentitemview);
            rowView.setTag(holder);
        }else{
            holder = (ViewHolder) rowView.getTag();
        }
        holder.itemView.bind(ornament,0);
        holder.itemView.setSelected(ornament.isSelected());
        // The listener is replaced on every bind, so a recycled row acts on the ornament it shows
        // now and not on the one it showed before.
        rowView.setOnClickListener(v -> onItemClick(ornament,v));

        return rowView;
    }
    /**
     * Tapping an unselected ornament selects it for its type. Tapping a selected one clears that
     * type's selection, except for type 10000 (the type BubbleOrnament always reports), where the
     * tap changes nothing.
     */
    private static void onItemClick(Ornament ornament, View v) {
        if (!ornament.isSelected()) {
            OrnamentManager.getManager().select(ornament.getType(), ornament);
        } else {
            if (ornament.getType() != 10000) {
                OrnamentManager.getManager().select(ornament.getType(), null);
            }
        }
    }
    private static class ViewHolder{
        OrnamentItemView itemView;
    }
    @Override
    public View getView(Object data, int position, View rowView, ViewGroup parent) {
        return bindView((Ornament) data, position, rowView, parent);
    }
}
