/*
 * Shows medals in a grid, each cell an image with an optional name and level. Six constructor
 * flags fixed per adapter choose the user for the detail dialog, which labels show, grey or normal
 * image loading, large or small images, and whether a tap opens the medal's details.
 */
package task.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.ui.BaseListAdapter;

import java.util.List;

import task.detail.MedalDetailDialog;
import task.image.TaskImageLoader;
import task.pop.TaskInfo;

/**
 * A grid of medals: the medal picture, with its name and level where asked. The picture is grey
 * where asked (a medal not earned); a large grid shows bigger pictures; a clickable grid opens a
 * medal's details.
 */
public class MedalGridAdapter extends BaseListAdapter<TaskInfo> {

    private final int userId;
    private final boolean showTitle;
    private final boolean showLevel;
    private final boolean grey;
    private final boolean large;
    private final boolean clickable;

    public MedalGridAdapter(Context context, List<TaskInfo> medals, int userId, boolean showTitle,
                            boolean showLevel, boolean grey, boolean large, boolean clickable) {
        super(context, medals);
        this.userId = userId;
        this.showTitle = showTitle;
        this.showLevel = showLevel;
        this.grey = grey;
        this.large = large;
        this.clickable = clickable;
    }

    @Override
    public View getView(final TaskInfo medal, int position, View convertView, ViewGroup parent) {
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) {
            cell = new LinearLayout(getContext());
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            // Images are 96 dp square in a large grid and 56 dp otherwise. The size is fixed when
            // the cell is created.
            int size = ViewHelper.dp2px(getContext(), large ? 96 : 56);
            cell.addView(new RecyclingImageView(getContext()), new LinearLayout.LayoutParams(size, size));
            // Child order is fixed: 0 image, 1 title, 2 level, and getView reads them by these
            // indexes.
            TextView title = new TextView(getContext());
            title.setGravity(Gravity.CENTER);
            cell.addView(title);
            TextView level = new TextView(getContext());
            level.setGravity(Gravity.CENTER);
            cell.addView(level);
        }
        RecyclingImageView icon = (RecyclingImageView) cell.getChildAt(0);
        TextView title = (TextView) cell.getChildAt(1);
        TextView level = (TextView) cell.getChildAt(2);
        // The grey style loads the image through the cached loader and the other style through the
        // plain one. Both are given the medal's description as the image source.
        if (grey) {
            TaskImageLoader.loadImageCached(medal.getDescription(), icon, null);
        } else {
            TaskImageLoader.loadImage(medal.getDescription(), icon, null);
        }
        // Visibility is set on every bind, and the text is set even when the view is hidden.
        title.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        title.setText(medal.getTitle());
        level.setVisibility(showLevel ? View.VISIBLE : View.GONE);
        // The level comes from the target count, so a target count of 3 shows "Lv.3".
        level.setText("Lv." + medal.getTargetCount());
        if (clickable) {
            // Opens the detail dialog with its last flag true, where MedalUI's own item click
            // passes false.
            cell.setOnClickListener(v -> new MedalDetailDialog(getContext(), userId, medal, true).show());
        } else {
            // Both calls are needed because setOnClickListener marks a view clickable even for
            // null. A clickable cell would consume the tap before the grid's item click listener
            // sees it.
            cell.setOnClickListener(null);
            cell.setClickable(false);
        }
        return cell;
    }
}
