package shop.manager;

import api.net.PaymentApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.cache.VersionManager;

import java.util.ArrayList;
import java.util.List;

import shop.model.TradeRecord;

/**
 * 钱包交易记录分页加载 (金币): pages by insert date and posts 40100002 with its load type.
 */
public class TradeRecordLoader {
    private final int loadType;
    private final List<TradeRecord> records = new ArrayList<>();
    private boolean loading;
    private boolean hasMore = true;

    private TradeRecordLoader(int loadType) {
        this.loadType = loadType;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * @param isRefresh true loads the newest page, false the page after the last record held
     * @param isReload  kept for the caller; a refresh always starts again from the newest page
     */
    public void load(final boolean isRefresh, boolean isReload) {
        if (!isRefresh && !hasMore) {
            return;
        }
        loading = true;
        String insertDt = isRefresh || records.isEmpty() ? "" : records.get(records.size() - 1).getDate();
        PaymentApi.getCoinHistory(MasterManager.getMasterId(), MasterManager.getMasterId(), insertDt, VersionManager.getInstalledVersion(), 1, loadType, result -> {
            loading = false;
            if (result.isSuccess() && result.getData() != null) {
                synchronized (records) {
                    if (isRefresh) {
                        records.clear();
                    }
                    records.addAll(result.getData());
                }
                hasMore = !result.isFinished() && !result.getData().isEmpty();
            }
            MessageProxy.sendMessage(40100002, loadType, 0);
        });
    }

    public List<TradeRecord> getRecords() {
        synchronized (records) {
            return new ArrayList<>(records);
        }
    }

    public boolean hasMore() {
        return hasMore;
    }

    public static class TradeRecordLoaderFactory {
        public static TradeRecordLoader create(int loadType) {
            return new TradeRecordLoader(loadType);
        }
    }
}
