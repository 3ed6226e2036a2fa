/*
 * Builds and shows a share dialog with a preview of an image file and a grid of share targets.
 * Glide loads the image through a Uri from ApkUriHelper. PageShareHelper supplies the targets and
 * performs the share when a target is tapped. The dialog can't be cancelled by back or by touching
 * outside; the close icon dismisses it.
 */
package common.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ShapeDrawableUtils;

import com.bumptech.glide.Glide;
import com.torvedor.music.R;

import common.provider.ApkUriHelper;
import invitation.ui.PageShareHelper;
import invitation.ui.ShareDialog;
import share.ShareGridView;
import share.model.ShareItem;

import java.io.File;
import java.util.List;

public class ScreenshotShareDialog {
    /**
     * Replaced on each show; the click handlers use the latest instance.
     */
    private PageShareHelper sharePanel;
    private ShareDialog dialog;

    public void show(Context context, String imgPath) {
        // A null context or path shows nothing.
        if (context == null || imgPath == null) return;

        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_share_screenshot, null);
        View container = contentView.findViewById(R.id.container);
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        ImageView imageView = (ImageView) contentView.findViewById(R.id.image_view);
        ImageView closeView = (ImageView) contentView.findViewById(R.id.close_view);

        int radius = ViewHelper.dp2px(context, 6.0F);
        container.setBackground(ShapeDrawableUtils.getRoundCornerDrawable(context.getResources().getColor(R.color.media_player_progressbar_background), radius));
        // The grid's drawable gets the radius only on its last two corner arguments, unlike the
        // container's uniform 6dp corners.
        recyclerView.setBackground(ShapeDrawableUtils.getRoundCornerDrawable(context.getResources().getColor(R.color.white),0, 0, radius, radius));

        closeView.setOnClickListener(this::onCloseClicked);

        {
            File imgFile = new File(imgPath);
            Glide.with(context)
                    .load(ApkUriHelper.getUriForFile(context, imgFile))
                    .into(imageView);
        }

        {
            // The context must be a BaseActivity here and an Activity below, or the casts throw
            // ClassCastException.
            sharePanel = new PageShareHelper((BaseActivity) context);
            sharePanel.setDialogWidth(context.getResources().getInteger(R.integer.web_page_share_dialog_width));
            List<ShareItem> shareItems = sharePanel.loadShareItems();
            // The last item from loadShareItems is moved to the front; this needs at least one
            // item, since an empty list gives index -1.
            ShareItem copyItem = shareItems.get(shareItems.size() - 1);
            shareItems.remove(copyItem);
            shareItems.add(0, copyItem);
            ShareGridView shareGridView = new ShareGridView(context);
            shareGridView.addItems(shareItems);
            shareGridView.attachRecyclerView(recyclerView);
            shareGridView.setOnItemClickListener((position, shareItem) -> {
                onShareTargetSelected(imgPath, position, shareItem);
            });
        }

        dialog = new ShareDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(contentView);

        DisplayMetrics dm = new DisplayMetrics();
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Height is 72% of the display height, e.g. 2000 px gives 1440 px; the width fills the
        // parent.
        int dialogHeight = (int) (dm.heightPixels * 0.72f);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, dialogHeight);
        dialog.show();
    }

    private void onCloseClicked(View view) {
        dialog.dismiss();
    }

    private void onShareTargetSelected(String imgPath, int position, ShareItem shareItem) {
        if (sharePanel != null) {
            sharePanel.setImagePath(imgPath);
            sharePanel.shareTo(shareItem);
        }
    }
}
