/*
 * Holds one notice's type, user level, nickname, event text and count. The class has no setters or
 * getters, so values arrive only through the five-argument constructor; both constructors pass 20
 * to MessageData.
 */
package chatroom.daodao.model;

import message.content.MessageData;

/**
 * 道到通知实体
 *
 */
public class DaodaoNotice extends MessageData {

    /**
     * 道到通知类型
     */
    private int type;

    /**
     * 用户等级
     */
    private int level;

    /**
     * 用户昵称
     */
    private String name;

    /**
     * 通知事件
     */
    private String content;

    private int count;

    /**
     * Leaves the ints at 0 and the strings null.
     */
    public DaodaoNotice() {
        super(20);
    }

    public DaodaoNotice(int type, int level, String name, String content, int count) {
        super(20);
        this.type = type;
        this.level = level;
        this.name = name;
        this.content = content;
        this.count = count;
    }

    @Override
    public String toJson() {
        return "";
    }

    @Override
    public void parse(String data) {

    }

}
