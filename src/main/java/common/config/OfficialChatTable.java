/*
 * Holds official chat menu items in a synchronized map keyed by menu id. load() fills it from the
 * local config database and refreshes it from the server. It clears the map, then replaces it with
 * the map the database returns. If that is empty, it starts a server fetch whose result refills
 * the map and rewrites the database rows. When the database had data and the caller passed true, a
 * larger server token for "t_cfg_official_chat" causes a refetch. That refetch also stores the new
 * token. Fetches run on the HTTP thread through Dispatcher, and map updates hold the shared lock.
 */
package common.config;

import cn.velmeria.common.torvedor.config.configfield.ServerConfig;
import cn.velmeria.common.torvedor.config.configtable.ConfigTable;
import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.utils.OMMapSync;

import api.net.ConfigApi;
import api.net.ValueHolder;
import common.config.model.ChatMenuItem;
import app.database.ConfigDatabase;
import app.db.config.OfficialChatMenuTable;
import app.db.config.TokenTable;

import java.util.List;

public class OfficialChatTable extends ConfigTable {
    /**
     * Static, so all instances share one monitor for map updates.
     */
    private static Object lock = new Object();
    private OMMapSync<Integer, ChatMenuItem> officialChats = new OMMapSync<>();

    public OfficialChatTable() {
    }

    @Override
    public String getName() {
        return "t_cfg_official_chat";
    }

    @Override
    public int getSize() {
        return officialChats.size();
    }

    @Override
    protected void load(Object loadFromHttp) {
        clearOfficialChats();
        boolean loadSync = loadOfficialChatsFromDb();
        // loadFromHttp must be a Boolean; any other type fails the cast, and null fails unboxing.
        boolean isloadFromHttp = (Boolean) loadFromHttp;
        if (isloadFromHttp && !loadSync) {
            final int localToken = DatabaseManager.getDataTable(ConfigDatabase.class, TokenTable.class).getToken("t_cfg_official_chat");
            // The server token defaults to 0. For example, a local token of 2 and a server token
            // of 4 triggers a fetch, while 4 and 4 does not.
            final int serverToken = ServerConfig.getInteger(ServerConfig.OFFICIAL_MENU_TOKEN, 0);
            // 服务器的 token 较新时重新拉取
            if (serverToken > localToken) {
                fetchOfficialChats(new ConfigTableManager.OnLoadConfigTableListener<ChatMenuItem>() {
                    @Override
                    public void onCompleted(List<ChatMenuItem> list) {
                        // A null or empty server result changes nothing, including the stored
                        // token.
                        if (list == null || list.isEmpty())
                            return;
                        synchronized (lock) {
                            officialChats.clear();
                            for (ChatMenuItem menu : list) {
                                // Items sharing a menu id collapse to the last one in the map,
                                // while the full list, duplicates included, goes to the database.
                                officialChats.put(menu.getMenuId(), menu);
                            }
                        }
                        DatabaseManager.getDataTable(ConfigDatabase.class, OfficialChatMenuTable.class).clearMenus();
                        DatabaseManager.getDataTable(ConfigDatabase.class, OfficialChatMenuTable.class).saveMenus(list);
                        // The token is saved only after the map and rows are replaced, so it marks
                        // a completed refresh.
                        DatabaseManager.getDataTable(ConfigDatabase.class, TokenTable.class).saveToken("t_cfg_official_chat", serverToken);
                    }
                });
            }
        }
    }

    @Override
    public int getType() {
        return TYPE_SELF_LOADED;
    }

    private void clearOfficialChats() {
        synchronized (lock) {
            officialChats.clear();
        }
    }

    /**
     * 从本地数据库加载，本地为空时从服务器拉取；返回是否已发起拉取
     */
    private boolean loadOfficialChatsFromDb() {
        synchronized (lock) {
            // Replaces the field with the map the database returns. Any map a caller got earlier
            // from getOfficialChats is then no longer the one this table updates.
            officialChats = DatabaseManager.getDataTable(ConfigDatabase.class, OfficialChatMenuTable.class).getMenus();
        }
        // Returns true only when it started a fetch, which makes load() skip the token comparison.
        if (officialChats == null || officialChats.size() == 0) {
            requestOfficialChats();
            return true;
        }
        return false;

    }

    private void requestOfficialChats() {
        // This first-fill path writes no token, so the stored token keeps its previous value.
        fetchOfficialChats(new ConfigTableManager.OnLoadConfigTableListener<ChatMenuItem>() {
            @Override
            public void onCompleted(List<ChatMenuItem> list) {
                if (list == null || list.isEmpty())
                    return;
                synchronized (lock) {
                    officialChats.clear();
                    for (ChatMenuItem menu : list) {
                        officialChats.put(menu.getMenuId(), menu);
                    }
                }
                DatabaseManager.getDataTable(ConfigDatabase.class, OfficialChatMenuTable.class).clearMenus();
                DatabaseManager.getDataTable(ConfigDatabase.class, OfficialChatMenuTable.class).saveMenus(list);
            }
        });
    }

    private void fetchOfficialChats(ConfigTableManager.OnLoadConfigTableListener<ChatMenuItem> listener) {
        // The request and the listener both run on the HTTP thread.
        Dispatcher.runOnHttpThread(new Runnable() {
            @Override
            public void run() {
                ValueHolder<List<ChatMenuItem>> holder = ConfigApi.getOfficialChatMenu();
                // A null listener, a null holder or a failed result means no callback, so the
                // table keeps its current contents.
                if (null != listener && holder != null && holder.isOk()) {
                    listener.onCompleted(holder.getValue());
                }
            }
        });
    }

    /**
     * Returns the live map, not a copy; later loads and fetch callbacks change or replace it.
     */
    public OMMapSync<Integer, ChatMenuItem> getOfficialChats() {
        return officialChats;
    }

}
