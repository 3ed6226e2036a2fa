package privilege.data.store;

import android.util.SparseArray;

import api.net.BubbleVisitorApi;

import common.settings.UserSettings;

import ornament.core.OrnamentManager;

import privilege.data.item.PrivilegeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The bubble privileges known to the app (by id, as the server lists them) and the ones the
 * master owns. The bubble in use is the "level": 1 is the plain bubble.
 */
public class PrivilegeStore {

    private static final SparseArray<PrivilegeItem> items = new SparseArray<>();
    private static final SparseArray<PrivilegeItem> owned = new SparseArray<>();
    private static int currentBubbleId;

    /** Fetches the bubble list for a new session. */
    public static void load() {
        requestPrivileges();
    }

    /**
     * Asks the server for the bubble list; a non-empty answer replaces the store and rebuilds the
     * bubble ornaments.
     */
    public static void requestPrivileges() {
        BubbleVisitorApi.getBubbleList(result -> {
            if (result.isSuccess() && result.getData() != null && !result.getData().isEmpty()) {
                setPrivileges(result.getData());
                OrnamentManager.updateBubbleOrnaments();
            }
        });
    }

    public static void setPrivileges(List<PrivilegeItem> list) {
        synchronized (items) {
            items.clear();
            if (list != null) {
                for (PrivilegeItem item : list) {
                    items.put(item.getId(), item);
                }
            }
        }
    }

    /** The known bubbles of the given bubble type, in id order. */
    public static List<PrivilegeItem> getPrivileges(int type) {
        List<PrivilegeItem> result = new ArrayList<>();
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                if (items.valueAt(i).getType() == type) {
                    result.add(items.valueAt(i));
                }
            }
        }
        return result;
    }

    public static PrivilegeItem get(int id) {
        synchronized (items) {
            return items.get(id);
        }
    }

    public static void save(PrivilegeItem item) {
        if (item == null) {
            return;
        }
        synchronized (items) {
            items.put(item.getId(), item);
        }
    }

    /** The stored copy of a privilege, or null when it is not known. */
    public static PrivilegeItem getPrivilege(int id) {
        return get(id);
    }

    /** Replaces the owned privileges; currentBubbleId is the one in use. */
    public static void savePrivileges(int currentBubbleId, List<PrivilegeItem> list) {
        synchronized (owned) {
            PrivilegeStore.currentBubbleId = currentBubbleId;
            owned.clear();
            if (list != null) {
                for (PrivilegeItem item : list) {
                    owned.put(item.getId(), item);
                }
            }
        }
    }

    /** Drops an owned privilege by its id. */
    public static void removePrivilege(int id) {
        synchronized (owned) {
            owned.remove(id);
        }
    }

    /** The id of the bubble in use (1 is the plain bubble). */
    public static int getLevel() {
        return UserSettings.getCurrentBubbleId();
    }

    public static int getPrivilegeLevel() {
        return getLevel();
    }
}
