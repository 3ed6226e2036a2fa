/*
 * Lists ornament categories and opens OrnamentTypeUI for the tapped one. Titles, icons and types
 * are three parallel lists read at the same position. The title count sets the row count, so icons
 * and types need at least as many entries.
 */
package ornament.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvedor.music.R;

import java.io.Serializable;
import java.util.List;

import ornament.OrnamentTypeUI;

/**
 * 饰品分类
 */
public class OrnamentTypeAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<String> titles;
    private List<Integer> icons;
    private List<Integer> types;

    /**
     * The lists are kept by reference; a null titles list gives zero rows.
     */
    public OrnamentTypeAdapter(Context context, List titles, List icons, List types) {
        this.context = context;
        this.titles = titles;
        this.icons = icons;
        this.types = types;
    }

    public class TypeViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView titleView;
        private RelativeLayout itemLayout;

        public TypeViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.iv_icon);
            titleView = (TextView) view.findViewById(R.id.tv_describe);
            itemLayout = (RelativeLayout) view.findViewById(R.id.rl_item_type);
        }
    }

    public TypeViewHolder createTypeView(ViewGroup parent, int viewType) {
        // Inflated with no parent, so layout parameters on the root of item_ornament_type are not
        // applied.
        View view = LayoutInflater.from(context).inflate(R.layout.item_ornament_type, null);
        return new TypeViewHolder(view);
    }


    public void bindTypeView(TypeViewHolder holder, int position) {
        holder.titleView.setText(titles.get(position));
        // Each icon entry is a drawable resource id.
        holder.iconView.setImageResource(icons.get(position));
        // The listener captures the position it was bound with; a rebind replaces it.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OrnamentTypeUI.class);
                // The boxed Integer goes through the Serializable overload under the key "type";
                // for example, position 1 of types [3, 5] sends 5.
                intent.putExtra("type", (Serializable) types.get(position));
                context.startActivity(intent);
            }
        });
    }


    @Override
    public int getItemCount() {
        if (titles != null) return titles.size();
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTypeView(((TypeViewHolder) holder), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTypeView(parent, viewType);
    }
}
