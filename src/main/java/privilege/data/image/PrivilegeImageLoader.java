package privilege.data.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import api.net.BubbleVisitorApi;
import api.net.OrnamentApi;

import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.graphics.fresco.FrescoHelper;

import privilege.data.item.PrivilegeItem;
import privilege.data.store.PrivilegeStore;

/**
 * Loads the picture of a privilege or ornament by its id: a known bubble shows its own picture,
 * any other id the ornament preview from the CDN.
 */
public class PrivilegeImageLoader {

    public static void load(int id, RecyclingImageView imageView, ImageOptions options) {
        if (imageView == null) {
            return;
        }
        Uri uri = Uri.parse(buildUrl(id));
        imageView.setController(FrescoHelper.convertOption(imageView, uri, options).build());
    }

    /**
     * Downloads the bubble picture of privilegeId off the UI thread and hands the bitmap to
     * callback.onCallback(privilegeId, imageType, bitmap); a bubble that is not known or can't be
     * fetched ends in onTimeout(privilegeId).
     */
    public static void load(final int privilegeId, final int imageType, final Callback callback) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                PrivilegeItem item = PrivilegeStore.get(privilegeId);
                byte[] data = item == null || TextUtils.isEmpty(item.getPicture()) ? null
                        : BubbleVisitorApi.downloadBubbleImage(item.getPicture());
                Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap == null) {
                    callback.onTimeout(privilegeId);
                } else {
                    callback.onCallback(privilegeId, imageType, bitmap);
                }
            }
        });
    }

    private static String buildUrl(int id) {
        PrivilegeItem item = PrivilegeStore.get(id);
        if (item != null && !TextUtils.isEmpty(item.getPicture())) {
            return BubbleVisitorApi.getBubbleImageUrl(item.getPicture());
        }
        return OrnamentApi.buildOrnamentPreviewUrl(id);
    }
}
