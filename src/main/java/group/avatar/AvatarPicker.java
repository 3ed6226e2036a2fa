/*
 * Lets the current user pick one image, written to the shared temp image path. After a successful
 * pick it caches that image as the avatar and sends a notification; uploadAvatar later sends the
 * same file to the server. All three steps rely on the same temp path, so openGallery must run
 * first.
 */
package group.avatar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import api.net.GroupApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import common.cache.PathUtil;
import common.provider.ApkUriHelper;
import common.gallery_new.PhotoPicker;

import java.io.File;
import java.util.ArrayList;

public class AvatarPicker {

    public static void openGallery(Activity activity) {
        // The output file is exposed through a content Uri, so the picker can write into the temp
        // path.
        Uri outputUri = ApkUriHelper.getUriForFile(activity, new File(PathUtil.getTempImagePath()));

        // Single selection with no crop and no preselected paths; the picked image goes to
        // outputUri.
        PhotoPicker.builder()
                .selectPaths(new ArrayList<String>())
                .maxCount(1)
                .output(outputUri)
                .crop(false)
                .start(activity);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        AppLogger.d("onSelectCallback, requestCode:" + requestCode + " resultCode:" + resultCode);

        // A cancelled pick or a missing activity does nothing.
        if (activity == null || resultCode != Activity.RESULT_OK) {
            return;
        }

        AppLogger.d("onSelectCallback, requestCode:" + requestCode + " resultCode:" + resultCode);

        switch (requestCode) {
            // Only request code 20088 is handled. The old entries are evicted first and the new
            // file is then written under the current user's id, so the pipeline does not keep
            // serving the previous image.
            case 20088: {

                GroupAvatarLoader.clearAvatarCache(MasterManager.getMasterId());
                GroupAvatarLoader.cacheAvatar(MasterManager.getMasterId(), PathUtil.getTempImagePath());

                // Notifies other parts of the app through MessageProxy with an empty message.
                MessageProxy.sendEmptyMessage(40130035);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Uploads the temp image for the current user. On success the cached avatar is evicted so the
     * next load fetches the new one. The optional callback is called on both success and failure.
     */
    public static void uploadAvatar(String svga, final UploadCallback callback) {

        GroupApi.uploadAvatar(MasterManager.getMasterId(), PathUtil.getTempImagePath(), svga, new GroupApi.ResultCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    GroupAvatarLoader.clearAvatarCache(MasterManager.getMasterId());
                }

                if (callback != null) {
                    callback.onResult(success);
                }
            }
        });
    }

    public interface UploadCallback {
        void onResult(boolean success);
    }
}
