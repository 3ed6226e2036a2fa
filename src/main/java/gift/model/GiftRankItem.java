/*
 * Holds one user's rank entry, keyed by a user id fixed at construction. The point, charm and coin
 * totals are set separately from the gift list, and nothing here recomputes them from the gifts.
 */
package gift.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物排行: one user's received gifts and their totals.
 */
public class GiftRankItem {
    private int userId;
    private int point;
    private int charm;
    private int coinCount;
    /**
     * Starts as an empty list, but setGifts stores whatever it is given, including null, so
     * getGifts can return null after that call.
     */
    private List<GiftItem> gifts = new ArrayList<>();

    public GiftRankItem(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getCharm() {
        return charm;
    }

    public void setCharm(int charm) {
        this.charm = charm;
    }

    public int getCoinCount() {
        return coinCount;
    }

    public void setCoinCount(int coinCount) {
        this.coinCount = coinCount;
    }

    public List<GiftItem> getGifts() {
        return gifts;
    }

    public void setGifts(List<GiftItem> gifts) {
        this.gifts = gifts;
    }
}
