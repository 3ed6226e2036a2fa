/*
 * Holds the static ornament state that the shop screens share: a controller with one set per type,
 * a per-type cache of ornament icons, a per-type record of the user's current or pending ornament,
 * type display names and request states. reload or refresh fires the list, current-ornament and
 * bubble requests and replaces the controller. The list result then refills the controller's sets,
 * rebuilds the bubble set from privileges and posts 40300001 so screens rebuild. The purchase
 * helpers act on the controller's current selection.
 */
package ornament.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.util.SparseIntArray;

import api.net.ApiResult;
import api.net.OrnamentApi;
import api.cpp.request.MsgBubbleApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.cache.UserHonorCache;
import common.settings.UserSettings;

import gift.manager.GiftCache;
import gift.model.ExchangeRecipe;

import java.util.ArrayList;
import java.util.List;

import ornament.model.Ornament;
import ornament.model.OrnamentController;
import ornament.model.OrnamentIcon;
import ornament.model.OrnamentSet;
import ornament.model.fly.BubbleOrnament;
import ornament.model.fly.CategoryInfo;
import ornament.model.fly.ShopOrnament;

import privilege.data.store.PrivilegeStore;
import privilege.data.item.PrivilegeItem;

public class OrnamentManager {
    /**
     * Replaced by a new instance on each rebuildManager call, so a caller holding an old reference
     * stays on stale sets.
     */
    private static OrnamentController manager;
    /**
     * Icon cache keyed by type, then by id; reads and writes outside reload lock on this map
     * itself.
     */
    private static final SparseArray<SparseArray<OrnamentIcon>> ornamentsByType = new SparseArray<>();
    /**
     * Per type, the ornaments currently set or pending for the user, keyed by id.
     * setSelectedOrnament leaves at most one entry per type, while updatePendingOrnaments can
     * store several.
     */
    private static final SparseArray<SparseArray<OrnamentIcon>> pendingByType = new SparseArray<>();
    /**
     * Type id to display name, filled by reload. getTypeIdByName reads it in reverse, so pages
     * built before reload resolve to type 0.
     */
    private static final SparseArray<String> typeNames = new SparseArray<>();
    /**
     * Request state per type; getRequestState returns -1 for a type that was never set.
     */
    private static final SparseIntArray requestStates = new SparseIntArray();

    public static OrnamentController getManager() {
        return manager;
    }

    /**
     * Empties the caches and names before requesting again, so no earlier icon survives. refresh
     * issues the same requests without this reset.
     */
    public static void reload() {
        ornamentsByType.clear();
        pendingByType.clear();
        typeNames.clear();
        typeNames.put(1, AppUtils.getContext().getString(R.string.ornament_type_headwear));
        typeNames.put(2, AppUtils.getContext().getString(R.string.ornament_type_pendent));
        typeNames.put(3, AppUtils.getContext().getString(R.string.ornament_type_fly));
        typeNames.put(10000, AppUtils.getContext().getString(R.string.ornament_type_bubble));
        typeNames.put(4, AppUtils.getContext().getString(R.string.ornament_type_monuts));
        api.cpp.request.OrnamentApi.getOrnamentList();
        api.cpp.request.OrnamentApi.queryCurOrnament(MasterManager.getMasterId());
        MsgBubbleApi.getMsgBubbleList();
        rebuildManager();
    }

    public static void refresh() {
        api.cpp.request.OrnamentApi.getOrnamentList();
        api.cpp.request.OrnamentApi.queryCurOrnament(MasterManager.getMasterId());
        MsgBubbleApi.getMsgBubbleList();
        rebuildManager();
    }

    /**
     * Installs an empty controller before requesting the list, so the result callback fills the
     * new instance.
     */
    public static void rebuildManager() {
        manager = null;
        manager = new OrnamentController();
        requestOrnaments();
    }

    public static void putOrnament(OrnamentIcon data) {
        synchronized (ornamentsByType) {
            SparseArray<OrnamentIcon> typeIcons = ornamentsByType.get(data.getType());
            if (typeIcons == null) {
                typeIcons = new SparseArray<>();
                ornamentsByType.put(data.getType(), typeIcons);
            }
            typeIcons.put(data.getId(), data);
        }
    }

    /**
     * When init is false this is a full update: each type's map is emptied in place except type
     * 10000, whose entries are kept, and then the result entries are added. Each added icon
     * notifies the matching controller Ornament. A null result after clearing leaves those types
     * empty.
     */
    public static void updateOrnaments(List<OrnamentIcon> result, boolean init) {
        synchronized (ornamentsByType) {
            if (!init) {
                for (int i = 0; i < ornamentsByType.size(); ++i) {
                    if (ornamentsByType.keyAt(i) != 10000) {
                        ornamentsByType.valueAt(i).clear();
                    }
                }
            }
            if (result != null) {
                for (OrnamentIcon data : result) {
                    SparseArray<OrnamentIcon> typeIcons = ornamentsByType.get(data.getType());
                    if (typeIcons == null) {
                        typeIcons = new SparseArray<>();
                        ornamentsByType.put(data.getType(), typeIcons);
                    }
                    typeIcons.put(data.getId(), data);
                    if (OrnamentManager.getManager() != null) {
                        Ornament ornament = OrnamentManager.getManager().getOrnamentById(data.getType(), data.getId());
                        if (ornament != null) {
                            ornament.notifyChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces the whole pending map with the given list; several entries of one type are all
     * kept, keyed by id.
     */
    public static void updatePendingOrnaments(List<OrnamentIcon> ornaments) {
        synchronized (pendingByType) {
            pendingByType.clear();
            for (OrnamentIcon data : ornaments) {
                SparseArray<OrnamentIcon> typeIcons = pendingByType.get(data.getType());
                if (typeIcons == null) {
                    typeIcons = new SparseArray<>();
                    pendingByType.put(data.getType(), typeIcons);
                }
                typeIcons.put(data.getId(), data);
            }
        }
    }

    /**
     * Makes ornament the only pending entry of its type. Before clearing, the first owned entry of
     * that type is looked up in the controller so it can be notified after the swap; an id of 0
     * clears the type and skips that notification. Example: pending type 2 holds owned id 7;
     * setting id 9 leaves only 9 and notifies ornament 7, while setting id 0 leaves type 2 empty.
     */
    public static void setSelectedOrnament(OrnamentIcon ornament) {
        synchronized (pendingByType) {
            SparseArray<OrnamentIcon> array = pendingByType.get(ornament.getType());
            Ornament previousOrnament = null;
            if (array != null && manager != null) {
                for (int i = 0; i < array.size(); ++i) {
                    OrnamentIcon data = array.valueAt(i);
                    if (data.isOwned()) {
                        previousOrnament = manager.getOrnamentById(data.getType(), data.getId());
                        break;
                    }
                }
            }
            if (array == null) {
                array = new SparseArray<>();
                pendingByType.put(ornament.getType(), array);
            }
            array.clear();
            if (ornament.getId() != 0) {
                array.put(ornament.getId(), ornament);
                if (previousOrnament != null) {
                    previousOrnament.notifyChanged();
                }
            }
        }
    }

    /**
     * Reads without a lock; returns null when the type has no pending map or the id is absent.
     */
    public static OrnamentIcon getPendingOrnament(int type, int id) {
        SparseArray<OrnamentIcon> data = pendingByType.get(type);
        return data != null ? data.get(id) : null;
    }

    /**
     * Scans GiftCache.getGiftCombos linearly, matching recipe gift ids.
     */
    public static boolean hasGift(int giftId) {//判断自己是否有这个礼物
        for (ExchangeRecipe recipe : GiftCache.getGiftCombos()) {
            if (recipe.getGiftId() == giftId) {
                return true;
            }
        }
        return false;
    }

    /**
     * SparseArray.clone is shallow: the outer map is copied, but the per-type maps are still
     * shared with the cache.
     */
    public static SparseArray<SparseArray<OrnamentIcon>> cloneOrnaments() {
        synchronized (ornamentsByType) {
            return ornamentsByType.clone();
        }
    }

    /**
     * Payload of the ornament list request, cast from ApiResult.getData in onOrnamentListResult;
     * total is forwarded with message 40300001.
     */
    public static class OrnamentData {
        public List<ShopOrnament> ornaments;
        public List<CategoryInfo> categories;
        public List<PrivilegeItem> privileges;
        public int total;
    }

    public static SparseArray<OrnamentIcon> getOrnamentsByType(int type) {
        synchronized (ornamentsByType) {
            return ornamentsByType.get(type);
        }
    }

    public static OrnamentIcon getOrnament(int type, int id) {
        SparseArray<OrnamentIcon> array = getOrnamentsByType(type);
        return array == null ? null : array.get(id);
    }

    /**
     * Falls back to a fixed label for types without a name, which covers every type before reload
     * runs.
     */
    public static String getTypeName(int type) {
        String name = typeNames.get(type);
        return name != null ? name : "装扮";
    }

    /**
     * Matches linearly against the names stored by reload; for example, the resource name for
     * 10000 maps back to 10000. An unmatched or pre-reload name gives 0, and a null name throws,
     * since equals is called on it.
     */
    public static int getTypeIdByName(String name) {
        for (int i = 0; i < typeNames.size(); ++i) {
            if (name.equals(typeNames.valueAt(i)))
                return typeNames.keyAt(i);
        }
        return 0;
    }

    /**
     * The parameter is used as the type key; -1 means no state was ever stored for it.
     */
    public static int getRequestState(int state) {
        synchronized (requestStates) {
            return requestStates.get(state, -1);
        }
    }

    public static void setRequestState(int type, int state) {
        synchronized (requestStates) {
            requestStates.put(type, state);
        }
    }


    //装扮列表
    private static void onOrnamentListResult(ApiResult result) {
        // A failed request leaves the controller's sets unchanged and posts nothing.
        if (!result.isSuccess()) {
            return;
        }
        OrnamentData data = (OrnamentData) result.getData();
        List<CategoryInfo> categories = data.categories;
        // Each category gets a set, created the first time it appears, and its ornament map is
        // cleared so the shop list below replaces the old contents instead of adding to them.
        // Categories absent from the result keep their old contents.
        if (categories != null && categories.size() != 0) {
            for (CategoryInfo category : categories) {
                OrnamentSet set = manager.getSets().get(category.getType());
                if (set == null) {
                    set = new OrnamentSet(category);
                    manager.getSets().put(category.getType(), set);
                }
                set.getId().clear();
            }
        }

        List<ShopOrnament> ornaments = data.ornaments;
        if (ornaments != null && ornaments.size() != 0) {
            for (ShopOrnament ornament : ornaments) {
                // Ornaments whose type has no set, because its category was never sent, are
                // dropped.
                OrnamentSet set = manager.getSets().get(ornament.getType());
                if (set != null) {
                    set.add(ornament);
                }
            }
        }
        PrivilegeStore.setPrivileges(data.privileges);//设置的气泡权限
        // Rebuilds the bubble set from the new privileges, then posts 40300009 and 40300001
        // carrying the total.
        updateBubbleOrnaments();
        MsgBubbleApi.getMsgBubbleList();
        MessageProxy.sendMessage(40300009);
        MessageProxy.sendMessage(40300001, data.total);
    }


    /**
     * The callback reads the manager field when the result arrives, so a rebuild in between sends
     * the data to the newer controller.
     */
    private static void requestOrnaments() {
        OrnamentApi.getOrnamentList(result -> onOrnamentListResult(result));
    }


    /**
     * Rebuilds set 10000 from privilege list 1 and then list 0, wrapping each item in a
     * BubbleOrnament. If list 1 is missing or empty, it only asks PrivilegeStore to load and
     * returns without touching the set. Class-level synchronization keeps two rebuilds from
     * interleaving, and both lists are copied before the loops.
     */
    public synchronized static void updateBubbleOrnaments() {
        if (PrivilegeStore.getPrivileges(1) == null || PrivilegeStore.getPrivileges(1).size() == 0) {
            PrivilegeStore.requestPrivileges();
            return;
        }

        List<PrivilegeItem> bubbles = new ArrayList<>(PrivilegeStore.getPrivileges(1));
        List<PrivilegeItem> bubbles1 = new ArrayList<>(PrivilegeStore.getPrivileges(0));

        OrnamentSet set = manager.getSets().get(10000);
        if (set == null) {
            set = new OrnamentSet(new CategoryInfo(10000, "气泡", 4));
            manager.getSets().put(10000, set);
        }
        // Cleared before adding, so repeated rebuilds do not duplicate bubbles.
        set.getId().clear();
        for (PrivilegeItem item : bubbles) {
            BubbleOrnament bubble = new BubbleOrnament(item);
            OrnamentManager.getManager().getSets().get(10000).add(bubble);
        }
        for (PrivilegeItem item : bubbles1) {
            BubbleOrnament bubble = new BubbleOrnament(item);
            OrnamentManager.getManager().getSets().get(10000).add(bubble);
        }
        // Posted without a total, unlike the list result.
        MessageProxy.sendEmptyMessage(40300001);
    }

    /**
     * Acts on the style badge of the selected ornament: 8 and 10 remove it, 9 asks for
     * confirmation, and 12 sends a purchase with state 0 for the current user at the original
     * price. Other badges, or no selection, do nothing.
     */
    public static void onBuyClick(Context context) {
        Ornament selected = getManager().getSelected();
        if (selected == null) return;
        switch (getManager().getStyle(selected.getId(), selected.getType()).badge) {
            case 8:
                getManager().removeOrnament(selected.getType(), selected.getId());
                break;
            case 9:
                showBuyDialog(context);
                break;
            case 10:
                getManager().removeOrnament(selected.getType(), selected.getId());
                break;
            case 12:
                getManager().sendBuy(selected.getType(), selected.getId(), 0, MasterManager.getMasterId(), (int) getManager().getSelected().getOriginalPrice());

                break;

        }
    }

    /**
     * The message text depends on state: state 1 shows the tier in gold, and other states show the
     * unlock price and the gift named by the discount value. OK re-reads the selection, so a
     * selection changed or cleared while the dialog is open is what gets bought or skipped.
     */
    private static void showBuyDialog(Context context) {
        Ornament ornament = getManager().getSelected();
        if (ornament == null) {
            return;
        }
        String content;
        if (ornament.getState() == 1) {
            content = String.format(context.getString(R.string.buying_tips_text_gold),
                    ornament.getTier(), context.getString(R.string.gold_coin));
        } else {
            content = String.format(context.getString(R.string.buying_tips_text_gift),
                    ornament.getUnlockPrice(), GiftCache.getGiftTypeName(ornament.getDiscount()));
        }

        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(context);
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(content);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (getManager() != null && getManager().getSelected() != null) {
                    getManager().sendBuy(getManager().getSelected().getType(), getManager().getSelected().getId(), getManager().getSelected().getState(), MasterManager.getMasterId(), (int) getManager().getSelected().getOriginalPrice());
                }
            }
        });
        builder.setNegativeButton(R.string.common_cancel, null);
        Dialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Sends the equip request: bubbles (type 10000) go through MsgBubbleApi and other types
     * through setOrnament. When isOwned is true, the request carries 1 for a bubble or id 0 for
     * other types; otherwise it carries the ornament's own id.
     */
    public static void useOrnament(OrnamentIcon ornament) {
        if (ornament.getType() == 10000) {
            if (ornament.isOwned()) {
                MsgBubbleApi.setMsgBubble(1);
            } else {
                MsgBubbleApi.setMsgBubble(ornament.getId());
            }
        } else {
            if (ornament.isOwned()) {
                api.cpp.request.OrnamentApi.setOrnament(0, ornament.getType());
            } else {
                api.cpp.request.OrnamentApi.setOrnament(ornament.getId(), ornament.getType());
            }
        }
    }

    /**
     * Returns the pending id at index 0, which is the smallest id because SparseArray keeps its
     * keys sorted, or 0 when the type has none.
     */
    public static int getFirstOrnamentId(int type) {
        synchronized (pendingByType) {
            SparseArray<OrnamentIcon> array = pendingByType.get(type);
            if (array != null && array.size() > 0) {
                return array.valueAt(0).getId();
            } else return 0;
        }
    }

    /**
     * Both getters read the current user's honor from UserHonorCache.
     */
    public static int getOnlineMinutes() {
        return UserHonorCache.getHonor(MasterManager.getMasterId()).getOnlineMinutes();
    }

    public static int getWealth() {
        return UserHonorCache.getHonor(MasterManager.getMasterId()).getWealth();
    }

    /**
     * Walks copies of the set map and of each set's ornament map, so changes to the live maps
     * during the walk cannot disturb it. Each usable ornament is recorded as visited, with bubbles
     * stored under their own setting.
     */
    public static void releaseEffects() {
        SparseArray<OrnamentSet> originalSets = getManager().getSets();
        if (originalSets != null) {
            SparseArray<OrnamentSet> sets = originalSets.clone();
            for (int i = 0; i < sets.size(); i++) {
                OrnamentSet set = sets.valueAt(i);
                if (set != null) {
                    SparseArray<Ornament> ornaments = set.getId();
                    if (ornaments != null) {
                        ornaments = ornaments.clone();
                        for (int j = 0; j < ornaments.size(); j++) {
                            Ornament ornament = ornaments.valueAt(j);
                            if (ornament != null && ornament.isUsable()) {
                                if (ornament.getType() == 10000) {
                                    UserSettings.setVisitedBubble(ornament.getId());
                                } else {
                                    UserSettings.setVisitedOrnament(ornament.getId());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null when there is no controller or it has no set of that type; otherwise returns
     * what the set's setState gives for id.
     */
    public static Ornament getOrnamentById(int type, int id) {
        if (manager == null) {
            return null;
        }
        OrnamentSet set = manager.getSet(type);
        if (set == null) {
            return null;
        }
        return set.setState(id);
    }
}
