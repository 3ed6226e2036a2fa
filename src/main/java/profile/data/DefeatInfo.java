package profile.data;

/**
 * The reply to queryAccompanyApproachID: for the user userId, how many others the master has
 * beaten in accompanying that user.
 */
public class DefeatInfo {

    private int userId;
    private int count;

    public DefeatInfo(int userId, int count) {
        this.userId = userId;
        this.count = count;
    }

    public int getUserId() {
        return userId;
    }

    public int getCount() {
        return count;
    }
}
