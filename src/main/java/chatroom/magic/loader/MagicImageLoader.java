/*
 * Turns a magic's resource pack into a one-shot AnimationDrawable. loadAnimation moves the work
 * onto the common thread and first tries the frames already on disk. Only if none decode does it
 * ask ChatRoomWebApi to download the pack, and then it builds again. The callback gets a drawable
 * only when one is built; load is a plain alias.
 */
package chatroom.magic.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.util.Arrays;

import api.net.ChatRoomWebApi;
import chatroom.core.manager.RoomListManager;
import chatroom.core.model.GiftImageRequest;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import common.cache.PathUtil;

/**
 * Loads a magic's animation: the frames of its resource pack (downloaded and unpacked on first
 * use), played in file-name order.
 */
public class MagicImageLoader {
    private static final int FRAME_MILLIS = 100;

    public static void load(GiftImageRequest request, RoomListManager.AnimationCallback callback) {
        loadAnimation(request, callback);
    }

    public static void loadAnimation(GiftImageRequest request, RoomListManager.AnimationCallback callback) {
        if (request == null || callback == null) return;
        // The magic id wins when nonzero. If both ids are 0 there is no pack, and the callback is
        // never called.
        final int packId = request.getMagicId() != 0 ? request.getMagicId() : request.getId();
        if (packId == 0) return;
        Dispatcher.runOnCommonThread(() -> {
            AnimationDrawable drawable = buildFromPack(packId);
            if (drawable != null) {
                callback.onComplete(drawable);
                return;
            }
            // A failed download, or a pack that still yields no frame, ends without calling the
            // callback.
            ChatRoomWebApi.downloadResourcePack(packId, result -> {
                if (result.isSuccess()) {
                    AnimationDrawable downloaded = buildFromPack(packId);
                    if (downloaded != null) callback.onComplete(downloaded);
                }
            });
        });
    }

    private static AnimationDrawable buildFromPack(int packId) {
        File dir = new File(PathUtil.getResourcePackDir(packId));
        File[] files = dir.listFiles((d, name) -> name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".webp"));
        if (files == null || files.length == 0) return null;
        // Sorts by path, character by character: frame01 to frame10 play in order, but frame10
        // would come before frame2.
        Arrays.sort(files);
        AnimationDrawable animation = new AnimationDrawable();
        for (File file : files) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap != null) {
                // Files that fail to decode are skipped. Each frame lasts 100 ms, so 10 frames
                // play for one second.
                animation.addFrame(new BitmapDrawable(AppUtils.getContext().getResources(), bitmap), FRAME_MILLIS);
            }
        }
        if (animation.getNumberOfFrames() == 0) return null;
        animation.setOneShot(true);
        return animation;
    }
}
