package common.config.model;

/**
 * A coin purchase offer: the price it applies to, the coins it adds, whether it is for a first
 * purchase only (1), and its time window in seconds.
 */
public class CoinsDiscount {
    private int coinsPrice;
    private int coinsCount;
    private int isFirst;
    private int beginDt;
    private int endDt;

    public CoinsDiscount(int coinsPrice, int coinsCount, int isFirst, int beginDt, int endDt) {
        this.coinsPrice = coinsPrice;
        this.coinsCount = coinsCount;
        this.isFirst = isFirst;
        this.beginDt = beginDt;
        this.endDt = endDt;
    }

    public int getCoinsPrice() {
        return coinsPrice;
    }

    public int getId() {
        return coinsPrice;
    }

    public int getCoinsCount() {
        return coinsCount;
    }

    public int getExtraCoins() {
        return coinsCount;
    }

    public int getIsFirst() {
        return isFirst;
    }

    public int getType() {
        return isFirst;
    }

    public int getBeginDt() {
        return beginDt;
    }

    public int getStartTime() {
        return beginDt;
    }

    public int getEndDt() {
        return endDt;
    }

    public int getEndTime() {
        return endDt;
    }
}
