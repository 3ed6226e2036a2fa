/*
 * A gift part for rooms and groups carrying nineteen values: gift and count, giver and receiver
 * with the receiver's gender, animation type, charm, coins and points, seat, pet id and type,
 * receive time, notify flag, give module, category and a magicData string. parse and toJson map
 * each field to a key of the same name. A part therefore round-trips with the same values, except
 * that null strings come back empty. Many accessors are other names for these fields, so the same
 * value may be read under a different name elsewhere.
 */
package message.content;

import org.json.JSONException;
import org.json.JSONObject;

/** A gift given in a room or group: gift, count, giver, receiver, animation and the charm, coins and points it brings. */
public class GiftMessage2 extends MessageData {

    private int giftId;
    private int giftCount;
    private int giverId;
    private String giverName;
    private int receiverId;
    private String receiverName;
    private int receiverGender;
    private int animType;
    private int charm;
    private int coin;
    private int point;
    private int seatId;
    private int petId;
    private int petType;
    private int receiveTime;
    private int notifyFlag;
    private int giveModule;
    private int category;
    private String magicData;

    public GiftMessage2() {
        super(16);
    }

    public int getGiftId() {
        return giftId;
    }

    public int getProductId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public void setProductId(int giftId) {
        this.giftId = giftId;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    /**
     * setComboNumber writes giftCount, so the combo number and the gift count are one value.
     */
    public void setComboNumber(int giftCount) {
        this.giftCount = giftCount;
    }

    public int getGiverId() {
        return giverId;
    }

    public int getSenderId() {
        return giverId;
    }

    /**
     * getUserId and setUserId use giverId, the same field as the sender accessors.
     */
    public int getUserId() {
        return giverId;
    }

    public void setGiverId(int giverId) {
        this.giverId = giverId;
    }

    public void setUserId(int giverId) {
        this.giverId = giverId;
    }

    public String getGiverName() {
        return giverName == null ? "" : giverName;
    }

    /**
     * The sender name is the giver name, with null read as an empty string.
     */
    public String getSenderName() {
        return giverName == null ? "" : giverName;
    }

    public void setGiverName(String giverName) {
        this.giverName = giverName;
    }

    public int getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(int receiverId) {
        this.receiverId = receiverId;
    }

    public String getReceiverName() {
        return receiverName == null ? "" : receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public int getReceiverGender() {
        return receiverGender;
    }

    /**
     * getGender returns the receiver's gender, not the giver's.
     */
    public int getGender() {
        return receiverGender;
    }

    public void setReceiverGender(int receiverGender) {
        this.receiverGender = receiverGender;
    }

    public int getAnimType() {
        return animType;
    }

    public void setAnimType(int animType) {
        this.animType = animType;
    }

    /**
     * Writes animType, the same field as setAnimType.
     */
    public void setType(int animType) {
        this.animType = animType;
    }

    public int getCharm() {
        return charm;
    }

    public void setCharm(int charm) {
        this.charm = charm;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getSeatId() {
        return seatId;
    }

    /**
     * getSeatStatus returns seatId.
     */
    public int getSeatStatus() {
        return seatId;
    }

    public void setSeatId(int seatId) {
        this.seatId = seatId;
    }

    public int getPetId() {
        return petId;
    }

    public void setPetId(int petId) {
        this.petId = petId;
    }

    public int getPetType() {
        return petType;
    }

    public void setPetType(int petType) {
        this.petType = petType;
    }

    public int getReceiveTime() {
        return receiveTime;
    }

    /**
     * getSendTime returns receiveTime; this class keeps no separate send time.
     */
    public int getSendTime() {
        return receiveTime;
    }

    public void setReceiveTime(int receiveTime) {
        this.receiveTime = receiveTime;
    }

    public int getNotifyFlag() {
        return notifyFlag;
    }

    public void setNotifyFlag(int notifyFlag) {
        this.notifyFlag = notifyFlag;
    }

    public int getGiveModule() {
        return giveModule;
    }

    /**
     * getSourceType returns giveModule, and getSourceValue further down returns category.
     */
    public int getSourceType() {
        return giveModule;
    }

    public void setGiveModule(int giveModule) {
        this.giveModule = giveModule;
    }

    public int getCategory() {
        return category;
    }

    public int getSourceValue() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    /**
     * Kept as a plain string whose content this class does not read; null reads as empty.
     */
    public String getMagicData() {
        return magicData == null ? "" : magicData;
    }

    public void setMagicData(String magicData) {
        this.magicData = magicData;
    }

    @Override
    public void parse(String data) {
        // Int keys that are missing or not numbers give 0, and missing string keys give an empty
        // string. Input that is not a JSON object throws before any assignment, so nothing
        // changes.
        try {
            JSONObject object = new JSONObject(data);
            giftId = object.optInt("giftId");
            giftCount = object.optInt("giftCount");
            giverId = object.optInt("giverId");
            giverName = object.optString("giverName");
            receiverId = object.optInt("receiverId");
            receiverName = object.optString("receiverName");
            receiverGender = object.optInt("receiverGender");
            animType = object.optInt("animType");
            charm = object.optInt("charm");
            coin = object.optInt("coin");
            point = object.optInt("point");
            seatId = object.optInt("seatId");
            petId = object.optInt("petId");
            petType = object.optInt("petType");
            receiveTime = object.optInt("receiveTime");
            notifyFlag = object.optInt("notifyFlag");
            giveModule = object.optInt("giveModule");
            category = object.optInt("category");
            magicData = object.optString("magicData");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toJson() {
        try {
            // Null strings are dropped by put and parse back as empty strings; on a JSONException
            // the result is an empty string.
            JSONObject object = new JSONObject();
            object.put("giftId", giftId);
            object.put("giftCount", giftCount);
            object.put("giverId", giverId);
            object.put("giverName", giverName);
            object.put("receiverId", receiverId);
            object.put("receiverName", receiverName);
            object.put("receiverGender", receiverGender);
            object.put("animType", animType);
            object.put("charm", charm);
            object.put("coin", coin);
            object.put("point", point);
            object.put("seatId", seatId);
            object.put("petId", petId);
            object.put("petType", petType);
            object.put("receiveTime", receiveTime);
            object.put("notifyFlag", notifyFlag);
            object.put("giveModule", giveModule);
            object.put("category", category);
            object.put("magicData", magicData);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


}
