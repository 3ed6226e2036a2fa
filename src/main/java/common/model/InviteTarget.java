package common.model;

/**
 * What an invite link points at: its kind, the inviting user, the target (room) id and the tip
 * text.
 */
public class InviteTarget {
    private int type;
    private int userId;
    private int targetId;
    private String tips;

    public int getType() {
        return type;
    }

    public int getUserId() {
        return userId;
    }

    public int getTargetId() {
        return targetId;
    }

    public String getTips() {
        return tips != null ? tips : "";
    }

    /** The text to share: the invite message (the tips) that the server's answer gave. */
    public String getLink() {
        return getTips();
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    /** The kinds of invite link. */
    public static final class TargetType {
        public static final int USER = 0;
        public static final int ROOM = 1;
        public static final int WEREWOLF = 2;
        public static final int DRAW_GUESS = 3;
        /** A link whose inviter id is not shown. */
        public static final int HIDE_ID = 4;
    }
}
