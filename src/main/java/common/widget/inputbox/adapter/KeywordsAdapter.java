/*
 * Shows keyword suggestion images in a RecyclerView, loading each KeywordItem's picture from the
 * URL that KeywordsCache.buildSearchUrl builds from its path. The constructor's list is held by
 * reference, so the owner changes it in place and then calls notifyDataSetChanged. A tap reports
 * the last value given to setKeyword together with the tapped item.
 */
package common.widget.inputbox.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;

import com.torvedor.music.R;

import common.widget.inputbox.KeywordItem;
import common.widget.inputbox.view.KeywordsCache;

import group.image.MessageImageLoader;

import java.util.List;

public class KeywordsAdapter extends RecyclerView.Adapter<KeywordsAdapter.KeywordViewHolder> {

    /**
     * One value is shared by all rows and read at click time, so a later setKeyword changes what
     * already-bound rows report.
     */
    private String keyword;
    private KeywordClickListener listener;

    private Context context;
    private List<KeywordItem> items;

    @Override
    public KeywordViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates with the constructor's context rather than the parent's.
        return new KeywordViewHolder(LayoutInflater.from(context).inflate(R.layout.item_input_box_keywords_image, viewGroup, false));
    }

    public KeywordsAdapter(Context context, List<KeywordItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(KeywordViewHolder holder, int i) {
        // Final so the anonymous click listener below captures the item for this position.
        final KeywordItem item = items.get(i);
        holder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (listener != null) {
                    listener.onKeywordClick(keyword, item);
                }
            }
        });
        MessageImageLoader.showFailurePlaceholder(KeywordsCache.buildSearchUrl(item.getPath()), holder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setListener(KeywordClickListener listener) {
        this.listener = listener;
    }

    public class KeywordViewHolder extends RecyclerView.ViewHolder {

        private RecyclingImageView image;

        public KeywordViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_keywords_imageview);
        }
    }

    public interface KeywordClickListener {

        void onKeywordClick(String keyword, KeywordItem item);
    }
}
