/*
 * Plain mutable holder for one accompany record's figures, keyed by the accompany id given to the
 * constructor. No getter or setter checks or converts its value, so the meaning and units of each
 * number come from whoever fills it.
 */
package cn.velmeria.withu.model;

public class WithuCard {
    private int mAccompanyID;
    private int mMeetDT;
    private int mMeetAddr;
    private int mAccompanyDur;
    private int mCallDur;
    private int mRoomTimes;
    private int mSmsTimes;
    private int mBeFocusedTimes;
    private int mCurDT;
    private int mDefeatNum;
    private int mLastInteractDT;
    private int mFrequencyValue;

    public int getFrequencyValue() {
        return mFrequencyValue;
    }

    public void setFrequencyValue(int mFrequencyValue) {
        this.mFrequencyValue = mFrequencyValue;
    }

    public int getLastInteractDT() {
        return mLastInteractDT;
    }

    public void setLastInteractDT(int mLastInteractDT) {
        this.mLastInteractDT = mLastInteractDT;
    }

    public int getDefeatNum() {
        return mDefeatNum;
    }

    public void setDefeatNum(int mDefeatNum) {
        this.mDefeatNum = mDefeatNum;
    }

    public int getCurDT() {
        return mCurDT;
    }

    public void setCurDT(int mCurDT) {
        this.mCurDT = mCurDT;
    }

    /**
     * Only the id is set here; every other field stays 0 until its setter runs, which callers
     * cannot tell apart from a real zero.
     */
    public WithuCard(int accompanyID) {
        mAccompanyID = accompanyID;
    }

    public int getAccompanyID() {
        return mAccompanyID;
    }

    /**
     * The id can be changed later; nothing here ties it to the other fields.
     */
    public void setAccompanyID(int accompanyID) {
        mAccompanyID = accompanyID;
    }

    public int getMeetDT() {
        return mMeetDT;
    }

    public void setMeetDT(int meetDT) {
        mMeetDT = meetDT;
    }

    public int getMeetAddr() {
        return mMeetAddr;
    }

    public void setMeetAddr(int meetAddr) {
        mMeetAddr = meetAddr;
    }

    public int getAccompanyDur() {
        return mAccompanyDur;
    }

    public void setAccompanyDur(int accompanyDur) {
        mAccompanyDur = accompanyDur;
    }

    public int getRoomTimes() {
        return mRoomTimes;
    }

    public void setRoomTimes(int roomTimes) {
        mRoomTimes = roomTimes;
    }

    public int getSmsTimes() {
        return mSmsTimes;
    }

    public void setSmsTimes(int smsTimes) {
        mSmsTimes = smsTimes;
    }

    public int getBeFocusedTimes() {
        return mBeFocusedTimes;
    }

    public void setBeFocusedTimes(int beFocusedTimes) {
        mBeFocusedTimes = beFocusedTimes;
    }

    public int getCallDur() {
        return mCallDur;
    }

    public void setCallDur(int callDur) {
        mCallDur = callDur;
    }
}
