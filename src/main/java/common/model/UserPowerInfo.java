package common.model;

/**
 * The answer to a power query: the power, whether the user has it, the request id, the message
 * type and the cost.
 */
public class UserPowerInfo {
    private int powerType;
    private boolean enable;
    private int returnId;
    private int msgType;
    private int cost;

    public UserPowerInfo(int powerType, boolean enable, int returnId, int msgType, int cost) {
        this.powerType = powerType;
        this.enable = enable;
        this.returnId = returnId;
        this.msgType = msgType;
        this.cost = cost;
    }

    public int getPowerType() {
        return powerType;
    }

    public boolean isEnable() {
        return enable;
    }

    public int getReturnId() {
        return returnId;
    }

    public int getMsgType() {
        return msgType;
    }

    public int getCost() {
        return cost;
    }
}
