/*
 * Keeps a process-wide cached list of emoji packages loaded from the local package table and
 * builds the strip items shown for them. syncFromServer fetches packages, saves them to the table,
 * reloads the cache and then requests the emoji list. removeTypes updates the enable state in the
 * table and reloads. getAllTypes puts two built-in entries ahead of the cached packages.
 */
package common.widget.emoji.download;

import android.content.Context;

import api.cpp.request.EmojiRequest;
import api.net.ApiResult;
import api.net.EmojiWebApi;

import app.database.FunctionDatabase;
import app.db.tables.EmojiPackageTable;

import cn.velmeria.common.torvedor.db.DatabaseManager;

import com.torvedor.music.R;

import common.widget.emoji.type.EmojiPackage;
import common.widget.emoji.type.EmojiTypeItemView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EmojiTypeManager {
    /**
     * Copy-on-write, so the iteration in buildTypeItems works on a snapshot and a concurrent
     * reload cannot make it throw. reload also locks on this list, so concurrent reloaders run
     * their clear and addAll one after the other.
     */
    private CopyOnWriteArrayList<EmojiPackage> types;

    /**
     * The holder class creates the instance on the first getInstance call, and class
     * initialisation ensures there is a single instance across threads.
     */
    private static class InstanceHolder {
        private static final EmojiTypeManager INSTANCE = new EmojiTypeManager();
    }

    private EmojiTypeManager() {
        types = new CopyOnWriteArrayList<>();
    }

    public static final EmojiTypeManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void reload() {
        synchronized (types) {
            types.clear();
            types.addAll(loadTypesFromDb());
        }
    }

    public void syncFromServer() {
        EmojiTypeManager manager = this;
        //request emoji type to update
        EmojiWebApi.getEmojiPackages(manager::handleSyncResult);
    }

    /**
     * Only a successful result writes to the table. Its data is cast unchecked to a package list,
     * and the cache is reloaded before the emoji list request goes out. On failure the cache is
     * left as it was.
     */
    private void handleSyncResult(ApiResult result) {
        if (result.isSuccess()) {
            DatabaseManager.getDataTable(FunctionDatabase.class, EmojiPackageTable.class)
                    .saveEmojiPackages((List<EmojiPackage>) result.getData());
            reload();
            EmojiRequest.getEmojiList();
        }
    }

    public void removeTypes(List<Integer> typeIds) {
        DatabaseManager.getDataTable(FunctionDatabase.class, EmojiPackageTable.class)
                .updateEnableState(typeIds);
        reload();
    }

    public List<EmojiTypeItemView> getAllTypes(Context context) {
        List<EmojiTypeItemView> allTypes = new ArrayList<>();
        //add special types
        allTypes.addAll(buildSpecialTypes(context));
        //add common types
        allTypes.addAll(buildTypeItems(context));
        return allTypes;
    }

    private List<EmojiTypeItemView> buildTypeItems(Context context) {
        List<EmojiTypeItemView> typeItems = new ArrayList<>();
        for (EmojiPackage t : types) {
            // Packages with id 7 or 8 get no strip item.
            if (t.getId() == 7 || t.getId() == 8) {
                continue;
            }
            typeItems.add(new EmojiTypeItemView(context, t));
        }
        return typeItems;
    }

    private List<EmojiPackage> loadTypesFromDb() {
        return DatabaseManager.getDataTable(FunctionDatabase.class, EmojiPackageTable.class).getEmojiPackages();
    }

    /**
     * These ids, -1 and 0, come before every package. EmojiTypeLayout selects the id 0 entry by
     * default.
     */
    private List<EmojiTypeItemView> buildSpecialTypes(Context context) {
        List<EmojiTypeItemView> typeViews = new ArrayList<>();
        //add history type
        EmojiPackage historyType = new EmojiPackage(-1, "history");
        typeViews.add(new EmojiTypeItemView(context, R.drawable.ic_face_item_history, historyType));
        //add default type
        EmojiPackage defaultType = new EmojiPackage(0, "");
        typeViews.add(new EmojiTypeItemView(context, R.drawable.face_b_ciya, defaultType));
        return typeViews;
    }
}
