/*
 * Pairs the ornament shown when a member joins with its room news body. getJoinEffect returns that
 * ornament, not the int field.
 */
package chatroom.core.model;

import ornament.model.fly.ShopOrnament;


public class MemberJoinInfo {

    private DynamicMessageBody dmb;
    private ShopOrnament shopOrnament;
    private int joinEffect;

    public MemberJoinInfo() {
    }

    public MemberJoinInfo(ShopOrnament shopOrnament, DynamicMessageBody dmb) {
        this.shopOrnament = shopOrnament;
        this.dmb = dmb;
    }

    public ShopOrnament getJoinEffect() {
        return shopOrnament;
    }

}
