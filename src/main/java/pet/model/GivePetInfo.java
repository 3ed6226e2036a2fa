/*
 * Bundles everything about one pet gift: the giver and receiver ids and names, the pet's id, type
 * and name, module and reason codes, a second set of party ids and names, and the display fields
 * for a gift message. Every field is a mutable property with its own getter and setter, and none
 * is derived from another, so whoever fills the object must set each one it needs. Unset ints stay
 * 0 and unset strings stay null.
 */
package pet.model;

/**
 * 赠送宠物信息
 */
public class GivePetInfo {
    /**
     * Ids and names are separate fields; setting an id does not fill the matching name, so the two
     * can disagree if only one is updated.
     */
    private int giverId;
    private String giverName;
    private int receiverId;
    private String receiverName;
    private int petId;
    private int petType;
    private String petName;
    /**
     * Integer codes stored exactly as given; this class defines no meaning or allowed range for
     * them.
     */
    private int giveModule;
    private int reason;
    /**
     * A second set of party ids and names, kept apart from giver and receiver; the class does not
     * link masterId or peerId to either of those.
     */
    private int masterId;
    private String userName;
    private int peerId;
    private String peerName;
    /*
     * The pet-gift message fields read by the room's daodao list.
     */
    private int grabType;
    private String title;
    /**
     * Defaults to 0 until set, like every int field here, and is not checked for being positive.
     */
    private int count;
    private String note;
    private int level;
    private String tag;
    private int productId;

    public int getGiverId() {
        return giverId;
    }

    public void setGiverId(int giverId) {
        this.giverId = giverId;
    }

    public String getGiverName() {
        return giverName;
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
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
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

    public String getPetName() {
        return petName;
    }

    public void setPetName(String petName) {
        this.petName = petName;
    }

    public int getGiveModule() {
        return giveModule;
    }

    public void setGiveModule(int giveModule) {
        this.giveModule = giveModule;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public int getMasterId() {
        return masterId;
    }

    public void setMasterId(int masterId) {
        this.masterId = masterId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getPeerId() {
        return peerId;
    }

    public void setPeerId(int peerId) {
        this.peerId = peerId;
    }

    public String getPeerName() {
        return peerName;
    }

    public void setPeerName(String peerName) {
        this.peerName = peerName;
    }

    public int getGrabType() {
        return grabType;
    }

    public void setGrabType(int grabType) {
        this.grabType = grabType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }
}
