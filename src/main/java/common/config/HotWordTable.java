/*
 * Keeps an in-memory list of hot word groups that load() fills from the local config database and
 * refreshes from the server. load() first empties the list and reads the database copy. If that
 * copy is empty, it starts a server fetch whose result replaces both the list and the database
 * rows. If the database had data and the caller passed true, it compares the stored
 * "t_cfg_hot_word" token with the server's token. It refetches only when the server's token is
 * larger, and then also saves that token. Fetches run on the HTTP thread through Dispatcher, and
 * every swap of the list holds the shared lock.
 */
package common.config;

import cn.velmeria.common.torvedor.config.configfield.ServerConfig;
import cn.velmeria.common.torvedor.config.configtable.ConfigTable;
import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import api.net.ConfigApi;
import api.net.ValueHolder;
import common.config.model.HotWordGroup;
import app.database.ConfigDatabase;
import app.db.config.TokenTable;

import java.util.ArrayList;
import java.util.List;

/**
 * 热词配置表
 */
public class HotWordTable extends ConfigTable {
    /**
     * Static, so all instances of this table share one monitor for replacing list contents.
     */
    private static Object lock = new Object();
    private List<HotWordGroup> hotWords = new ArrayList<>();

    public HotWordTable() {
    }

    @Override
    public String getName() {
        return "t_cfg_hot_word";
    }

    @Override
    public int getSize() {
        return hotWords.size();
    }

    @Override
    protected void load(Object loadFromHttp) {
        clearHotWords();
        boolean loadSync = loadHotWordsFromDb();
        // loadFromHttp must be a Boolean; the cast throws for any other type and unboxing throws
        // for null.
        boolean isloadFromHttp = (Boolean) loadFromHttp;
        // Skips the token check when loadHotWordsFromDb already started a fetch, so one load
        // starts at most one server request.
        if (isloadFromHttp && !loadSync) {
            final int localToken = DatabaseManager.getDataTable(ConfigDatabase.class, TokenTable.class).getToken("t_cfg_hot_word");
            // The server token defaults to 0 when unset. For example, a local token of 3 and a
            // server token of 5 triggers a fetch, while 5 and 5 does not.
            final int serverToken = ServerConfig.getInteger(ServerConfig.SEARCH_LABLE_TOKEN, 0);
            // 服务器的 token 较新时重新拉取
            if (serverToken > localToken) {
                fetchHotWords(list -> applyHotWords(serverToken, list));
            }
        }
    }

    @Override
    public int getType() {
        return TYPE_SELF_LOADED;
    }

    /**
     * Called on the HTTP thread after a token-driven fetch. A null or empty result returns early,
     * leaving memory, database rows and token unchanged. The token is written last, so it advances
     * only after a non-empty list has been stored.
     */
    private void applyHotWords(int serverToken, List<HotWordGroup> list) {
        if (list == null || list.isEmpty())
            return;
        synchronized (lock) {
            hotWords.clear();
            hotWords.addAll(list);
        }
        DatabaseManager.getDataTable(ConfigDatabase.class, app.db.config.HotWordTable.class).clearHotWords();
        DatabaseManager.getDataTable(ConfigDatabase.class, app.db.config.HotWordTable.class).saveHotWords(list);
        DatabaseManager.getDataTable(ConfigDatabase.class, TokenTable.class).saveToken("t_cfg_hot_word", serverToken);
    }

    private void clearHotWords() {
        synchronized (lock) {
            hotWords.clear();
        }
    }

    /**
     * 从本地数据库加载，本地为空时从服务器拉取；返回是否已发起拉取
     */
    private boolean loadHotWordsFromDb() {
        // Database rows are copied in only when present; otherwise the list stays as cleared by
        // load().
        List<HotWordGroup> list = DatabaseManager.getDataTable(ConfigDatabase.class, app.db.config.HotWordTable.class).getHotWords();
        if (list != null && list.size() > 0) {
            synchronized (lock) {
                hotWords.clear();
                hotWords.addAll(list);
            }
        }
        // Returns true only when it started a fetch, which tells load() to skip the token
        // comparison.
        if (hotWords == null || hotWords.size() == 0) {
            requestHotWords();
            return true;
        }
        return false;

    }

    private void requestHotWords() {
        // Unlike applyHotWords, this path saves no token, so the stored token keeps its previous
        // value after a first fill from an empty database.
        fetchHotWords(list -> cacheHotWords(list));
    }

    private void cacheHotWords(List<HotWordGroup> list) {
        if (list == null || list.isEmpty())
            return;
        synchronized (lock) {
            hotWords.clear();
            hotWords.addAll(list);
        }
        DatabaseManager.getDataTable(ConfigDatabase.class, app.db.config.HotWordTable.class).clearHotWords();
        DatabaseManager.getDataTable(ConfigDatabase.class, app.db.config.HotWordTable.class).saveHotWords(list);
    }

    private void fetchHotWords(ConfigTableManager.OnLoadConfigTableListener<HotWordGroup> listener) {
        // The listener is invoked on the HTTP thread, not on the thread that called load().
        Dispatcher.runOnHttpThread(() -> fetchHotWordsFromServer(listener));
    }

    private static void fetchHotWordsFromServer(ConfigTableManager.OnLoadConfigTableListener listener) {
        ValueHolder<List<HotWordGroup>> holder = ConfigApi.getHotWords();
        // A null listener, a null holder or a failed result means the callback never runs and the
        // table keeps its current contents.
        if (null != listener && holder != null && holder.isOk()) {
            listener.onCompleted(holder.getValue());
        }
    }
}
