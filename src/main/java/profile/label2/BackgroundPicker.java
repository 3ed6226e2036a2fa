/*
 * Starts a single-photo picker that crops into the temp image path. When the host activity
 * forwards the result, the class uploads that file as the master's background. pick and
 * handleActivityResult share the request code and the temp path, so the upload reads the file the
 * cropper wrote.
 */
package profile.label2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;

import api.net.BackgroundUploader;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.cache.PathUtil;
import common.cache.UserCardLoader;
import common.gallery_new.PhotoPicker;
import common.provider.ApkUriHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks and crops one photo into a temporary file and uploads it as the master's profile
 * background; the result goes out as message 40030033 (arg1 0 or -1, arg2 the master id).
 */
public class BackgroundPicker {

    private static final int REQUEST_CODE = 6709;

    public static void pick(Activity activity) {
        Uri outputUri = ApkUriHelper.getUriForFile(activity, new File(PathUtil.getTempImagePath()));
        PhotoPicker.builder()
                .setPathList(new ArrayList<String>())
                .setMaxSelectionCount(1)
                .setCropWithSize(outputUri, new Rect(0, 0, 1080, 1080))
                .startForResult(activity, REQUEST_CODE);
    }

    public static void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Other request codes, cancelled picks and a null activity are ignored, so the host can
        // forward every activity result here.
        if (activity == null || requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK) {
            return;
        }
        final int masterId = MasterManager.getMasterId();
        BackgroundUploader.uploadBackground(masterId, UserCardLoader.getUserName(masterId),
                PathUtil.getTempImagePath(), 0, new BackgroundUploader.UploadCallback() {
                    @Override
                    public void onResult(boolean success, String urlInfo) {
                        if (success) {
                            // The user card cache is cleared only on success, so cards are fetched
                            // again with the new background. The message goes out either way.
                            UserCardLoader.clearCache();
                        }
                        MessageProxy.sendMessage(40030033, success ? 0 : -1, masterId);
                    }
                });
    }
}
