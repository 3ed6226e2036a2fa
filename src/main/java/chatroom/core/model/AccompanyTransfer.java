package chatroom.core.model;


public class AccompanyTransfer {

    private String json;
    private int result;
    private int enterToken;
    private int fromUserId;
    private int joinUserId;
    private int operatorId;
    private int roomId;
    private int sourceId;
    private int status;
    private int targetId;
    private int toUserId;
    private boolean valid;

    public AccompanyTransfer() {
    }

    public AccompanyTransfer(int result, String json) {
        this.result = result;
        this.json = json;
    }

    public int getEnterToken() {
        return enterToken;
    }

    public int getFromUserId() {
        return fromUserId;
    }

    public int getJoinUserId() {
        return joinUserId;
    }

    public int getOperatorId() {
        return operatorId;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getSourceId() {
        return sourceId;
    }

    public int getStatus() {
        return status;
    }

    public int getTargetId() {
        return targetId;
    }

    public int getToUserId() {
        return toUserId;
    }

    public boolean isValid() {
        return valid;
    }

}
