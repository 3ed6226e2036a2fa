/*
 * Carries a notice of a message left on a pet: the pet and owner ids, the sender's id and name,
 * the text, a reason code and an agency id, each set through a setter.
 */
package pet.model;

/**
 * 宠物留言通知
 */
public class PetMsgNotify {
    private int petId;
    private int sendId;
    private String sendName;
    private String content;
    private int reason;
    private int ownerId;
    private int agencyId;

    public void setPetId(int petId) {
        this.petId = petId;
    }

    public void setSendId(int sendId) {
        this.sendId = sendId;
    }

    public void setSendName(String sendName) {
        this.sendName = sendName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public void setAgencyId(int agencyId) {
        this.agencyId = agencyId;
    }
}
