/*
 * Pages through the room like ranking for one rank type. DataLoader calls onLoad, which requests a
 * page from the server with the stored cursor. The response comes back to onCompleted, which
 * stores the next cursor, merges the page into the item list and calls finishLoad. onLoadFinished
 * then hands the whole accumulated list to the listener.
 */
package chatroom.roomrank.loader;

import api.net.ApiResult;
import api.net.ChatRoomWebApi;
import api.net.CompletionListener;

import chatroom.roomrank.model.RoomContributionInfo;

import common.cache.DataLoader;

import java.util.ArrayList;
import java.util.List;

public class RoomLikeRankLoader extends DataLoader implements CompletionListener<List<RoomContributionInfo>> {

    private int rankType;
    /**
     * Cursor "0" means the first page; the constructor and every reload set it back to "0".
     */
    private String cursor = "0";

    private List<RoomContributionInfo> items = new ArrayList<>();
    private RoomLikeRankLoadListener listener;

    public interface RoomLikeRankLoadListener{
        void onLoadComplete(boolean isSuccess, boolean isFinished, List<RoomContributionInfo> items);
    }

    public RoomLikeRankLoader(int type, RoomLikeRankLoadListener listener){
        this.rankType = type;
        this.cursor = "0";
        this.listener = listener;
    }

    @Override
    protected void onLoad(boolean isReload) {
        if(isReload){
            cursor = "0";
        }
        ChatRoomWebApi.getRoomPraiseRankList(rankType, cursor, this);
    }

    @Override
    protected void onLoadFinished(boolean isSuccess, boolean hasMore) {
        if(listener != null){
            listener.onLoadComplete(isSuccess, hasMore,items);
        }
    }

    @Override
    public String getTransactionKey() {
        return "roomlikerankloader" + String.valueOf(rankType);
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

            // A reload replaces the list; any other load appends to it.
            if(isReload()){
                items.clear();
            }

            items.addAll(result.getData());

            // Order ids are renumbered over the whole list, so paging continues the numbering: 20
            // kept items plus 20 new ones become 1 to 40.
            int index =0;
            for (RoomContributionInfo info : items) {
                info.setOrderId(++index);
            }

            finishLoad(result.isSuccess(), result.isFinished());
        } else {
            finishLoad(result.isSuccess(), result.isFinished());
        }
    }
}
