/*
 * Feeds a picture grid whose position 0 is always a camera tile; positions 1..n map to items
 * 0..n-1, so the count, item and view type methods all shift by one. Cells are built in code and
 * reused per view type, with a Holder kept in the tag. Selection is owned by the listener: a check
 * box tap puts the box back to the item's state and passes it on.
 */
package common.gallery_new.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import com.torvedor.music.R;

import common.gallery_new.album.ImageLoader;
import common.gallery_new.model.ImageItem;
import common.ui.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker's grid: the camera tile first, then the pictures of the folder, each with a check box
 * that reports to the listener (which decides whether the picture gets selected).
 */
public class PhotoGridAdapter extends BaseListAdapter<ImageItem> {

    /** Told that a picture's check box was tapped. */
    public interface PhotoCheckListener {
        void onCheck(CheckBox box, ImageItem item);
    }

    private final List<ImageItem> selectedPhotos;
    private final int maxSelectionCount;
    private final boolean showSelectionCount;
    private final ImageOptions options = new ImageOptions.Builder().build();
    private PhotoCheckListener photoCheckListener;

    public PhotoGridAdapter(Context context, ArrayList<ImageItem> items, List<ImageItem> selectedPhotos, int maxSelectionCount,
                            boolean showSelectionCount, boolean showSelectionCrop, boolean supportGif, boolean showCamera,
                            boolean multiSelectVideoPicture) {
        super(context, items);
        this.selectedPhotos = selectedPhotos;
        this.maxSelectionCount = maxSelectionCount;
        this.showSelectionCount = showSelectionCount;
    }

    public void setPhotoCheckListener(PhotoCheckListener listener) {
        this.photoCheckListener = listener;
    }

    @Override
    public int getCount() {
        // One more than the items, for the camera tile, so an empty folder still shows the tile.
        return getItems().size() + 1;
    }

    @Override
    public ImageItem getItem(int position) {
        // Position 0 is the camera tile and has no item, so it returns null; position 3 returns
        // item 2.
        return position > 0 ? super.getItem(position - 1) : null;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Separate types keep the camera view from being recycled into a picture cell and back;
        // getViewTypeCount must stay 2 to match.
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(ImageItem item, int position, View convertView, ViewGroup parent) {
        // Cells are a quarter of the grid's width, for example 270 px squares in a 1080 px grid.
        // Before layout the width is 0, and cells fall back to wrap content.
        int size = parent.getWidth() > 0 ? parent.getWidth() / 4 : ViewGroup.LayoutParams.WRAP_CONTENT;
        if (position == 0) {
            // Built only once; a recycled camera view is returned as it is, because it never
            // changes.
            if (convertView == null) {
                ImageView camera = new ImageView(getContext());
                camera.setImageResource(R.drawable.icon_camera_flash_auto);
                camera.setScaleType(ImageView.ScaleType.CENTER);
                camera.setLayoutParams(new AbsListView.LayoutParams(size, size));
                convertView = camera;
            }
            return convertView;
        }
        Holder holder;
        if (convertView == null) {
            FrameLayout frame = new FrameLayout(getContext());
            frame.setLayoutParams(new AbsListView.LayoutParams(size, size));
            holder = new Holder();
            holder.image = new RecyclingImageView(getContext());
            frame.addView(holder.image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            holder.check = new CheckBox(getContext());
            frame.addView(holder.check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            frame.setTag(holder);
            convertView = frame;
        } else {
            holder = (Holder) convertView.getTag();
        }
        ImageLoader.loadFile(item.getPath(), holder.image, options);
        holder.check.setChecked(item.isChecked());
        // Shows the sort index, for example "3", only when counts are on and the item is checked.
        // Otherwise the text is cleared, so a reused cell drops an old number.
        holder.check.setText(showSelectionCount && item.isChecked() ? String.valueOf(item.getSortIndex()) : "");
        final CheckBox box = holder.check;
        // Set again on every bind, so a reused cell reports the item it now shows rather than the
        // one it showed before.
        box.setOnClickListener(v -> {
            // The listener decides; the box shows the item's state until the grid is redrawn.
            box.setChecked(item.isChecked());
            if (photoCheckListener != null)
                photoCheckListener.onCheck(box, item);
        });
        return convertView;
    }

    private static class Holder {
        RecyclingImageView image;
        CheckBox check;
    }
}
