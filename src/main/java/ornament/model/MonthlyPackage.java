package ornament.model;

/**
 * 畅享包: a monthly package on sale and when the master's current one expires.
 */
public class MonthlyPackage {
    private String name;
    private String price;
    private String productId;
    private int expiredDt;

    public MonthlyPackage(String name, String price, String productId, int expiredDt) {
        this.name = name;
        this.price = price;
        this.productId = productId;
        this.expiredDt = expiredDt;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getId() {
        return productId;
    }

    /**
     * Seconds until the package the master holds expires; 0 or less when none is held.
     */
    public long getRemainingSeconds() {
        return expiredDt - System.currentTimeMillis() / 1000L;
    }
}
