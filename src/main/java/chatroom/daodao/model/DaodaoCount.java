/*
 * Carries like and flower totals plus a count and an action value for one message. All are plain
 * int fields that start at 0 and change only through the setters; the constructor passes 39 to
 * MessageData.
 */
package chatroom.daodao.model;

import message.content.MessageData;

/**
 * 到到赞+道到花的数据
 */
public class DaodaoCount extends MessageData {

    /**
     * 点赞总数
     */
    private int likeCount;

    /**
     * 道到花总数
     */
    private int flowerCount;

    public DaodaoCount() {
        super(39);
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getFlowerCount() {
        return flowerCount;
    }

    public void setFlowerCount(int flowerCount) {
        this.flowerCount = flowerCount;
    }

    /** The count sent with the message ("c"). */
    private int count;

    /** The action or target user sent with the message ("at"). */
    private int actionType;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    /**
     * Returns the actionType field. There is no separate user id field, so setActionType also
     * changes this value.
     */
    public int getAtUserId() {
        return actionType;
    }

    @Override
    public String toJson() {
        return "";
    }

    @Override
    public void parse(String data) {

    }
}
