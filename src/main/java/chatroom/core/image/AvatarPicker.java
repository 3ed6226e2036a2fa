/*
 * Handles picking and uploading a room avatar. openGallery starts the photo picker for one image,
 * cropped into the avatar crop path. onSelectResult receives the activity result and posts message
 * 40120041 for request code 20088. uploadAvatar sends the cropped file and, on success, evicts the
 * cached avatars for the current user's id so they load again.
 */
package chatroom.core.image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import api.net.ChatRoomWebApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import common.cache.PathUtil;
import common.gallery_new.PhotoPicker;
import common.provider.ApkUriHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * 房间头像操作类
 */
public class AvatarPicker {

    public static void openGallery(Activity activity) {
        ArrayList<String> selectedList = new ArrayList<>();

        // The crop target is the fixed avatar crop path wrapped as a URI by ApkUriHelper, so every
        // pick writes the same file.
        Uri cropuri = ApkUriHelper.getUriForFile(activity, new File(PathUtil.getAvatarCropPath()));

        PhotoPicker.builder()
                .setSelectedPhotos(selectedList)
                .setPhotoCount(1)
                .setCropUri(cropuri)
                .setPreviewEnabled(false)
                .start(activity);
    }

    public static void onSelectResult(Activity activity, int requestCode, int resultCode, Intent data) {
        AppLogger.d("onSelectCallback, requestCode:" + requestCode + " resultCode:" + resultCode);

        // A null activity or a result other than RESULT_OK stops here, so no message is posted.
        if (activity == null || resultCode != Activity.RESULT_OK) {
            return;
        }

        AppLogger.d("onSelectCallback, requestCode:" + requestCode + " resultCode:" + resultCode );
        if (requestCode == 20088) {
            MessageProxy.sendEmptyMessage(40120041);
        }
    }

    public static void uploadAvatar(String path, final UploadCallback callback) {
        // The master id and the crop path are both passed along with the given path.
        ChatRoomWebApi.uploadAvatar(MasterManager.getMasterId(), PathUtil.getAvatarCropPath(), path,
                new ChatRoomWebApi.BoolCallback() {
                    @Override
                    public void onResult(boolean result) {
                        if (result) {
                            // The master id serves as the room id for eviction, and the cache is
                            // cleared only when the upload succeeds. The callback receives the
                            // result either way, and a null callback is allowed.
                            AvatarImageLoader.evictAvatarCache(MasterManager.getMasterId());
                        }
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                });
    }

    public interface UploadCallback {
        void onResult(boolean status);
    }
}
