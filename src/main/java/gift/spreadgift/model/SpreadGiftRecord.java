/*
 * Holds one user's id and name, fixed at construction, and the list of gift-and-count entries that
 * user grabbed. The list starts empty, and getReceivers returns the list itself, so callers can
 * add to it in place.
 */
package gift.spreadgift.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个用户的红包领取记录
 */
public class SpreadGiftRecord {
    private int userId;
    private String userName;
    private List<SpreadGiftReceiver> receivers = new ArrayList<>();

    public SpreadGiftRecord(int userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public List<SpreadGiftReceiver> getReceivers() {
        return receivers;
    }

    public void setReceivers(List<SpreadGiftReceiver> receivers) {
        this.receivers = receivers;
    }
}
