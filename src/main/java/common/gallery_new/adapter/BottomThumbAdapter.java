/*
 * Binds the picked pictures to square thumbnails in a RecyclerView and frames the one at
 * selectedIndex with a white background. A tap passes the tapped item to the listener. The adapter
 * never moves the frame itself, so the caller must call setSelectedIndex to keep it in step with
 * the preview. The list reference is stored as given, so the owner must notify the adapter after
 * changing it.
 */
package common.gallery_new.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.gallery_new.album.ImageLoader;
import common.gallery_new.model.ImageItem;

import java.util.List;

/**
 * The row of selected pictures under the preview; the one shown above is framed, and a tap shows
 * another.
 */
public class BottomThumbAdapter extends RecyclerView.Adapter<BottomThumbAdapter.ThumbHolder> {

    /** Told which thumbnail was tapped. */
    public interface BottomItemListener {
        void onBottomItemSelected(ImageItem item);
    }

    private final Context context;
    private final List<ImageItem> items;
    private final ImageOptions options = new ImageOptions.Builder().build();
    private int selectedIndex;
    private BottomItemListener bottomItemListener;

    public BottomThumbAdapter(Context context, List<ImageItem> items, int selectedIndex) {
        this.context = context;
        this.items = items;
        this.selectedIndex = selectedIndex;
    }

    public void setBottomItemListener(BottomItemListener listener) {
        this.bottomItemListener = listener;
    }

    /** -1 frames none. */
    public void setSelectedIndex(int index) {
        // Any index outside 0..size-1 frames no thumbnail.
        selectedIndex = index;
        // Redraws every row, because both the old and the new framed rows change.
        notifyDataSetChanged();
    }

    @Override
    public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Size is 56 dp in pixels, for example 168 px at density 3.0. The padding is a twentieth
        // of that, 8 px, which leaves the white background showing as a thin frame.
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        RecyclingImageView image = new RecyclingImageView(context);
        image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        int padding = size / 20;
        image.setPadding(padding, padding, padding, padding);
        return new ThumbHolder(image);
    }

    @Override
    public void onBindViewHolder(ThumbHolder holder, int position) {
        final ImageItem item = items.get(position);
        ImageLoader.loadFile(item.getPath(), holder.image, options);
        holder.image.setBackgroundColor(position == selectedIndex ? Color.WHITE : Color.TRANSPARENT);
        holder.image.setOnClickListener(v -> {
            if (bottomItemListener != null)
                bottomItemListener.onBottomItemSelected(item);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ThumbHolder extends RecyclerView.ViewHolder {
        final RecyclingImageView image;

        ThumbHolder(RecyclingImageView image) {
            super(image);
            this.image = image;
        }
    }
}
