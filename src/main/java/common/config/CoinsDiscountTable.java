/*
 * Holds coin-discount entries read from a local database and refreshed from the server. load first
 * swaps in the database copy. If that copy failed to load, the server is asked unconditionally;
 * otherwise, when data is true, it is asked only if the server-config token is newer than the
 * stored one. Requests run on the HTTP thread via Dispatcher and, on success, replace the list
 * under LOCK and rewrite the database rows; only the token-checked path also saves the new token.
 * Queries compare the current time in seconds with each entry's start and end.
 */
package common.config;

import cn.velmeria.common.torvedor.config.configfield.ServerConfig;
import cn.velmeria.common.torvedor.config.configtable.ConfigTable;
import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;

import java.util.ArrayList;
import java.util.List;

import api.net.ConfigApi;
import api.net.ValueHolder;
import app.database.ConfigDatabase;
import app.db.config.TokenTable;
import common.config.model.CoinsDiscount;

public class CoinsDiscountTable extends ConfigTable {

    /**
     * Static lock guarding each replacement of the discounts reference. Writers always swap in a
     * whole new list and never mutate it, so a query loop iterates whichever list it read at the
     * start.
     */
    private static Object LOCK = new Object();
    private List<CoinsDiscount> discounts = new ArrayList<>();

    @Override
    public int getSize() {
        return discounts.size();
    }

    @Override
    protected void load(Object data) {
        clearDiscounts();
        boolean isLoadError = loadFromDb();
        // data is unboxed as a boolean that enables the token check. After a load error the check
        // is skipped because loadFromDb has already started a fetch.
        if ((boolean) data && !isLoadError) {
            final int oldToken = DatabaseManager.getDataTable(ConfigDatabase.class, TokenTable.class).getToken("t_cfg_coins_discount");
            final int newToken = ServerConfig.getInteger(ServerConfig.COINS_DISCOUNT_TOKEN, 0);
            // Example: stored token 3 and server token 4 trigger a refresh; equal tokens do not.
            if (newToken > oldToken) {
                requestFromServer(new ConfigTableManager.OnLoadConfigTableListener<CoinsDiscount>() {
                    @Override
                    public void onCompleted(List<CoinsDiscount> configs) {
                        if (configs != null) {
                            synchronized (LOCK) {
                                discounts = configs;
                            }
                            //保存到数据库
                            DatabaseManager.getDataTable(ConfigDatabase.class, app.db.config.CoinsDiscountTable.class).clearCoinsDiscounts();
                            DatabaseManager.getDataTable(ConfigDatabase.class, app.db.config.CoinsDiscountTable.class).saveCoinsDiscounts(configs);
                            // The token is written only after the rows, so a failed or dropped
                            // request leaves the old token and a later load retries.
                            DatabaseManager.getDataTable(ConfigDatabase.class, TokenTable.class).saveToken("t_cfg_coins_discount", newToken);
                        }
                    }
                });
            }
        }
    }

    private void clearDiscounts() {
        synchronized (LOCK) {
            discounts = new ArrayList<>();
        }
    }

    /**
     * Returns true only when the database yields null; an empty list counts as a successful load.
     */
    private boolean loadFromDb() {
        boolean isLoadError = false;
        List<CoinsDiscount> loaded = DatabaseManager.getDataTable(ConfigDatabase.class, app.db.config.CoinsDiscountTable.class).loadCoinsDiscounts();
        synchronized (LOCK) {
            discounts = loaded != null ? loaded : new ArrayList<CoinsDiscount>();
        }
        if (loaded == null) {//加载有误，强制联网获取，并不对token进行比较
            isLoadError = true;
            fetchFromNetwork();
        }

        return isLoadError;
    }

    /**
     * This path saves no token, so a later load with data true still compares against the old
     * stored token and may fetch again.
     */
    private void fetchFromNetwork() {
        requestFromServer(new ConfigTableManager.OnLoadConfigTableListener<CoinsDiscount>() {
            @Override
            public void onCompleted(List<CoinsDiscount> configs) {
                if (configs != null) {
                    synchronized (LOCK) {
                        discounts = configs;
                    }
                    //保存到数据库
                    DatabaseManager.getDataTable(ConfigDatabase.class, app.db.config.CoinsDiscountTable.class).clearCoinsDiscounts();
                    DatabaseManager.getDataTable(ConfigDatabase.class, app.db.config.CoinsDiscountTable.class).saveCoinsDiscounts(configs);
                }
            }
        });
    }

    /**
     * onCompleted runs on the HTTP thread. Null or non-ok responses are dropped without notice,
     * leaving the current list in place.
     */
    private void requestFromServer(final ConfigTableManager.OnLoadConfigTableListener<CoinsDiscount> listener) {
        Dispatcher.runOnHttpThread(new Runnable() {
            @Override
            public void run() {
                ValueHolder<List<CoinsDiscount>> holder = ConfigApi.getCoinsDiscountConfig();
                if (listener != null && holder != null && holder.isOk()) {
                    listener.onCompleted(holder.getValue());
                }
            }
        });
    }

    /**
     * 判断是否有优惠券,true:有优惠券，false:没有优惠券
     */
    public boolean hasActiveDiscount(boolean includeExpired) {
        // An entry is active only strictly between its start and end times. Example: with start
        // 100 and end 200, a time of 200 is outside. When includeExpired is false, type 1 entries
        // never count.
        boolean hasActiveDiscount = false;
        long currentTime = System.currentTimeMillis() / 1000;
        for (CoinsDiscount discount : discounts) {
            if (currentTime > discount.getStartTime() && currentTime < discount.getEndTime()) {
                if (includeExpired || discount.getType() != 1) {
                    hasActiveDiscount = true;
                }
            }
        }
        return hasActiveDiscount;
    }

    /**
     * Takes the first entry with the given id, then applies the same time window and type 1 rule
     * as hasActiveDiscount; the result is null if any check fails.
     */
    public CoinsDiscount findActiveDiscount(boolean includeExpired, int id) {
        long currentTime = System.currentTimeMillis() / 1000;
        CoinsDiscount coinsDiscount = null;
        for (CoinsDiscount discount : discounts) {
            if (discount.getId() == id) {
                coinsDiscount = discount;
                break;
            }
        }
        if (coinsDiscount != null && currentTime > coinsDiscount.getStartTime() && currentTime < coinsDiscount.getEndTime()) {
            if (includeExpired) {
                return coinsDiscount;
            }
            if (coinsDiscount.getType() != 1) {
                return coinsDiscount;
            }
        }
        return null;
    }


    @Override
    public String getName() {
        // This name is also the key under which load reads and writes the token.
        return "t_cfg_coins_discount";
    }

    @Override
    public int getType() {
        return TYPE_SELF_LOADED;
    }
}
