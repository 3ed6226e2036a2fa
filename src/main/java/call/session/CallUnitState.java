/*
 * Holds a snapshot of one call participant: user id, exit reason and state. It is built from raw
 * values or copied from a CallUnit, and only state can change afterwards.
 */
package call.session;

import com.ppcp.manger.CallUnit;

/**
 * Description：对方状态
 */
public class CallUnitState {
    /**
     * 对方用户id
     */
    private int userId;
    /**
     * 用户退出通话的原因
     */
    private int exitReason;
    /**
     * 用户状态
     */
    private int state;

    public CallUnitState(int userId, int exitReason, int state) {
        this.userId = userId;
        this.exitReason = exitReason;
        this.state = state;
    }

    /**
     * The values are read once here, so later changes on the CallUnit are not reflected. callUnit
     * must not be null.
     */
    public CallUnitState(CallUnit callUnit) {
        this(callUnit.getUserID(), callUnit.getExitReason(), callUnit.getState());
    }

    public int getUserId() {
        return userId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "userID:" + userId + " state:" + state + " exitReason:" + exitReason;
    }

}
