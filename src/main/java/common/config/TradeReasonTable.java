/*
 * Keeps a map from trade reason id to reason text, filled from the local config database and
 * refreshed from the server. load clears the map and reads the database; if that leaves it empty
 * it fetches the list in the background, otherwise it refetches only when auto update is on and
 * the token in ServerConfig is above the one saved in TokenTable. Server results replace the map
 * under LOCK and are written back to the database, and getReason reads under the same lock.
 */
package common.config;

import android.util.SparseArray;

import api.net.ConfigApi;
import api.net.ValueHolder;

import cn.velmeria.common.torvedor.config.configfield.ServerConfig;
import cn.velmeria.common.torvedor.config.configtable.ConfigTable;
import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import common.config.model.TradeReason;

import app.database.ConfigDatabase;
import app.db.config.TokenTable;

import java.util.List;

public class TradeReasonTable extends ConfigTable {

    /**
     * Guards reasons, which callbacks run through Dispatcher.runOnHttpThread rewrite while
     * getReason may be reading it.
     */
    private static Object LOCK = new Object();

    private final SparseArray<String> reasons;

    public TradeReasonTable() {
        reasons = new SparseArray<>();
    }

    @Override
    public int getSize() {
        return reasons.size();
    }

    @Override
    protected void load(Object data) {
        clearReasons();
        boolean needToGetDataFromServer = loadFromDatabase();
        // data must be a Boolean; with false, a non-empty database is used as it stands.
        boolean autoUpdate = (boolean) data;
        if (autoUpdate && !needToGetDataFromServer) {
            TokenTable tokenTable = DatabaseManager.getDataTable(ConfigDatabase.class, TokenTable.class);
            final String tableName = "t_cfg_trade_reason";
            final int serverTokenLevel = tokenTable.getToken(tableName);

            int localServerToken = ServerConfig.getInteger(ServerConfig.TRADE_REASON_CONFIG_TOKEN, 0);
            // Example: a stored token of 3 and a ServerConfig token of 5 start a fetch, and
            // saveReasons then records 5, so the next load with the same config skips the fetch.
            if (localServerToken > serverTokenLevel) {
                fetchReasons(list -> saveReasons(localServerToken, list));
            }
        }

    }

    /**
     * A null or empty result is ignored, keeping the current map, database rows and token.
     */
    private void saveReasons(int tokenLevel, List<TradeReason> list) {
        if (list != null && !list.isEmpty()) {
            synchronized (LOCK) {
                reasons.clear();
                for (TradeReason reason : list) {
                    reasons.put(reason.getId(), reason.getReason());
                }
            }
            // The database is cleared and rewritten only after the map is swapped, and the token
            // is saved last.
            DatabaseManager.getDataTable(ConfigDatabase.class, app.db.config.TradeReasonTable.class).clearTradeReasons();
            DatabaseManager.getDataTable(ConfigDatabase.class, app.db.config.TradeReasonTable.class).saveTradeReasons(list);
            DatabaseManager.getDataTable(ConfigDatabase.class, TokenTable.class).saveToken("t_cfg_trade_reason", tokenLevel);
        }
    }

    private void clearReasons() {
        synchronized (LOCK) {
            this.reasons.clear();
        }
    }

    private boolean loadFromDatabase() {
        List<TradeReason> tradeReasons = DatabaseManager.getDataTable(ConfigDatabase.class, app.db.config.TradeReasonTable.class).getTradeReasons();
        if (tradeReasons != null) {
            synchronized (LOCK) {
                for (TradeReason reason : tradeReasons) {
                    this.reasons.put(reason.getId(), reason.getReason());
                }
            }
        }
        // An empty database starts the server fetch; returning true tells load to skip the token
        // check for this round.
        if (reasons == null || reasons.size() == 0) {
            loadFromServer();
            return true;
        }
        return false;
    }

    private void loadFromServer() {
        // Unlike saveReasons, this path stores the list but records no token.
        fetchReasons(new ConfigTableManager.OnLoadConfigTableListener<TradeReason>() {
            @Override
            public void onCompleted(List<TradeReason> list) {
                if (list != null && !list.isEmpty()) {
                    synchronized (LOCK) {
                        reasons.clear();
                        for (TradeReason reason : list) {
                            reasons.put(reason.getId(), reason.getReason());
                        }
                    }
                    DatabaseManager.getDataTable(ConfigDatabase.class, app.db.config.TradeReasonTable.class).clearTradeReasons();
                    DatabaseManager.getDataTable(ConfigDatabase.class, app.db.config.TradeReasonTable.class).saveTradeReasons(list);
                }
            }
        });
    }

    private void fetchReasons(final ConfigTableManager.OnLoadConfigTableListener<TradeReason> listener) {
        Dispatcher.runOnHttpThread(new Runnable() {
            @Override
            public void run() {
                ValueHolder<List<TradeReason>> valueHolder = ConfigApi.getEventList();
                // The listener runs on the HTTP thread and only when the call reports success;
                // otherwise the map keeps whatever it held.
                if (listener != null && valueHolder != null && valueHolder.isOk()) {
                    listener.onCompleted(valueHolder.getValue());
                }
            }
        });
    }

    public String getReason(int index) {
        synchronized (LOCK) {
            // Ids with no entry, including every id while a first server fetch is still pending,
            // yield the fixed placeholder text.
            if (reasons.get(index) == null) {
                return "未知";
            }
            return reasons.get(index);
        }
    }


    @Override
    public String getName() {
        return "t_cfg_trade_reason";
    }

    @Override
    public int getType() {
        return TYPE_SELF_LOADED;
    }
}
