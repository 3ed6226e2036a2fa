/*
 * Loads pages of room ranking entries in one of two modes: mode 1 calls getRoomRankList, and any
 * other mode calls getRoomConsumeRankList. Results arrive in onCompleted, which merges them into
 * items and calls finishLoad. onLoadFinished then reports to the listener with the key mode * 10 +
 * rankType, the value RoomRankManager routes on.
 */
package chatroom.roomrank.loader;

import api.net.ApiResult;
import api.net.ChatRoomWebApi;
import api.net.CompletionListener;

import chatroom.roomrank.model.RoomRankEntry;

import common.cache.DataLoader;

import java.util.ArrayList;
import java.util.List;

public class RoomRankPageLoader extends DataLoader implements CompletionListener<List<RoomRankEntry>> {

    public interface RoomRankPageListener{
        void onLoadComplete(boolean isSuccess, boolean isFinished, int key, List<RoomRankEntry> items);
    }

    private int mode;
    private int rankType;
    private String cursor;
    private List<RoomRankEntry> items = new ArrayList<>();
    private RoomRankPageListener listener;

    public RoomRankPageLoader(int type, int rankType, RoomRankPageListener listener){
        this.rankType = rankType;
        this.mode = type;
        this.listener = listener;
        this.cursor = "";
    }

    public List<RoomRankEntry> getItems() {
        return items;
    }

    @Override
    protected void onLoad(boolean isReload) {
        // A reload sends an empty cursor through this local copy. The field is left alone until
        // the response stores the next cursor.
        String cursor = this.cursor;
        if(isReload){
            cursor = "";
        }

        if(mode == 1)
            ChatRoomWebApi.getRoomRankList(rankType, cursor, this);
        else
            ChatRoomWebApi.getRoomConsumeRankList(rankType, cursor, this);
    }

    @Override
    protected void onLoadFinished(boolean isSuccess, boolean hasMore) {
        if(listener != null){
            listener.onLoadComplete(isSuccess, hasMore,mode * 10 + rankType, items);
        }
    }

    @Override
    public String getTransactionKey() {
        // The cursor is part of the key, so each page is its own transaction: mode 2, rank type 3
        // and an empty cursor give "23".
        return String.valueOf(mode) +String.valueOf(rankType) + cursor;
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
    public void onCompleted(ApiResult<List<RoomRankEntry>> result) {
        if(result.isSuccess()) {
            if (isReload()) {
                items.clear();
            }

            items.addAll(result.getData());

            // finishLoad runs before the new cursor is stored, so anything it triggers still sees
            // the cursor of the page just loaded.
            finishLoad(result.isSuccess(),result.isFinished());

            cursor = (String)result.getExtra();
        }else{
            finishLoad(result.isSuccess(), result.isFinished());
        }
    }
}
