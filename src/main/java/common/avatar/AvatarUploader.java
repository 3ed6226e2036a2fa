/*
 * Lets the master user pick or shoot a new avatar and upload it. launchAvatarPicker opens a
 * single-choice picker whose camera output goes to the temp avatar path. The host activity
 * forwards its result to onPickerResult, which calls uploadAvatar on success. uploadAvatar sends
 * the file at that same path, then clears cached avatar images and posts a result message.
 */
package common.avatar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import api.net.AvatarApi;

import chatroom.core.image.AvatarImageLoader;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import common.cache.PathUtil;
import common.cache.UserCardLoader;
import common.gallery_new.PhotoPicker;
import common.provider.ApkUriHelper;

import java.io.File;
import java.util.ArrayList;

public class AvatarUploader  {

    public static void launchAvatarPicker(Activity activity) {
        // The temp file is wrapped in a content Uri so the picker's camera can write to it, and
        // uploadAvatar later reads the same path back.
        Uri takePhotoUri = ApkUriHelper.getUriForFile(activity, new File(PathUtil.getTempAvatarPath()));
        PhotoPicker.builder()
                .setSelected(new ArrayList<String>())
                .setMaxCount(1)
                .setOutputUri(takePhotoUri)
                .setCrop(false)
                .start(activity);
    }

    public static void onPickerResult(Activity activity, int requestCode, int resultCode, Intent data) {
        AppLogger.d("onSelectCallback, requestCode:" + requestCode + " resultCode:" + resultCode);
        // A null activity or a cancelled or failed pick ends here with nothing uploaded.
        if (activity == null || resultCode != Activity.RESULT_OK) {
            return;
        }

        // Only request code 20088 leads to an upload; other codes are ignored.
        switch (requestCode) {
            case 20088:
                uploadAvatar();
                break;
        }
    }

    private static UploadListener loader;

    public interface UploadListener {
        void onDone();
    }

    public static void uploadAvatar() {
        if (loader != null) {
            loader.onDone();
        }

        // The id is read once and captured, so both result messages carry the id that was current
        // when the upload started.
        final int masterId = MasterManager.getMasterId();
        String masterName = "";
        // A failing name lookup is swallowed, and the upload goes on with an empty name.
        try {
            masterName = MasterManager.getMasterName();
        } catch (Exception ignored) {}

        AvatarApi.uploadAvatar(masterId, masterName, PathUtil.getTempAvatarPath(), new AvatarApi.UploadCallback() {
            @Override
            public void onUploaded(boolean success) {
                if (success) {
                    // On success the caches that may hold the old picture are cleared so the next
                    // load fetches the new one. The message then carries 0, while a failure sends
                    // -1 with the same id.
                    UserCardLoader.clearCache();
                    OrnamentAvatarLoader.evictAvatarCache(MasterManager.getMasterId());
                    AvatarImageLoader.evictAvatarCache(MasterManager.getMasterId());
                    MessageProxy.sendMessage(40030005, 0, masterId);
                } else {
                    MessageProxy.sendMessage(40030005, -1, masterId);
                }
            }
        });
        loader = null;
    }

}
