/*
 * Holds in-memory lookups of gift configuration, rebuilt from ConfigDatabase tables: gift types,
 * products by id, currently valid products grouped by shop id, bundles, and combo recipes.
 * requestAll fetches three server lists through GiftApi. Each successful callback saves the data
 * to its table, reloads the matching cache from that table, and then posts a message, so the maps
 * are filled from the database rather than from the response. reloadAll rebuilds every cache from
 * what is already stored, and each reload locks its own collection while clearing and refilling
 * it.
 */
package gift.manager;

import android.text.TextUtils;
import android.util.SparseArray;

import api.net.ApiResult;
import api.net.CompletionListener;
import api.net.GiftApi;

import app.database.ConfigDatabase;

import app.db.config.GiftBeanTable;
import app.db.config.GiftGeneratorTable;
import app.db.config.GiftProductTable;
import app.db.config.GiftShopTable;

import cn.velmeria.common.torvedor.config.configfield.ServerConfig;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.fresco.FrescoHelper;
import cn.velmeria.lmkit.utils.Combo2;
import cn.velmeria.lmkit.utils.DataUtils;

import gift.model.ExchangeRecipe;
import gift.model.GiftBean;
import gift.model.GiftBundle;
import gift.model.GiftInfo;
import gift.model.GiftItem;
import gift.model.GiftSource;

import gift.image.GiftImages;

import common.settings.UserSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 礼物缓存
 */
public class GiftCache {

    /**
     * Keyed by the bean's id.
     */
    private static final SparseArray<GiftBean> giftTypes = new SparseArray<>();
    /**
     * Keyed by shop id. Holds only products that were valid at the last reloadGifts call, with
     * each list sorted by GiftInfo's natural order.
     */
    private static final SparseArray<List<GiftInfo>> roomGifts = new SparseArray<>();
    /**
     * Keyed by product id and holds every loaded product, valid or not. It is not cleared on
     * reload, so entries from earlier loads stay until a product with the same id overwrites them.
     */
    private static final SparseArray<GiftInfo> giftById = new SparseArray<>();
    private static final List<GiftBundle> giftBundles = new ArrayList<>();
    /**
     * Keyed by the gift id that each recipe produces; a later recipe with the same id overwrites
     * an earlier one.
     */
    private static final SparseArray<ExchangeRecipe> giftCombos = new SparseArray<>();

    /**
     * 加载所有礼物缓存
     */
    public static void reloadAll() {
        // The class lock stops two reloadAll calls from interleaving. The single reload methods
        // called elsewhere take only their own collection's lock.
        synchronized (GiftCache.class) {
            reloadGiftTypes();
            reloadGifts();
            reloadBundles();
            reloadCombos();
        }
    }

    /**
     * 请求所有礼物数据
     */
    public static void requestAll() {
        // Each of the three callbacks reloads only the cache for the data it received.
        requestGiftProducts();
        requestGiftBeans();
        requestGiftCombos();
    }

    /**
     * 请求套餐和礼物信息
     */
    private static void requestGiftProducts() {
        GiftApi.getGiftShopProducts(new CompletionListener<Combo2<List<GiftBundle>, List<GiftInfo>>>() {
            @Override
            public void onCompleted(ApiResult<Combo2<List<GiftBundle>, List<GiftInfo>>> result) {
                // A failed result leaves both the tables and the caches as they were.
                if (result.isSuccess()) {
                    // getV1 holds the bundles and getV2 the products, as the Combo2 type declares.
                    // Both are saved before either cache is reloaded.
                    DatabaseManager.getDataTable(ConfigDatabase.class, GiftShopTable.class).saveGiftShops(result.getData().getV1());
                    DatabaseManager.getDataTable(ConfigDatabase.class, GiftProductTable.class).saveGiftProducts(result.getData().getV2());
                    GiftCache.reloadBundles();

                    GiftCache.reloadGifts();
                    // Posted only after both caches have been reloaded.
                    MessageProxy.sendEmptyMessage(40150004);
                }
            }
        });
    }

    /**
     * 请求礼物类型信息
     */
    private static void requestGiftBeans() {
        GiftApi.getGiftBean(new CompletionListener<List<GiftBean>>() {
            @Override
            public void onCompleted(ApiResult<List<GiftBean>> result) {
                if (result.isSuccess()) {
                    DatabaseManager.getDataTable(ConfigDatabase.class, GiftBeanTable.class).saveGiftBeans(result.getData());
                    reloadGiftTypes();
                    MessageProxy.sendEmptyMessage(40150005);
                }
            }
        });
    }

    /**
     * 请求礼物发生器配置
     */
    private static void requestGiftCombos() {
        GiftApi.getGiftGenerator(new CompletionListener<List<ExchangeRecipe>>() {
            @Override
            public void onCompleted(ApiResult<List<ExchangeRecipe>> result) {
                if (result.isSuccess()) {
                    DatabaseManager.getDataTable(ConfigDatabase.class, GiftGeneratorTable.class).saveGiftGenerators(result.getData());
                    reloadCombos();
                    MessageProxy.sendEmptyMessage(40150006);
                }
            }
        });
    }

    /**
     * 加载礼物类型缓存
     */
    public static void reloadGiftTypes() {
        synchronized (giftTypes) {
            giftTypes.clear();
            for (GiftBean giftBean : DatabaseManager.getDataTable(ConfigDatabase.class, GiftBeanTable.class).loadGiftBeans()) {
                giftTypes.put(giftBean.getId(), giftBean);
            }
        }
    }

    /**
     * 加载礼物信息缓存
     */
    public static void reloadGifts() {
        synchronized (roomGifts) {
            roomGifts.clear();
            // The list is kept so the cache-clearing step below can walk every product, not only
            // the valid ones.
            List<GiftInfo> giftInfoList = DatabaseManager.getDataTable(ConfigDatabase.class, GiftProductTable.class).loadGiftProducts();
            for (GiftInfo giftInfo : giftInfoList) {
                // Every product goes into giftById before the validity filter is applied.
                giftById.put(giftInfo.getId(), giftInfo);

                // Current time in seconds, compared with the begin and end dates as exclusive
                // bounds. Example: with begin 100 and end 200, time 150 passes, while 100 or 200
                // does not.
                long currentSeconds = System.currentTimeMillis() / 1000L;
                if (giftInfo.isValid() && giftInfo.getBeginDate() < currentSeconds && giftInfo.getEndDate() > currentSeconds) {
                    // Groups products by shop id, creating each shop's list on first use.
                    List<GiftInfo> giftInfos = roomGifts.get(giftInfo.getShopId());
                    if (giftInfos == null) {
                        giftInfos = new ArrayList<>();
                        roomGifts.put(giftInfo.getShopId(), giftInfos);
                    }
                    giftInfos.add(giftInfo);
                }
            }
            // Sorting after grouping orders each shop list by GiftInfo's compareTo.
            for (int i = 0; i < roomGifts.size(); i++) {
                Collections.sort(roomGifts.valueAt(i));
            }

            // 一次性清除礼物图片缓存
            if (UserSettings.isClearGiftCache()) {
                // While the setting is on, evicts the bitmap cached under each product's "product"
                // icon URI, which must match what showProductIcon loads. The setting is then
                // turned off, so this runs once.
                for (GiftInfo giftInfo : giftInfoList) {
                    FrescoHelper.clearBitMapCacheByUri(GiftImages.buildIconUri(giftInfo.getId(), "product", false));
                }
                UserSettings.setClearGiftCache(false);
            }
        }
    }

    /**
     * 加载礼物套餐缓存
     */
    public static void reloadBundles() {
        synchronized (giftBundles) {
            // The bundle list is replaced as a whole by the table contents.
            giftBundles.clear();
            List<GiftBundle> giftShopList = DatabaseManager.getDataTable(ConfigDatabase.class, GiftShopTable.class).loadGiftShops();
            giftBundles.addAll(giftShopList);
        }
    }

    /**
     * 加载礼物组合缓存
     */
    public static void reloadCombos() {
        synchronized (giftCombos) {
            giftCombos.clear();
            for (ExchangeRecipe recipe : DatabaseManager.getDataTable(ConfigDatabase.class, GiftGeneratorTable.class).loadGiftGenerators()) {
                giftCombos.put(recipe.getGiftId(), recipe);
            }
        }
    }

    /**
     * @return 获取所有礼物类型
     */
    public static List<GiftBean> getAllGiftTypes() {
        // Returns one bean per gold id, in GOLD_GIFT_IDS order. A type missing from the cache is
        // replaced by a bean built from its id alone.
        List<GiftBean> giftTypeList = new ArrayList<>();
        for (int giftType : GiftSource.GiftIds.GOLD_GIFT_IDS) {
            GiftBean giftBean = getGiftType(giftType);
            if (giftBean == null) {
                giftBean = new GiftBean(giftType);
            }
            giftTypeList.add(giftBean);
        }
        return giftTypeList;
    }

    /**
     * @return 获取礼物类型
     */
    public static GiftBean getGiftType(int giftTypeId) {
        return giftTypes.get(giftTypeId);
    }

    /**
     * @return 获取礼物类型名
     */
    public static String getGiftTypeName(int giftTypeId) {
        GiftBean giftType = getGiftType(giftTypeId);
        // An unknown type gives an empty name rather than null.
        return giftType != null ? giftType.getName() : "";
    }

    /**
     * 获取房间礼物列表
     */
    public static List<GiftInfo> getRoomGifts(int roomId) {
        // A missing shop id yields a new empty list that is not stored; stored lists are returned
        // directly.
        return roomGifts.get(roomId, new ArrayList<>());
    }

    /**
     * 获取礼物信息
     */
    public static GiftInfo getGift(int giftId) {
        return giftById.get(giftId);
    }

    /**
     * @return 获取礼物名
     */
    public static String getGiftName(int giftId) {
        GiftInfo giftInfo = getGift(giftId);
        return giftInfo != null ? giftInfo.getName() : "";
    }

    /**
     * 获取用户长按礼物配置列表
     *
     * @return 包含有效礼物的列表
     */
    public static List<GiftInfo> getLongPressGifts() {
        // The config value is a comma-separated list of product ids; an empty or missing value
        // gives an empty list.
        String giftIdListStr = ServerConfig.getString(ServerConfig.ROOM_LONG_PRESS_GIFT_LIST, "");
        if (TextUtils.isEmpty(giftIdListStr)) {
            return new ArrayList<>();
        }

        String[] giftIds = giftIdListStr.split(",");
        List<GiftInfo> giftList = new ArrayList<>();
        for (String giftIdStr : giftIds) {
            // Bad tokens are logged and skipped, and ids not found in giftById are dropped; the
            // result keeps config order. Tokens are not trimmed, so " 7" fails parsing. Example:
            // "3,x,7" with only 7 known gives a list holding gift 7.
            try {
                int giftId = Integer.parseInt(giftIdStr);
                GiftInfo gift = GiftCache.getGift(giftId);
                if (gift != null) {
                    giftList.add(gift);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return giftList;
    }

    /**
     * @return 获取所有礼物组合
     */
    public static List<ExchangeRecipe> getGiftCombos() {
        // Collects the recipe values into a list.
        return DataUtils.valueListAtSparseArray(giftCombos);
    }

    /**
     * @return 获取礼物组合
     */
    public static ExchangeRecipe getGiftCombo(int giftId) {
        return giftCombos.get(giftId);
    }

    /**
     * 将礼物列表分割为黄金礼物和其他礼物
     *
     * @return combo2
     */
    public static Combo2<List<GiftItem>, List<GiftItem>> splitGifts(List<GiftItem> giftItems) {
        // Splits the items in one pass, keeping input order within each half; V1 holds the gold
        // items and V2 the rest.
        List<GiftItem> goldGifts = new ArrayList<>();
        List<GiftItem> otherGifts = new ArrayList<>();
        for (GiftItem giftItem : giftItems) {
            boolean isGold = false;
            for (int goldId : GiftSource.GiftIds.GOLD_GIFT_IDS) {
                if (giftItem.getGiftId() == goldId) {
                    goldGifts.add(giftItem);
                    isGold = true;
                    break;
                }
            }
            if (!isGold) {
                otherGifts.add(giftItem);
            }
        }
        return new Combo2<>(goldGifts, otherGifts);
    }

}
