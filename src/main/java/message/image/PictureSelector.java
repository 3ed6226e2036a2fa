/*
 * Picks one picture from the gallery, crops it and stores it as a chat image. openGalleryPicker
 * starts the picker with a crop target in the chat image directory, onSelectResult takes the
 * cropped Uri from the result, and cropAndSave saves the full image and a 200 by 200 thumbnail
 * through ChatImageManager, then posts the file name.
 */
package message.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.net.Uri;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.BitmapGenerator;
import cn.velmeria.lmkit.widget.crop.CropUtil;

import common.cache.PathUtil;
import common.provider.ApkUriHelper;
import common.gallery_new.PhotoPicker;

import java.io.File;
import java.util.ArrayList;

public class PictureSelector {
    public static void openGalleryPicker(Activity activity) {
        if (activity == null) return;

        // Crop target named by the current time in milliseconds inside the chat image directory.
        Uri uri = ApkUriHelper.getUriForFile(activity, new File(PathUtil.getChatImageDir() + System.currentTimeMillis()));
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Crop output matches the visible window size, anchored at 0, 0; e.g. a 1080 wide frame
        // from top 63 to bottom 1920 gives 1080 by 1857.
        Rect outRect = new Rect(0, 0, (int) (rect.width() * 1.0), (int) (rect.height() * 1.0));

        // Single selection: at most one picture and no multi-select.
        PhotoPicker.builder().setSelectedList(new ArrayList<String>())
                .setMaxCount(1)
                .setCrop(uri, outRect, rect)
                .setMultiSelect(false)
                .start(activity);
    }

    public static void onSelectResult(Activity activity, int requestCode, int resultCode, Intent data) {
        AppLogger.d(("onSelectCallback, requestCode:" + requestCode + " resultCode:" + resultCode));
        // A missing activity or any result other than RESULT_OK is ignored.
        if (activity == null || resultCode != Activity.RESULT_OK) return;

        AppLogger.d(("onSelectCallback, requestCode:" + requestCode + " resultCode:" + resultCode));

        switch (requestCode) {
            case 20088:
                if (data != null) {
                    // The cropped picture's Uri arrives in the "output" extra.
                    final Uri uri = data.getParcelableExtra("output");
                    cropAndSave(uri);
                }
                break;
        }
    }

    public static void cropAndSave(final Uri uri) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                // Runs on a common thread because it decodes and writes bitmaps.
                File file = CropUtil.getFromMediaUri(AppUtils.getContext().getContentResolver(), uri);
                if (file != null) {
                    Bitmap bitmap = BitmapGenerator.decodeFile(file.getPath());
                    // The full image is saved under the file name, without the "_s" suffix.
                    ChatImageManager.saveToDisk(file.getName(), bitmap);
                    // extractThumbnail scales and center-crops to exactly 200 by 200.
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 200);
                    ChatImageManager.cacheImage(file.getName(), bitmap);
                    // Listeners get the file name, the key both saved copies were stored under.
                    MessageProxy.sendMessage(40060025, file.getName());
                }
            }
        });
    }
}
