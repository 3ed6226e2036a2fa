/*
 * Mutable value object for one user's honour figures, read and written through getters and
 * setters, with a copy constructor that duplicates every field, the dirty flag included.
 */
package cn.velmeria.common.torvedor.base.model;

/**
 * A user's honour values: online minutes (grade), wealth, charm, contribution and super-account flag; dirty marks it for reloading.
 */
public class UserHonor {
    private int userId;
    private int gender;
    private int onlineMinutes;
    private int wealth;
    private int charm;
    private int contribute;
    private int superAccount;
    /**
     * Starts false and changes only through setDirty; the copy constructor carries it over, so a
     * copy of a record marked for reloading is marked too.
     */
    private boolean dirty;

    /**
     * Leaves userId and every figure at 0.
     */
    public UserHonor() {
    }

    /**
     * All fields are primitives, so the copy shares no state with other.
     */
    public UserHonor(UserHonor other) {
        userId = other.userId;
        gender = other.gender;
        onlineMinutes = other.onlineMinutes;
        wealth = other.wealth;
        charm = other.charm;
        contribute = other.contribute;
        superAccount = other.superAccount;
        dirty = other.dirty;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getOnlineMinutes() {
        return onlineMinutes;
    }

    public void setOnlineMinutes(int onlineMinutes) {
        this.onlineMinutes = onlineMinutes;
    }

    public int getWealth() {
        return wealth;
    }

    public void setWealth(int wealth) {
        this.wealth = wealth;
    }

    public int getCharm() {
        return charm;
    }

    public void setCharm(int charm) {
        this.charm = charm;
    }

    public int getContribute() {
        return contribute;
    }

    public void setContribute(int contribute) {
        this.contribute = contribute;
    }

    public int getSuperAccount() {
        return superAccount;
    }

    public void setSuperAccount(int superAccount) {
        this.superAccount = superAccount;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

}
