/*
 * Pairs a gift id, fixed at construction, with a count that can change. COMPARATOR looks only at
 * the id, so items with the same id and different counts compare as equal.
 */
package gift.model;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 礼物及其数量
 */
public class GiftItem implements Serializable {

    /**
     * Orders items by gift id, smallest first.
     */
    public static final Comparator<GiftItem> COMPARATOR = new Comparator<GiftItem>() {
        @Override
        public int compare(GiftItem o1, GiftItem o2) {
            // Integer.compare is used instead of subtracting the ids, so large or negative ids
            // cannot overflow.
            return Integer.compare(o1.getGiftId(), o2.getGiftId());
        }
    };

    private int giftId;
    private int count;

    public GiftItem(int giftId, int count) {
        this.giftId = giftId;
        this.count = count;
    }

    public int getGiftId() {
        return giftId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
