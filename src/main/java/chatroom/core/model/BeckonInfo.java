/*
 * Holds a beckon's id, count, gold and person total, all set by the four-argument constructor. The
 * getters map these values onto the names that callers use.
 */
package chatroom.core.model;


public class BeckonInfo {

    private int beckonPerson;
    private int beckonGold;
    private int beckonCount;
    private int id;
    private int gold;
    private int peopleCount;
    private int surplusCount;
    private int userId;

    public BeckonInfo() {
    }

    public BeckonInfo(int id, int beckonCount, int beckonGold, int beckonPerson) {
        this.id = id;
        this.beckonCount = beckonCount;
        this.beckonGold = beckonGold;
        this.beckonPerson = beckonPerson;
    }

    /**
     * The gold and the people count come from the beckon-prefixed fields, not from the gold and
     * peopleCount fields.
     */
    public int getGold() {
        return beckonGold;
    }

    public int getPeopleCount() {
        return beckonPerson;
    }

    public int getBeckonCount() {
        return beckonCount;
    }

    /** The beckons left, the count the server's reply carries (_beckonCnt). */
    public int getSurplusCount() {
        return beckonCount;
    }

    /**
     * The user id is the beckon id passed to the constructor.
     */
    public int getUserId() {
        return id;
    }

}
