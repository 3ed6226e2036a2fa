/*
 * Pairs one gift id with the number grabbed of it; both are fixed at construction and have no
 * setters.
 */
package gift.spreadgift.model;

/**
 * 红包领取到的一种礼物及数量
 */
public class SpreadGiftReceiver {
    private int giftId;
    private int count;

    public SpreadGiftReceiver(int giftId, int count) {
        this.giftId = giftId;
        this.count = count;
    }

    public int getGiftId() {
        return giftId;
    }

    public int getCount() {
        return count;
    }
}
