/*
 * Feeds a RecyclerView of styled text lines drawn as a vertical timeline. The first row shows a
 * header image, the last row a bottom cap, and the rows between a plain connector. getItemViewType
 * picks the row kind; bindHolder then sets visibility, the dot image and the dot's top margin from
 * it, and sets the text with a staggered animation. With no items it reports seven placeholder
 * rows that get the timeline layout but no text.
 */
package profile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.lmkit.ui.ViewHelper;

import com.torvedor.music.R;

import java.util.ArrayList;
import java.util.List;

public class AccompanyAdapter extends RecyclerView.Adapter{

    private Context context;
    private List<SpannableStringBuilder> items;

    public AccompanyAdapter(Context context) {
        this.context = context;
        items = new ArrayList<SpannableStringBuilder>();
    }

    /**
     * Copies into the adapter's own list, so later changes to the caller's list do not affect it.
     * Passing null clears the rows.
     */
    public void setItems(List<SpannableStringBuilder> items) {
        this.items.clear();
        if (items != null)
            this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // When empty, getItemCount is 7, so position 6 is the last placeholder and gets the bottom
        // type, while positions 1 to 5 fall through to type 1. Position 0 is tested before the
        // last-item check, so a single item gets the header type, not the bottom type.
        if ((items == null || items.size() == 0)&&position==6){
            return 2;
        }else{
            if (position == 0){
                return 0;
            }else if (position == items.size()-1){
                return 2;
            }else
                return 1;
        }
    }

    static class AccompanyViewHolder extends RecyclerView.ViewHolder {
        private ImageView dotImage;
        private TextView detailText;
        private ImageView headerImage;
        private View normalView;
        private View bottomView;

        public AccompanyViewHolder(View itemView) {
            super(itemView);
            dotImage = (ImageView) itemView.findViewById(R.id.iv_accompany_dot);
            detailText = (TextView) itemView.findViewById(R.id.tv_accompany_detail);
            headerImage = (ImageView) itemView.findViewById(R.id.iv_accompany_header);
            normalView = itemView.findViewById(R.id.iv_accompany_normal);
            bottomView = itemView.findViewById(R.id.iv_accompany_bottom);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((AccompanyViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public AccompanyViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_profile_accompany, parent, false);
        return new AccompanyViewHolder(view);
    }

    public void bindHolder(AccompanyViewHolder holder, int position) {
        int type = getItemViewType(position);
        // A fresh params object on each bind keeps margins from a previous row type from carrying
        // over to a recycled holder.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (type == 0){ //头
            holder.headerImage.setVisibility(View.VISIBLE);
            holder.normalView.setVisibility(View.GONE);
            holder.bottomView.setVisibility(View.GONE);
            holder.dotImage.setImageResource(R.drawable.profile_accompany__icon_map);
            params.topMargin = ViewHelper.dp2px(context,10);
            holder.headerImage.setImageResource(R.color.profile_accompany_details_normal);
        }else if (type == 2){ //最后一项
            holder.headerImage.setVisibility(View.VISIBLE);
            holder.normalView.setVisibility(View.GONE);
            holder.bottomView.setVisibility(View.VISIBLE);
            holder.dotImage.setImageResource(R.drawable.shape_profile_accompany_details_normal);
            holder.headerImage.setImageResource(R.drawable.shape_profile_accompany_details_bottom);
            // Half the text line height is added to the 10dp margin so the dot lines up with the
            // middle of the first text line. The header row uses 10dp alone.
            params.topMargin = ViewHelper.dp2px(context,10) + holder.detailText.getLineHeight() / 2;
        }else { //普通
            holder.headerImage.setVisibility(View.GONE);
            holder.normalView.setVisibility(View.VISIBLE);
            holder.bottomView.setVisibility(View.GONE);
            holder.dotImage.setImageResource(R.drawable.shape_profile_accompany_details_normal);
            params.topMargin = ViewHelper.dp2px(context,10) + holder.detailText.getLineHeight() / 2;
        }

        holder.dotImage.setLayoutParams(params);

        // Placeholder rows stop here, before items.get, because the list has no entry for their
        // position.
        if (items == null || items.size() == 0) {
            return;
        } else {
            holder.detailText.setText(items.get(position));
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.profile_accompany_details_item_anim);
            // Each row starts 100 ms after the one above it; for example, position 3 starts after
            // 300 ms.
            animation.setStartOffset(position * 100);
            holder.detailText.setAnimation(animation);
        }
    }

    @Override
    public int getItemCount() {
        if (items == null || items.size() == 0) {
            return 7;
        } else {
            return items.size();
        }
    }
}
