/*
 * Keeps in-memory gift inventories per user id and per room id in SparseArrays, plus gift message
 * records per type, and forwards gift-bag requests and results to one GiftBagController. Response
 * code fills the maps through setUserGifts, setRoomGifts and addUserGift. Readers go through
 * getUserGiftList or getRoomGiftList, which store an empty list on a miss, so later adds land in
 * the cached list. The display methods lay stored counts over the fixed GOLD_GIFT_IDS set, while
 * getUserOtherGifts and getMaxComboCount work on the rest of the user's items and on combo recipes
 * from GiftCache.
 */
package gift.manager;

import android.util.SparseArray;

import api.cpp.request.GiftRequest;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.utils.DataUtils;

import gift.manager.controller.GiftBagController;

import gift.model.ExchangeRecipe;
import gift.model.GiftItem;
import gift.model.GiftRankItem;
import gift.model.GiftRecord;
import gift.model.GiftSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class GiftBagCache {

    private static GiftBagController bagController = new GiftBagController();
    /**
     * Keyed by user id. Each value is the same list object that getUserGiftList hands out, so
     * callers that change it change the cache.
     */
    private static SparseArray<List<GiftItem>> userBagGifts = new SparseArray<>();
    /**
     * Keyed by room id, with the same sharing of list objects as the user map.
     */
    private static SparseArray<List<GiftItem>> roomBagGifts = new SparseArray<>();
    /**
     * Keyed by the record type passed to setGiftRecords; lists are stored as given.
     */
    private static SparseArray<List<GiftRecord>> giftRecords = new SparseArray<>();

    /**
     * 请求礼物包信息
     */
    public static void requestGiftBag() {
        // The class lock covers only issuing the query; the returned data is not handled here.
        synchronized (GiftBagCache.class) {
            GiftRequest.queryUserGift(MasterManager.getMasterId());
        }
    }

    public static void refreshGiftBag(boolean queryGiftWall) {
        // The first argument is always true; queryGiftWall is passed through unchanged.
        if (bagController != null) {
            bagController.refresh(true, queryGiftWall);
        }
    }

    /**
     * 更新礼物包信息
     *
     * @param success     是否成功
     * @param giftBagList 包礼物列表
     */
    public static void updateGiftBag(boolean success, List<GiftRankItem> giftBagList) {
        if (bagController != null) {
            bagController.updateGiftBag(success, giftBagList);
        }
    }

    /**
     * @return 礼物包列表
     */
    public static List<GiftRankItem> getGiftBagList() {
        // Falls back to a new empty list rather than null, so callers can iterate without a check.
        return bagController != null ? bagController.getGiftBagList() : new ArrayList<GiftRankItem>();
    }

    /**
     * 礼物包是否已准备好
     */
    public static boolean isGiftBagReady() {
        return bagController != null && bagController.isReady();
    }

    /**
     * 设置查询到的礼物消息记录
     *
     * @param records 礼物消息记录
     */
    public static void setGiftRecords(List<GiftRecord> records, int type) {
        // Replaces any earlier list stored under the same type.
        giftRecords.put(type, records);
    }

    /**
     * 设置用户礼物
     */
    public static void setUserGifts(int userId, List<GiftItem> giftBag) {
        userBagGifts.put(userId, giftBag);
    }

    /**
     * 增加用户礼物数量
     */
    public static void addUserGift(int userId, GiftItem giftItem) {
        // Merges by gift id: an existing entry has the incoming count added, otherwise the
        // incoming item object itself is appended. Example: stored id 5 count 3 plus incoming id 5
        // count 2 leaves one entry, id 5 count 5.
        List<GiftItem> userGiftList = getUserGiftList(userId);
        for (GiftItem item : userGiftList) {
            if (item.getGiftId() == giftItem.getGiftId()) {
                item.setCount(item.getCount() + giftItem.getCount());
                return;
            }
        }
        userGiftList.add(giftItem);
    }

    /**
     * 获取用户礼物背包内所有礼物数量
     */
    public static int getUserGiftCount(int userId) {
        // Sums counts over every item, gold or not. An unknown user gets an empty list created and
        // stored, and the result is 0.
        int count = 0;
        List<GiftItem> userGiftList = getUserGiftList(userId);
        for (GiftItem giftItem : userGiftList) {
            count += giftItem.getCount();
        }
        return count;
    }

    /**
     * 获取用户礼物包里展示所要求的礼物列表
     *
     * @param includeEmpty true-包含有效礼物和数量为0的礼物 false-仅获取数量不为0的礼物
     * @return 礼物列表
     */
    public static List<GiftItem> getUserGiftsForDisplay(int userId, boolean includeEmpty) {
        // Seeds a zero-count item for each gold id, so every gold id appears in the result even
        // when the user holds none of it.
        SparseArray<GiftItem> giftItemList = new SparseArray<>();
        boolean contentValid = false;
        for (int giftId : GiftSource.GiftIds.GOLD_GIFT_IDS) {
            giftItemList.put(giftId, new GiftItem(giftId, 0));
        }
        List<GiftItem> userGifts = getUserGiftList(userId);
        for (GiftItem userGift : userGifts) {
            GiftItem giftItem = giftItemList.get(userGift.getGiftId());
            // Items whose id is not a gold id are ignored. Finding any gold id marks the content
            // valid, even if its stored count is 0.
            if (giftItem != null) {
                contentValid = true;
                giftItem.setCount(userGift.getCount());
            }
        }
        // If the user holds none of the gold ids, an empty list is returned whatever includeEmpty
        // is. Example: holding only one gold id with count 4 and includeEmpty false gives a
        // one-item list; holding only non-gold items gives an empty list.
        if (contentValid) {
            List<GiftItem> giftList = DataUtils.valueListAtSparseArray(giftItemList);
            if (!includeEmpty) {
                // Filtering goes through the iterator so entries can be dropped during the pass.
                Iterator<GiftItem> iterator = giftList.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().getCount() == 0) {
                        iterator.remove();
                    }
                }
            }
            return giftList;
        }
        return new ArrayList<>();
    }

    /**
     * 查询用户礼物列表
     */
    public static List<GiftItem> getUserGiftList(int userId) {
        // On a miss, the new empty list is stored before it is returned, so adds made through the
        // returned reference are kept.
        List<GiftItem> userGiftList = userBagGifts.get(userId);
        if (userGiftList == null) {
            userGiftList = new ArrayList<>();
            userBagGifts.put(userId, userGiftList);
        }
        return userGiftList;
    }

    /**
     * 获取非黄金礼物背包内容
     *
     * @param needSort 是否需要排序
     */
    public static List<GiftItem> getUserOtherGifts(int userId, boolean needSort) {
        List<GiftItem> giftItems = new ArrayList<>();
        List<GiftItem> userGiftList = getUserGiftList(userId);
        for (GiftItem giftItem : userGiftList) {
            boolean isGoldGift = false;
            // Linear scan of GOLD_GIFT_IDS for each item; GiftCache.splitGifts uses the same test.
            for (int goldGiftId : GiftSource.GiftIds.GOLD_GIFT_IDS) {
                if (giftItem.getGiftId() == goldGiftId) {
                    isGoldGift = true;
                    break;
                }
            }
            if (!isGoldGift) {
                // Adds the cached item objects themselves, so count changes made through the
                // result reach the cache.
                giftItems.add(giftItem);
            }
        }
        if (needSort) {
            // Sorting reorders only this new list, not the cached one.
            Collections.sort(giftItems, GiftItem.COMPARATOR);
        }
        return giftItems;
    }

    /**
     * 设置房间礼物
     */
    public static void setRoomGifts(int roomId, List<GiftItem> giftBag) {
        roomBagGifts.put(roomId, giftBag);
    }

    /**
     * 获取房间礼物列表
     */
    public static List<GiftItem> getRoomGiftList(int roomId) {
        // On a miss, stores an empty list for the room, just as getUserGiftList does for users.
        List<GiftItem> giftItems = roomBagGifts.get(roomId);
        if (giftItems == null) {
            giftItems = new ArrayList<>();
            roomBagGifts.put(roomId, giftItems);
        }
        return giftItems;
    }

    /**
     * 获取房间礼物背包内所有礼物数量
     */
    public static int getRoomGiftCount(int roomId) {
        int count = 0;
        List<GiftItem> bagGifts = getRoomGiftList(roomId);
        for (GiftItem bagGift : bagGifts) {
            count += bagGift.getCount();
        }
        return count;
    }

    /**
     * 获取房间礼物背包里展示所要求的礼物列表
     *
     * @param includeEmpty true-包含有效礼物和数量为0的礼物 false-仅获取数量不为0的礼物
     * @return 礼物列表
     */
    public static List<GiftItem> getRoomGiftsForDisplay(int roomId, boolean includeEmpty) {
        // Same overlay as getUserGiftsForDisplay, applied to the room's list.
        SparseArray<GiftItem> giftItemList = new SparseArray<>();
        boolean contentValid = false;
        for (int giftId : GiftSource.GiftIds.GOLD_GIFT_IDS) {
            giftItemList.put(giftId, new GiftItem(giftId, 0));
        }
        List<GiftItem> bagGifts = getRoomGiftList(roomId);
        for (GiftItem roomGift : bagGifts) {
            GiftItem giftItem = giftItemList.get(roomGift.getGiftId());
            if (giftItem != null) {
                contentValid = true;
                giftItem.setCount(roomGift.getCount());
            }
        }
        if (contentValid) {
            List<GiftItem> giftList = DataUtils.valueListAtSparseArray(giftItemList);
            if (!includeEmpty) {
                Iterator<GiftItem> iterator = giftList.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().getCount() == 0) {
                        iterator.remove();
                    }
                }
            }
            return giftList;
        }
        return new ArrayList<>();
    }

    /**
     * @return 计算最大组合数量
     */
    public static int getMaxComboCount(int comboGiftId) {
        // Uses GiftCache's recipe for the id and the master user's items. Each material limits the
        // result to owned count divided by required count, using integer division, and the
        // smallest limit wins. Example: materials 3×A and 2×B with 10 A and 5 B owned gives min(3,
        // 2) = 2.
        ExchangeRecipe giftCombo = GiftCache.getGiftCombo(comboGiftId);
        List<GiftItem> userGiftList = getUserGiftList(MasterManager.getMasterId());
        int maxComboCount = Integer.MAX_VALUE;
        for (GiftItem requiredGift : giftCombo.getMaterials()) {
            boolean found = false;
            for (GiftItem giftItem : userGiftList) {
                if (requiredGift.getGiftId() == giftItem.getGiftId()) {
                    found = true;
                    int count = giftItem.getCount() / requiredGift.getCount();
                    if (count < maxComboCount) {
                        maxComboCount = count;
                    }
                    break;
                }
            }
            // A material the user lacks, or one that brings the limit to zero, ends the scan with
            // 0. A recipe with no materials returns Integer.MAX_VALUE.
            if (!found || maxComboCount == 0) {
                return 0;
            }
        }
        return maxComboCount;
    }

    /**
     * 获取礼物消息记录
     */
    public static List<GiftRecord> getGiftRecords(int id) {
        // Returns a new empty list when nothing is stored for the id; that default is not saved
        // into the map.
        return giftRecords.get(id, new ArrayList<>());
    }
}
