/*
 * Loads a paged rank list for one rank type through InviteApi, with DataLoader driving onLoad and
 * finishLoad. Each successful response is appended to items, or replaces them on a reload, and its
 * extra value becomes the cursor for the next page. onLoadFinished tells the listener and
 * broadcasts the rank type.
 */
package invitation.data;

import api.net.ApiResult;
import api.net.CompletionListener;
import api.net.InviteApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;

import common.cache.DataLoader;

import invitation.model.InvitationRank;

import java.util.ArrayList;
import java.util.List;

public class InvitationRankLoader extends DataLoader implements CompletionListener<List<InvitationRank>> {

    protected List<InvitationRank> items = new ArrayList<>();
    protected LoadCompleteListener listener;
    protected int rankType;
    protected String cacheKey;

    public InvitationRankLoader(int rankType, LoadCompleteListener listener) {
        super();
        this.rankType = rankType;
        this.listener = listener;
    }

    public List<InvitationRank> getItems() {
        return items;
    }

    @Override
    public void onCompleted(ApiResult<List<InvitationRank>> result) {
        // A failed response leaves both items and cacheKey unchanged and only reports the finish.
        if (result.isSuccess()) {
            if (this.isReload()) {
                items.clear();
            }
            if (result.getData() != null) {
                items.addAll(result.getData());
            }
            finishLoad(result.isSuccess(), result.isFinished());
            // This is stored after finishLoad, so listeners run while cacheKey still holds the
            // previous cursor.
            this.cacheKey = (String) result.getExtra();
        } else {
            finishLoad(result.isSuccess(), result.isFinished());
        }
    }

    @Override
    protected void onLoadFinished(boolean success, boolean finished) {
        if (listener != null) {
            listener.onLoadComplete(success, finished, rankType, items);
        }
        MessageProxy.sendMessage(40400008, rankType);
    }

    @Override
    public int getLoaderId() {
        return rankType;
    }

    @Override
    public int getRequestType() {
        return rankType;
    }

    @Override
    public void clearData() {
        items.clear();
    }

    @Override
    protected void onLoad(boolean isReload) {
        // A reload starts from the empty cursor; later pages resume from the cacheKey of the last
        // successful response.
        if (isReload) {
            InviteApi.fetchApprenticeRankList(rankType, "", this);
            return;
        }
        InviteApi.fetchApprenticeRankList(rankType, this.cacheKey, this);
    }

    @Override
    public String getTransactionKey() {
        // The cursor is part of the key, so different pages of the same type and master get
        // different transaction keys.
        return "InvitationRankLoader_" + MasterManager.getMasterId() + "_" + rankType + "_" + cacheKey;
    }

    public interface LoadCompleteListener {
        void onLoadComplete(boolean success, boolean finished, int rankType, List<InvitationRank> items);
    }

}
