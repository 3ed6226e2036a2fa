/*
 * Holds one like-ranking result: a last user id, a finished flag and a list of room members.
 * copyFrom merges another model into this one. It replaces the two scalars but appends the other
 * model's members, so repeated calls build up a growing list.
 */
package chatroom.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 点赞排行榜信息
 */
public class RoomLikeModel {

    private int lastUserId = 0;
    private boolean isFinish = true;
    private List<RoomMember> likeList ;

    public RoomLikeModel(){
        likeList = new ArrayList<>();
    }

    public RoomLikeModel(int lastUserID, boolean isFinish, List<RoomMember> likeList) {
        this.lastUserId = lastUserID;
        this.isFinish = isFinish;
        this.likeList = likeList;
    }

    /**
     * This model's list must not be null, because addAll is called on it. A model built through
     * the three-argument constructor with a null list throws here.
     */
    public void copyFrom(RoomLikeModel likeModel){
        lastUserId = likeModel.getLastUserId();
        isFinish = likeModel.isFinish();
        likeList.addAll(likeModel.getLikeList());
    }

    public int getLastUserId() {
        return lastUserId;
    }

    public boolean isFinish() {
        return isFinish;
    }

    public List<RoomMember> getLikeList() {
        return likeList;
    }

    @Override
    public String toString() {
        return "RoomLikeModel{" +
                "mLastUserID=" + lastUserId +
                ", mIsFinish=" + isFinish +
                ", mLikeList=" + likeList +
                '}';
    }
}
