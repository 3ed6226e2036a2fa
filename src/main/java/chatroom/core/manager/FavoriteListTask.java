/*
 * Loads the subscriber list of one room a page at a time. The DataLoader base calls onLoad, which
 * asks ChatRoomWebApi for a page with this object as the completion listener. onCompleted appends
 * the page and keeps the cursor and offset returned with it for the next request, then calls
 * finishLoad, which reaches onLoadFinished and the optional state listener.
 */
package chatroom.core.manager;

import chatroom.core.model.FavoriteItem;

import api.net.CompletionListener;
import api.net.ApiResult;
import api.net.ChatRoomWebApi;

import common.cache.DataLoader;

import cn.velmeria.lmkit.debug.DebugConfig;
import cn.velmeria.lmkit.utils.Combo2;

import java.util.ArrayList;
import java.util.List;

public class FavoriteListTask extends DataLoader implements CompletionListener<List<FavoriteItem>> {

    private int roomId;
    private List<FavoriteItem> favoriteList;
    private String lastCursor;
    private int pageOffset;
    private FavoriteStateListener listener;

    public interface FavoriteStateListener {
        void onStateChanged(boolean success, boolean isCompleted);
    }

    public FavoriteListTask(int roomId, FavoriteStateListener listener) {
        this.roomId = roomId;
        this.listener = listener;
        favoriteList = new ArrayList<>();
        lastCursor = "";
        pageOffset = 0;
    }

    @Override
    protected void onLoad(boolean isReload) {
        // A reload always asks for the first page with an empty cursor and offset 0; otherwise the
        // saved cursor and offset continue from the last page.
        ChatRoomWebApi.getRoomSubscriberList(roomId, isReload ? "" : lastCursor, isReload ? 0 : pageOffset, this);
    }

    @Override
    protected void onLoadFinished(boolean success, boolean noMore) {
        if (listener != null) {
            listener.onStateChanged(success, noMore);
        }
    }

    @Override
    public void clearData() {
        favoriteList.clear();
    }

    public List<FavoriteItem> getFavoriteList() {
        return favoriteList;
    }

    @Override
    public int getLoaderId() {
        return 0;
    }

    @Override
    public int getRequestType() {
        return 0;
    }

    @Override
    public void onCompleted(ApiResult<List<FavoriteItem>> result) {
        if (result.isSuccess()) {
            // A reload clears first, so the list then holds only the new first page. On failure
            // the list, cursor and offset stay as they were, but finishLoad is still called.
            if (isReload()) {
                favoriteList.clear();
            }

            favoriteList.addAll(result.getData());
            // The extra is a pair holding the next cursor first and the next offset second.
            Combo2 extra = (Combo2) result.getExtra();
            lastCursor = (String) extra.getV1();
            pageOffset = (Integer) extra.getV2();

            DebugConfig.isEnabled();
        }

        finishLoad(result.isSuccess(), result.isFinished());
    }

    @Override
    public String getTransactionKey() {
        return "room_favorite_transaction_key";
    }
}
