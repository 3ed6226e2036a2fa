/*
 * Pages the visitor list through the DataLoader cycle. onLoad sends a request with the current
 * symbol. onCompleted appends the page, takes the next symbol and the day counts from the reply's
 * extra map, then calls finishLoad. The type chosen at construction selects the room or profile
 * request and also serves as loader id and request type.
 */
package profile.label2.visitor;

import api.net.ApiResult;
import api.net.BubbleVisitorApi;
import api.net.CompletionListener;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.cache.DataLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import profile.data.VisitorInfo;

/**
 * Pages the visitors of the master's profile (type 0) or of the master's room (type 1) with the
 * day counts; each finished load is announced as message 40000036.
 */
public class VisitorManager extends DataLoader implements CompletionListener<List<VisitorInfo>> {

    private final int type;
    private final List<VisitorInfo> visitors = new ArrayList<>();
    private String symbol = "";
    private boolean more;
    private int todayCount;
    private int yesterdayCount;
    private int totalCount;

    public VisitorManager(int type) {
        this.type = type;
    }

    public void loadVisitors(boolean reload, boolean force) {
        startLoad(reload, force);
    }

    public List<VisitorInfo> getVisitors() {
        return visitors;
    }

    public boolean hasMore() {
        return more;
    }

    public int getTodayCount() {
        return todayCount;
    }

    public int getYesterdayCount() {
        return yesterdayCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    protected void onLoad(boolean isReload) {
        if (isReload) {
            // A reload restarts from an empty symbol so the first page is asked for again.
            // Otherwise the symbol from the last reply continues the paging.
            symbol = "";
        }
        if (type == 1) {
            BubbleVisitorApi.getRoomVisitorList(false, MasterManager.getMasterId(), symbol, this);
        } else {
            BubbleVisitorApi.getMasterVisitorList(false, symbol, this);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCompleted(ApiResult<List<VisitorInfo>> result) {
        if (result.isSuccess()) {
            // The old list is dropped only once a reload succeeds, so a failed reload leaves the
            // previous visitors in place.
            if (isReload()) {
                visitors.clear();
            }
            if (result.getData() != null) {
                visitors.addAll(result.getData());
            }
            // When extra is not a Map, symbol and the three counts keep their previous values.
            if (result.getExtra() instanceof Map) {
                Map<String, String> extra = (Map<String, String>) result.getExtra();
                symbol = extra.get("symbol") == null ? "" : extra.get("symbol");
                todayCount = parse(extra.get("today"));
                yesterdayCount = parse(extra.get("yesterday"));
                totalCount = parse(extra.get("sum"));
            }
            more = !result.isFinished();
        }
        // more is left unchanged on failure, so finishLoad then reports the previous paging state.
        finishLoad(result.isSuccess(), !more);
    }

    private static int parse(String value) {
        // A missing or non-numeric count becomes 0, because Integer.parseInt throws
        // NumberFormatException for null as well. So "12" gives 12, and null or "n/a" gives 0.
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    protected void onLoadFinished(boolean success, boolean loaded) {
        // Sent whether the load succeeded or not.
        MessageProxy.sendEmptyMessage(40000036);
    }

    @Override
    public void clearData() {
        visitors.clear();
        symbol = "";
    }

    @Override
    public String getTransactionKey() {
        return "VisitorManager_" + type;
    }

    @Override
    public int getRequestType() {
        return type;
    }

    @Override
    public int getLoaderId() {
        return type;
    }
}
