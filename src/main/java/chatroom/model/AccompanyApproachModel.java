/*
 * Holds reason, progress and step counts, a duration and two click flags. toString is its only
 * method and prints each field.
 */
package chatroom.model;

public class AccompanyApproachModel {

    private int reason;
    private int curProgress;
    private int curStep;
    private int totalProgress;
    private int totalStep;
    private int duration;
    private boolean canClickApproach;
    private boolean clickApproach;

    /**
     * The labels use an m prefix, plus Is for the booleans, so they do not match the field names.
     */
    @Override
    public String toString() {
        return "AccompanyApproachModel{" +
                "mReason=" + reason +
                ", mCurProgress=" + curProgress +
                ", mCurStep=" + curStep +
                ", mTotalProgress=" + totalProgress +
                ", mTotalStep=" + totalStep +
                ", mDuration=" + duration +
                ", mIsCanClickApproach=" + canClickApproach +
                ", mIsClickApproach=" + clickApproach +
                '}';
    }
}
