/*
 * Holds one shop group: a shop id fixed at construction, a name, and a valid flag that stays false
 * until setValid is called.
 */
package gift.model;

/**
 * 礼物套餐(商店分组)
 */
public class GiftBundle {
    private int shopId;
    private String name;
    private boolean valid;

    public GiftBundle(int shopId) {
        this.shopId = shopId;
    }

    public int getShopId() {
        return shopId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
