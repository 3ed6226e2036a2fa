/*
 * Holds a user's nickname, avatar URL, user code, rank and gift list for a message; both
 * constructors pass 19 to MessageData.
 */
package chatroom.daodao.model;

import java.util.List;

import gift.model.GiftItem;

import message.content.MessageData;

public class DaodaoUserInfo extends MessageData {

    /**
     * 用户昵称
     */
    private String nickname;

    /**
     * 用户头像
     */
    private String avatarUrl;

    /**
     * 用户Id
     */
    private int userCode;

    private int rank;

    private List<GiftItem> gifts;

    public DaodaoUserInfo() {
        super(19);
    }

    /**
     * Parameter order differs from field order: userCode comes first, then nickname, rank,
     * avatarUrl and gifts. The gifts list reference is stored without copying, so later changes
     * the caller makes to it show here.
     */
    public DaodaoUserInfo(int userCode, String nickname, int rank, String avatarUrl, List<GiftItem> gifts) {
        super(19);
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
        this.userCode = userCode;
        this.rank = rank;
        this.gifts = gifts;
    }

    @Override
    public String toJson() {
        return "";
    }

    @Override
    public void parse(String data) {

    }

}
