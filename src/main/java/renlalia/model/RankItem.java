package renlalia.model;

/**
 * One row of a people rank: its place, the user, the rank type and the ranked value.
 */
public class RankItem {

    private final int rank;
    private final int userId;
    private final int rankType;
    private final int value;

    public RankItem(int rank, int userId, int rankType, int value) {
        this.rank = rank;
        this.userId = userId;
        this.rankType = rankType;
        this.value = value;
    }

    public int getRank() {
        return rank;
    }

    public int getUserId() {
        return userId;
    }

    public int getRankType() {
        return rankType;
    }

    public int getValue() {
        return value;
    }
}
