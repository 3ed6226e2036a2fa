/*
 * Immutable record of a gift effect as shown on a seat: every field is final and set once by the
 * constructor, and the class has getters only.
 */
package chatroom.expression.model;

/**
 * A gift effect shown on a seat: the effect template and the gift it was played for.
 */
public class SeatGiftEffect {
    private final int id;
    private final String name;
    private final String iconUrl;
    private final String animUrl;
    private final int type;
    private final int giftId;
    private final int duration;
    private final int count;
    private final String extra;

    /**
     * Stores the arguments as given, without null checks. The five ints come in the order id,
     * type, giftId, duration, count, which the compiler cannot tell apart, so call sites must keep
     * that order.
     */
    public SeatGiftEffect(int id, String name, String iconUrl, String animUrl, int type, int giftId, int duration, int count, String extra) {
        this.id = id;
        this.name = name;
        this.iconUrl = iconUrl;
        this.animUrl = animUrl;
        this.type = type;
        this.giftId = giftId;
        this.duration = duration;
        this.count = count;
        this.extra = extra;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getAnimUrl() {
        return animUrl;
    }

    public int getType() {
        return type;
    }

    public int getGiftId() {
        return giftId;
    }

    public int getDuration() {
        return duration;
    }

    public int getCount() {
        return count;
    }

    public String getExtra() {
        return extra;
    }
}
