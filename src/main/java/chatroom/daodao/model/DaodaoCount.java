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

    /**
     * Uses type code 39. Both counts start at 0 and change only through the setters.
     */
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

    @Override
    public String toJson() {
        return "";
    }

    @Override
    public void parse(String data) {

    }
}
