/*
 * Caches data fetched from ChatRoomWebApi in static lists and loads room background images through
 * Fresco. refreshRoomList groups the background list by id into RoomCategory entries.
 * refreshRoomsByType splits the magic list into normal and special entries. Each list is replaced
 * under a lock on the list object itself. A MessageProxy message is posted only after a successful
 * fetch, so listeners can then read the new contents through the getters, which return copies. A
 * failed fetch leaves earlier contents in place.
 */
package chatroom.core.manager;

import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;

import api.ImageConstants;
import api.net.ApiResult;
import api.net.ChatRoomWebApi;
import api.net.CompletionListener;

import chatroom.core.model.GiftImageRequest;
import chatroom.core.model.RoomBackground;
import chatroom.core.model.RoomCategory;
import chatroom.core.model.RoomCategoryItem;

import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.graphics.fresco.FrescoHelper;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 房间通用的一些工具方法.
 *
 */
public class RoomListManager {

    /**
     * Replaced as a whole by refreshRoomList, and guarded by locking on this list object.
     */
    private static List<RoomCategory> roomCategories = new ArrayList<>();
    private static List<GiftImageRequest> normalRooms = new ArrayList<>();
    private static List<GiftImageRequest> specialRooms = new ArrayList<>();

    /**
     * 将带id相同的房间进行分组.
     */
    private static List<RoomCategory> groupRoomsById(List<? extends RoomCategoryItem> rooms) {
        List<RoomCategory> result = new ArrayList<>();
        List<RoomCategoryItem> uniqueCatItem = new ArrayList<>();
        // lastId only skips runs of equal ids. Because it starts at -1, an item with id -1
        // appearing before any other id is skipped.
        int lastId = -1;
        if (!rooms.isEmpty()) {
            for (RoomCategoryItem room : rooms) {
                // Null items and consecutive repeats are skipped. A non-adjacent repeat is caught
                // by the scan of uniqueCatItem below.
                if (room == null || lastId == room.getId()) {
                    continue;
                }
                lastId = room.getId();
                boolean isExist = false;
                for (RoomCategoryItem item : uniqueCatItem) {
                    if (lastId == item.getId()) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) uniqueCatItem.add(room);
            }
        }

        if (!uniqueCatItem.isEmpty()) {
            for (RoomCategoryItem item : uniqueCatItem) {
                //找出id相同的
                RoomCategory roomCategory = new RoomCategory();
                roomCategory.setId(item.getId());
                // Each category takes its name from the first item seen with that id.
                roomCategory.setName(item.getName());
                List<RoomCategoryItem> list = new ArrayList<>();
                // Collects every item with this id in input order, including non-adjacent ones.
                // Ids [5, 5, 2, 5] give category 5 with three items and category 2 with one.
                for (RoomCategoryItem room : rooms) {
                    if (room != null && item.getId() == room.getId()) {
                        list.add(room);
                    }
                }
                roomCategory.setItems(list);
                result.add(roomCategory);
            }
        }
        return result;
    }

    /**
     * 刷新房间列表数据.
     */
    public static void refreshRoomList() {
        ChatRoomWebApi.getRoomBackgroundList(new CompletionListener<List<RoomBackground>>() {
            @Override
            public void onCompleted(ApiResult<List<RoomBackground>> result) {
                if (result.isSuccess()) {
                    List<RoomCategory> list = groupRoomsById(result.getData());

                    // Cleared and refilled under the lock, so a reader holding the lock sees
                    // either the old or the new list.
                    synchronized (roomCategories) {
                        roomCategories.clear();
                        roomCategories.addAll(list);
                    }
                    MessageProxy.sendMessage(40120261);
                }
            }
        });
    }

    /**
     * 刷新房间列表数据.
     */
    public static void refreshRoomsByType(int type) {
        ChatRoomWebApi.getMagicList(type, new CompletionListener<List<GiftImageRequest>>() {
            @Override
            public void onCompleted(ApiResult<List<GiftImageRequest>> result) {
                if (result.isSuccess()) {
                    List<GiftImageRequest> normal = new ArrayList<>();
                    List<GiftImageRequest> special = new ArrayList<>();

                    List<GiftImageRequest> list = result.getData();
                    // The data list must be non-null because isEmpty is called on it.
                    if (!list.isEmpty()) {
                        for (GiftImageRequest item : list) {
                            // Any type other than SPECIAL counts as normal.
                            if (item.getType() == GiftImageRequest.Type.SPECIAL) {
                                special.add(item);
                            } else {
                                normal.add(item);
                            }
                        }
                    }

                    // The two lists are swapped under separate locks, one after the other.
                    synchronized (normalRooms) {
                        normalRooms.clear();
                        normalRooms.addAll(normal);
                    }

                    synchronized (specialRooms) {
                        specialRooms.clear();
                        specialRooms.addAll(special);
                    }
                    MessageProxy.sendMessage(40120262);
                }
            }
        });
    }

    public static List<GiftImageRequest> getNormalRooms() {
        synchronized (normalRooms) {
            // Returns a copy, so callers can iterate without holding the lock.
            return new ArrayList<>(normalRooms);
        }
    }

    public static List<GiftImageRequest> getSpecialRooms() {
        synchronized (specialRooms) {
            return new ArrayList<>(specialRooms);
        }
    }

    public static void showRoomImage(int bgId, RecyclingImageView view, ImageOptions options) {
        // A null view is ignored.
        if (view == null) return;
        loadImageWithFresco(bgId, ImageConstants.ImageType.BACKGROUND, view, options);

    }

    /*************************** Load use fresco *****************************/
    private static void loadImageWithFresco(int bgId, int imageType, RecyclingImageView imageView, ImageOptions options) {
        final PipelineDraweeControllerBuilder builder = FrescoHelper.convertOption(imageView, buildImageUri(bgId, imageType), options);
        // The low-resolution request always uses the BACKGROUND type. Through showRoomImage both
        // URIs are therefore the same.
        builder.setLowResImageRequest(ImageRequest.fromUri(buildImageUri(bgId, ImageConstants.ImageType.BACKGROUND)));

        imageView.setController(builder.build());
    }

    private static Uri buildImageUri(int bgid, int imageType) {
        // ChatRoomWebApi builds the URL string, which is parsed as is.
        return Uri.parse(ChatRoomWebApi.buildRoomBackgroundUrl(bgid, imageType));
    }

    public interface AnimationCallback {
        void onComplete(AnimationDrawable drawable);
    }
}
