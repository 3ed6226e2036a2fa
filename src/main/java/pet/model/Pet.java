/*
 * Describes one giftable pet item (type, name, price and resource url) and orders items by an
 * order id that can be set but not read from outside.
 */
package pet.model;

/**
 * 可赠送的宠物商品
 */
public class Pet implements Comparable<Pet> {
    private int petType;
    private String petName;
    private int petPrice;
    /**
     * Has a setter but no getter; only compareTo reads it.
     */
    private int orderId;
    private String resUrl;

    public int getPetType() {
        return petType;
    }

    public void setPetType(int petType) {
        this.petType = petType;
    }

    public String getPetName() {
        return petName;
    }

    public void setPetName(String petName) {
        this.petName = petName;
    }

    public int getPetPrice() {
        return petPrice;
    }

    public void setPetPrice(int petPrice) {
        this.petPrice = petPrice;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getResUrl() {
        return resUrl;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    /**
     * Sorted by the server's order id.
     */
    @Override
    public int compareTo(Pet other) {
        // Integer.compare avoids the overflow that subtracting the ids could give; ids 2 and 5 put
        // 2 first, and equal ids compare as 0.
        return Integer.compare(orderId, other.orderId);
    }
}
