/*
 * Pages through the room contribution ranking for one rank type, calling getRoomGongxianRankList.
 * onLoad sends the stored cursor, and onCompleted keeps the next cursor and the merged list.
 * onLoadFinished passes the full list to the listener after finishLoad.
 */
package chatroom.roomrank.loader;

import api.net.ApiResult;
import api.net.ChatRoomWebApi;
import api.net.CompletionListener;

import chatroom.roomrank.model.RoomContributionInfo;

import common.cache.DataLoader;

import java.util.ArrayList;
import java.util.List;

public class RoomRankLoader extends DataLoader implements CompletionListener<List<RoomContributionInfo>> {

    private int rankType;
    private String cursor = "0";

    private List<RoomContributionInfo> items = new ArrayList<>();
    private RoomRankLoadListener listener;

    public interface RoomRankLoadListener{
        void onLoadComplete(boolean isSuccess, boolean isFinished, List<RoomContributionInfo> items);
    }

    public RoomRankLoader(int type, RoomRankLoadListener listener){
        this.rankType = type;
        this.cursor = "0";
        this.listener = listener;
    }

    @Override
    protected void onLoad(boolean isReload) {
        if(isReload){
            cursor = "0";
        }
        ChatRoomWebApi.getRoomGongxianRankList(rankType, cursor, this);
    }

    @Override
    protected void onLoadFinished(boolean isSuccess, boolean hasMore) {
        if(listener != null){
            listener.onLoadComplete(isSuccess, hasMore,items);
        }
    }

    @Override
    public String getTransactionKey() {
        // The key is only the rank type, such as "2", while the like loader adds a prefix, so the
        // two kinds of loader get different transaction keys for the same type.
        return String.valueOf(rankType);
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
    public void onCompleted(ApiResult<List<RoomContributionInfo>> result) {
        if (result.isSuccess()) {
            cursor = (String)result.getExtra();

            if(isReload()){
                items.clear();
            }

            items.addAll(result.getData());

            int index =0;
            // After each successful page, ranks are reassigned from 1 across every loaded item in
            // order of arrival.
            for (RoomContributionInfo info : items) {
                info.setOrderId(++index);
            }

            finishLoad(result.isSuccess(), result.isFinished());
        } else {
            // On failure, the list and the cursor stay as they were.
            finishLoad(result.isSuccess(), result.isFinished());
        }
    }
}
