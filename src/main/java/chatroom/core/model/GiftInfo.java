/*
 * Holds one gift bulletin entry, built by one of two builders. Builder records one's own click
 * combo: its id doubles as the send time, and it carries the extra flag and the last click time.
 * GiftInfoBuilder fills a received gift from reply fields and may take the room message with it.
 * Identity (compareTo, equals, hashCode) uses only id, sender, receiver and gift. So count, scene
 * and click times can change while the entry sits in a sorted or hashed collection. getGiftMessage
 * builds a message on first use when none was given.
 */
package chatroom.core.model;

import org.json.JSONException;
import org.json.JSONObject;

import message.content.GiftMessage2;

/**
 * A gift sent in a room, as shown in the gift bulletins. The id groups the clicks of one combo:
 * two infos with the same id, sender, receiver and gift are the same bulletin.
 */
public class GiftInfo implements Comparable<GiftInfo> {
    private long id;
    private int senderId;
    private int receiverId;
    private int giftId;
    /**
     * The combo's click count; it starts at 1 so a fresh entry counts one click. giftCount stays 0
     * unless a reply set it, and getGiftCount then falls back to this.
     */
    private int count = 1;
    private int giftCount;
    private int giftType;
    private int petId;
    private int exFlag;
    private int scene;
    private long sendTime;
    private long lastClickTime;
    private GiftMessage2 giftMessage;

    public GiftInfo() {
    }

    /** The room message this gift came with. */
    public GiftMessage2 getGiftMessage() {
        // Built once and cached, so sender, receiver or gift set after the first call do not reach
        // the returned message. A giftCount of 0 becomes 1 in the message.
        if (giftMessage == null) {
            giftMessage = new GiftMessage2();
            giftMessage.setGiverId(senderId);
            giftMessage.setReceiverId(receiverId);
            giftMessage.setProductId(giftId);
            giftMessage.setGiftCount(giftCount > 0 ? giftCount : 1);
        }
        return giftMessage;
    }

    public long getId() {
        return id;
    }

    public int getSenderId() {
        return senderId;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    public void setReceiverId(int receiverId) {
        this.receiverId = receiverId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public int getReceiverId() {
        return receiverId;
    }

    public int getGiftId() {
        return giftId;
    }

    /**
     * Same value as getGiftId, under the product name used by the message.
     */
    public int getProductId() {
        return giftId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getGiftCount() {
        // A reply count wins when positive: giftCount 3 with count 5 gives 3, giftCount 0 with
        // count 5 gives 5.
        return giftCount > 0 ? giftCount : count;
    }

    public int getGiftType() {
        return giftType;
    }

    public int getPetId() {
        return petId;
    }

    public long getSendTime() {
        return sendTime;
    }

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public long getLastClickTime() {
        return lastClickTime;
    }

    public void setLastClickTime(long lastClickTime) {
        this.lastClickTime = lastClickTime;
    }

    /** The extra info sent with the gift; the receiving side reads "_id" and "_giftCount". */
    public String getExInfo() {
        JSONObject object = new JSONObject();
        try {
            // The "_giftCount" key carries the click count, not the reply's giftCount. If a put
            // fails, the JSON holds only the keys put before it.
            object.put("_id", id);
            object.put("_giftCount", count);
            object.put("_ex", exFlag);
        } catch (JSONException ignored) {
        }
        return object.toString();
    }

    @Override
    public int compareTo(GiftInfo o) {
        // Branches instead of subtracting the two longs, whose difference could overflow int.
        // Order is id, then sender, receiver and gift.
        if (id != o.id) return id < o.id ? -1 : 1;
        if (senderId != o.senderId) return Integer.compare(senderId, o.senderId);
        if (receiverId != o.receiverId) return Integer.compare(receiverId, o.receiverId);
        return Integer.compare(giftId, o.giftId);
    }

    @Override
    public boolean equals(Object obj) {
        // Equal exactly when compareTo is 0, so equals agrees with the ordering and with hashCode
        // over the same four fields.
        return obj instanceof GiftInfo && compareTo((GiftInfo) obj) == 0;
    }

    @Override
    public int hashCode() {
        // Folds the long id into an int by xoring its halves, then weights the four fields by
        // powers of 31. int overflow just wraps, which hashing tolerates.
        return (int) (id ^ (id >>> 32)) * 31 * 31 * 31 + senderId * 31 * 31 + receiverId * 31 + giftId;
    }

    @Override
    public String toString() {
        return "GiftInfo{id=" + id + ", sender=" + senderId + ", receiver=" + receiverId + ", gift=" + giftId
                + ", count=" + count + ", scene=" + scene + "}";
    }

    /** Builds the record of one's own click combo. */
    public static class Builder {
        /**
         * One instance per builder: build returns it, not a copy. Setters called after build
         * change the object already handed out.
         */
        private final GiftInfo info = new GiftInfo();

        public Builder(long id) {
            info.id = id;
            // For one's own combo the id is also the send time, so getSendTime equals getId.
            info.sendTime = id;
        }

        public Builder setGiftId(int giftId) {
            info.giftId = giftId;
            return this;
        }

        public Builder setExInfo(int exInfo) {
            info.exFlag = exInfo;
            return this;
        }

        public Builder setSenderId(int senderId) {
            info.senderId = senderId;
            return this;
        }

        public Builder setReceiverId(int receiverId) {
            info.receiverId = receiverId;
            return this;
        }

        public Builder setTime(long time) {
            info.lastClickTime = time;
            return this;
        }

        public GiftInfo build() {
            return info;
        }
    }

    /** Builds a received gift from its reply fields. */
    public static class GiftInfoBuilder {
        /**
         * As with Builder, build hands out this same instance each time.
         */
        private final GiftInfo info = new GiftInfo();

        public GiftInfoBuilder(long id) {
            info.id = id;
        }

        public GiftInfoBuilder giverId(int giverId) {
            info.senderId = giverId;
            return this;
        }

        public GiftInfoBuilder receiverId(int receiverId) {
            info.receiverId = receiverId;
            return this;
        }

        public GiftInfoBuilder sendTime(long sendTime) {
            info.sendTime = sendTime;
            return this;
        }

        public GiftInfoBuilder productId(int productId) {
            info.giftId = productId;
            return this;
        }

        public GiftInfoBuilder giftCount(int giftCount) {
            info.giftCount = giftCount;
            // A count of 0 or less still counts as one click: giftCount(0) leaves giftCount 0 and
            // count 1, so getGiftCount returns 1.
            info.count = giftCount > 0 ? giftCount : 1;
            return this;
        }

        public GiftInfoBuilder giftMessage(GiftMessage2 giftMessage) {
            info.giftMessage = giftMessage;
            // With a null message giftType stays 0, and getGiftMessage later builds one from the
            // ids.
            if (giftMessage != null) {
                info.giftType = giftMessage.getAnimType();
            }
            return this;
        }

        public GiftInfo build() {
            return info;
        }
    }
}
