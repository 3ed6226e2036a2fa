/*
 * Describes one gift product in a shop group, keyed by an id fixed at construction. Price, weight,
 * begin and end dates, flags and the two animation types are set afterwards. Its natural order
 * uses weight first and id second, so sorting a list puts the highest-weight gifts at the front.
 */
package gift.model;

import java.io.Serializable;

/**
 * 礼物商品
 */
public class GiftInfo implements Comparable<GiftInfo>, Serializable {
    private int id;
    private String name;
    private int price;
    private int weight;
    private int shopId;
    private long beginDate;
    private long endDate;
    private boolean valid;
    private boolean isNew;
    private boolean svga;
    private int roomAnimType;
    private int meAnimType;

    public GiftInfo(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public long getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(long beginDate) {
        this.beginDate = beginDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isSvga() {
        return svga;
    }

    public void setSvga(boolean svga) {
        this.svga = svga;
    }

    public int getRoomAnimType() {
        return roomAnimType;
    }

    public void setRoomAnimType(int roomAnimType) {
        this.roomAnimType = roomAnimType;
    }

    public int getMeAnimType() {
        return meAnimType;
    }

    public void setMeAnimType(int meAnimType) {
        this.meAnimType = meAnimType;
    }

    /**
     * Heavier gifts come first; equal weights keep the id order.
     */
    @Override
    public int compareTo(GiftInfo other) {
        if (weight != other.weight) {
            // The arguments are swapped to sort by descending weight; for weights 10 and 3,
            // comparing the 10 against the 3 gives a negative result, so the 10 comes first.
            return Integer.compare(other.weight, weight);
        }
        // Id breaks ties in ascending order, so two gifts compare as 0 only when both weight and
        // id match. Example: two gifts of weight 5 with ids 7 and 2 sort as 2, then 7.
        return Integer.compare(id, other.id);
    }
}
