package chatroom.core.model;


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

    public int getJoinEffect() {
        return joinEffect;
    }

}
