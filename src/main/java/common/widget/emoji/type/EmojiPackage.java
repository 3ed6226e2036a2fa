/*
 * Plain holder for one emoji package. Several getters return the same field, and setStartTime and
 * setEndTime write the same fields as setStartDate and setEndDate.
 */
package common.widget.emoji.type;

/**
 * An emoji package: its id and name, its time window (epoch milliseconds), its order, the
 * stored enable state (the package id once it is downloaded) and whether it is enabled.
 */
public class EmojiPackage {
    private int id;
    private String name;
    private long startDate;
    private long endDate;
    private int orderId;
    /**
     * Compared against id by isDownloaded. It is separate from the enabled flag, and setting one
     * never changes the other.
     */
    private int enableState;
    private boolean enabled;

    public EmojiPackage(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public int getPackId() {
        return id;
    }

    public int getTypeId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPackName() {
        return name;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public int getOrderId() {
        return orderId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDownloaded() {
        // A new object has enableState 0, so it reads as downloaded only if its id is also 0 until
        // setEnableState is called.
        return enableState == id;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public void setStartTime(long startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public void setEndTime(long endDate) {
        this.endDate = endDate;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setEnableState(int enableState) {
        this.enableState = enableState;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
