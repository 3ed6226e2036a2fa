package shop.manager;

import api.net.PaymentApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.cache.VersionManager;

import java.util.ArrayList;
import java.util.List;

import shop.model.TradeRecord;

/**
 * 金豆收入记录分页加载: pages by trade id and posts 40100003 with its load type.
 */
public class BeanIncomeProvider {
    private final int loadType;
    private final List<TradeRecord> items = new ArrayList<>();
    private boolean loading;
    private boolean hasMore = true;

    private BeanIncomeProvider(int loadType) {
        this.loadType = loadType;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * @param isRefresh true loads the newest page, false the page after the last record held
     * @param pull      whether the user pulled the list; a refresh always starts from the newest page
     */
    public void requestData(final boolean isRefresh, boolean pull) {
        if (!isRefresh && !hasMore) {
            return;
        }
        loading = true;
        long tradeId = isRefresh || items.isEmpty() ? 0L : items.get(items.size() - 1).getTradeNo();
        PaymentApi.getBeanHistory(MasterManager.getMasterId(), MasterManager.getMasterId(), tradeId, VersionManager.getInstalledVersion(), 1, loadType, result -> {
            loading = false;
            if (result.isSuccess() && result.getData() != null) {
                synchronized (items) {
                    if (isRefresh) {
                        items.clear();
                    }
                    items.addAll(result.getData());
                }
                hasMore = !result.isFinished() && !result.getData().isEmpty();
            }
            MessageProxy.sendMessage(40100003, loadType, 0);
        });
    }

    public List<TradeRecord> getItems() {
        synchronized (items) {
            return new ArrayList<>(items);
        }
    }

    public boolean hasMore() {
        return hasMore;
    }

    public static class Factory {
        public static BeanIncomeProvider create(int loadType) {
            return new BeanIncomeProvider(loadType);
        }
    }
}
