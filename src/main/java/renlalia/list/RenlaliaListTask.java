/*
 * Loads pages of RankItem for one list type through UserApi.fetchRankBySymbol, and acts as its own
 * completion callback. A reset requests with an empty cursor. Each successful result stores its
 * extra value as the cursor for the next page. Finished loads are reported, with all items
 * gathered so far, to the listener when one was given.
 */
package renlalia.list;

import api.net.ApiResult;
import api.net.CompletionListener;
import api.net.UserApi;

import common.cache.DataLoader;

import java.util.ArrayList;
import java.util.List;

import renlalia.model.RankItem;

public class RenlaliaListTask extends DataLoader implements CompletionListener<List<RankItem>> {
    private List<RankItem> items = new ArrayList<>();
    private OnLoadedListener listener;
    private int listType;
    private String cursor;

    public RenlaliaListTask(int listType, OnLoadedListener listener) {
        this.listType = listType;
        this.listener = listener;
    }

    public List<RankItem> getResult() {
        return items;
    }

    @Override
    protected void onLoad(boolean reset) {
        if (reset) {
            // An empty cursor asks for the first page.
            UserApi.fetchRankBySymbol(listType, "", this);
        } else {
            UserApi.fetchRankBySymbol(listType, cursor, this);
        }
    }

    @Override
    protected void onLoadFinished(boolean reset, boolean success) {
        if (listener != null) {
            listener.onLoaded(reset, success, listType, items);
        }
    }

    @Override
    public String getTransactionKey() {
        // The key joins the list type and the cursor, so each page gets its own key. Before any
        // reply the cursor is null, so type 2 gives "2null".
        return String.valueOf(listType) + cursor;
    }

    @Override
    public int getLoaderId() {
        // listType is used as both the loader id and the request type.
        return listType;
    }

    @Override
    public int getRequestType() {
        return listType;
    }

    @Override
    public void clearData() {
        items.clear();
    }

    @Override
    public void onCompleted(ApiResult<List<RankItem>> result) {
        if (result.isSuccess()) {
            // A reload clears the old items before the new page is appended.
            if (isReload()) {
                items.clear();
            }
            items.addAll(result.getData());
            finishLoad(result.isSuccess(), result.isFinished());
            // The cursor is stored only on success. After a failure the old cursor stays, so the
            // next load asks for the same page.
            cursor = (String) result.getExtra();
        } else {
            finishLoad(result.isSuccess(), result.isFinished());
        }
    }

    public interface OnLoadedListener {
        void onLoaded(boolean reset, boolean success, int type, List<RankItem> items);
    }
}
