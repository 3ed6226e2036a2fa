/*
 * Wraps the praise rank request in the DataLoader cycle. onLoad fires the request, onCompleted
 * fills ranks and calls finishLoad, and onLoadFinished hands the result to the callback.
 */
package profile.label2.loader;

import api.net.ApiResult;
import api.net.CompletionListener;
import api.net.UserApi;

import common.cache.DataLoader;

import java.util.ArrayList;
import java.util.List;

import profile.data.ColorGradient;

/**
 * Loads today's praise rank of the master in one page.
 */
public class RankLoader extends DataLoader implements CompletionListener<ColorGradient> {

    public interface RankCallback {
        void onRankLoaded(boolean success, boolean hasMore, List<ColorGradient.Swatch> rank);
    }

    private final List<ColorGradient.Swatch> ranks = new ArrayList<>();
    private final RankCallback callback;

    public RankLoader(RankCallback callback) {
        this.callback = callback;
    }

    public boolean load(boolean reload, boolean force) {
        // Returns whatever startLoad reports. The request itself is made later in onLoad.
        return startLoad(reload, force);
    }

    public List<ColorGradient.Swatch> getRanks() {
        return ranks;
    }

    /** The rank comes in one page. */
    public boolean hasMore() {
        return false;
    }

    @Override
    protected void onLoad(boolean isReload) {
        UserApi.fetchUserCardPraiseRank(this);
    }

    @Override
    public void onCompleted(ApiResult<ColorGradient> result) {
        // The list is replaced only on success. A failed request keeps the previous ranks and
        // still reports through finishLoad.
        if (result.isSuccess()) {
            ranks.clear();
            if (result.getData() != null && result.getData().getColors() != null) {
                ranks.addAll(result.getData().getColors());
            }
        }
        finishLoad(result.isSuccess(), true);
    }

    @Override
    protected void onLoadFinished(boolean success, boolean loaded) {
        if (callback != null) {
            // The callback receives the live ranks list, the same object getRanks returns, so
            // later loads and clearData change what it holds.
            callback.onRankLoaded(success, hasMore(), ranks);
        }
    }

    @Override
    public void clearData() {
        ranks.clear();
    }

    @Override
    public String getTransactionKey() {
        return "RankLoader";
    }

    @Override
    public int getRequestType() {
        return 0;
    }

    @Override
    public int getLoaderId() {
        return 0;
    }
}
